/*
 * Holds the permission details returned for one entity in a room as a mutable bean: the entity
 * itself, its room role, its expiry and a nested AggregatedPermissionTemplateJson with the
 * individual rights. The object does no computation; callers fill it through setters and read it
 * back through getters, and the nested objects are stored and returned as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class AggregatedPermissionDetailsResponseJson extends BaseJson {
    private EntityInRoomResponseJson permittedEntityInRoom;
    /**
     * The flag is kept as a String rather than a boolean, so it is null until set and its text is
     * passed through unparsed.
     */
    private String isWaterMark;
    /**
     * The expiry is held twice, as a Date here and as text in expirationDays, and no code in the
     * class derives one from the other or keeps them in step.
     */
    private Date expirationDate;
    private AggregatedPermissionTemplateJson aggregatedPermissions;
    private String roomRole;
    private String expirationDays;
    /**
     * The same-named flag also lives in the nested aggregatedPermissions template; the two fields
     * are separate and setting one does not change the other.
     */
    private String isComment;

    public EntityInRoomResponseJson getPermittedEntityInRoom() {
        return permittedEntityInRoom;
    }

    public void setPermittedEntityInRoom(EntityInRoomResponseJson permittedEntityInRoom) {
        this.permittedEntityInRoom = permittedEntityInRoom;
    }

    public String getIsWaterMark() {
        return isWaterMark;
    }

    public void setIsWaterMark(String isWaterMark) {
        this.isWaterMark = isWaterMark;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public AggregatedPermissionTemplateJson getAggregatedPermissions() {
        return aggregatedPermissions;
    }

    public void setAggregatedPermissions(AggregatedPermissionTemplateJson aggregatedPermissions) {
        this.aggregatedPermissions = aggregatedPermissions;
    }

    public String getRoomRole() {
        return roomRole;
    }

    public void setRoomRole(String roomRole) {
        this.roomRole = roomRole;
    }

    public String getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(String expirationDays) {
        this.expirationDays = expirationDays;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }
}

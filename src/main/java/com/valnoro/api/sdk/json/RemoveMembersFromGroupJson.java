/*
 * Request to remove members from a named group within a room. The room can be given either as a
 * GUID or as a numeric id, and the members come as one MembersJson object. All fields start as
 * null and are stored as given, with no check that any one is set or that the room values agree.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

@SuppressWarnings("UnusedDeclaration")
public class RemoveMembersFromGroupJson extends BaseJson {

    private String groupName;
    /**
     * roomGuid and roomId are separate nullable fields, and setting one does not clear or fill the
     * other.
     */
    private String roomGuid;
    private Integer roomId;
    /**
     * Holds the members to remove as a single MembersJson; this class does not check whether it is
     * empty.
     */
    private MembersJson members;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public MembersJson getMembers() {
        return members;
    }

    public void setMembers(MembersJson members) {
        this.members = members;
    }
}

/*
 * Request bean for entity suggestions in a room. It holds a room key in string and integer form, a
 * set of entity types, a prefix string, two filter flags and pagination. Each field is read and
 * replaced through a matching getter and setter, with no checks across fields.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListUserPermittedEntitiesSuggestionsJson extends BaseJson {

    private String roomGuid;

    private Integer roomId;

    /**
     * No default is set, so getEntityTypesToSuggest returns null until a setter runs; the set
     * passed in is stored by reference.
     */
    private Set<EntityType> entityTypesToSuggest;

    private String prefix;

    /**
     * Boxed flag starting false, unlike showOnlyFromMyOrg, which is a primitive starting true and
     * so can never be null.
     */
    private Boolean includeActiveDirectoryGroups = false;

    private boolean showOnlyFromMyOrg = true;

    private PaginationJson paginationInfo;

    public PaginationJson getPaginationInfo() {
        return paginationInfo;
    }

    public void setPaginationInfo(PaginationJson paginationInfo) {
        this.paginationInfo = paginationInfo;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Set<EntityType> getEntityTypesToSuggest() {
        return entityTypesToSuggest;
    }

    public void setEntityTypesToSuggest(Set<EntityType> entityTypesToSuggest) {
        this.entityTypesToSuggest = entityTypesToSuggest;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Boolean getIncludeActiveDirectoryGroups() {
        return includeActiveDirectoryGroups;
    }

    public void setIncludeActiveDirectoryGroups(Boolean includeActiveDirectoryGroups) {
        this.includeActiveDirectoryGroups = includeActiveDirectoryGroups;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public boolean isShowOnlyFromMyOrg() {
        return showOnlyFromMyOrg;
    }

    public void setShowOnlyFromMyOrg(boolean showOnlyFromMyOrg) {
        this.showOnlyFromMyOrg = showOnlyFromMyOrg;
    }

}

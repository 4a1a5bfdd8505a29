/*
 * Replaces most WorkspaceInfoJson getters with calls to the inherited
 * getFromMapAndUpdateAttribute() helper, whose generic result is cast to each return type. Two
 * getters, getActualAdmins and getSharepoint, skip the helper and return the parent's value. Three
 * boolean getters first check the inherited map for their key and return false when the key is
 * absent, while the other boolean getters call the helper directly. equals is redefined in terms
 * of the workspace name and the inherited equalsCompareArrays check.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ExternalRepositoryCloudStatus;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.ExternalSiteDataJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.OrganizationSyncPolicyJson;
import com.valnoro.api.sdk.json.PersonalRoomJson;
import com.valnoro.api.sdk.json.RoomExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.SharepointRoomJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.Date;
import java.util.Set;

public class WorkspaceInfoJsonCached extends WorkspaceInfoJson {

    @Override
    public RoomAccessLevel getAccessLevel() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Defers to the parent implementation, so this value is not read through the helper the way
     * the neighbouring getters are.
     */
    @Override
    public Set<String> getActualAdmins() {
        return super.getActualAdmins();
    }

    @Override
    public Date getCreationDate() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public PersonalRoomJson getCreator() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public ApiDocumentOrderVDR getDefaultWorkspaceOrder() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getDeleteDate() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * A null from the helper is returned as null; a stored value of another type fails the Integer
     * cast here.
     */
    @Override
    public Integer getDeletedItemsCount() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getDeletingUserAddress() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getDescription() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public ExternalRepositoryCloudStatus getExternalRepositoryCloudStatus() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public RoomExternalRepositoryDataJson getExternalRepositoryData() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getHyperlink() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getId() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getLastFileModifiedDate() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getLogAccessActionsToFiles() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getName() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public OrganizationPolicyJson getOrganizationPolicyJson() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getProduct() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Set<WorkspaceCapabilityType> getRoomCapabilities() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Like getActualAdmins, this returns the parent's value and not the helper's.
     */
    @Override
    public SharepointRoomJson getSharepoint() {
        return super.getSharepoint();
    }

    /**
     * The Float and Long wrappers keep null, but a stored value of another numeric type, for
     * example an Integer 3, fails the cast with ClassCastException instead of being widened.
     */
    @Override
    public Float getSize() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public OrganizationSyncPolicyJson getSyncPolicy() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getTotalFilesSize() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getTotalFoldersCount() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getUuid() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Unlike the three guarded getters below, this result is unboxed directly, so a null from the
     * helper raises NullPointerException.
     */
    @Override
    public boolean isExplicit() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isExplicitRoom() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isPersonalWorkspaceFlag() {
        // The helper is called only when the inherited map holds the key personalWorkspaceFlag;
        // otherwise false is returned without calling it. A key that is present with a null result
        // still reaches the unboxing and throws.
        if ( map.containsKey("personalWorkspaceFlag") ) {
            return getFromMapAndUpdateAttribute();
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Any WorkspaceInfoJson can match, cached or not; this object's name is read through the
        // helper, and item's name through its own getName.
        if (obj != null && obj instanceof WorkspaceInfoJson){
            WorkspaceInfoJson item = (WorkspaceInfoJson) obj;
            // Because && short-circuits, equalsCompareArrays(item) runs only when the names match;
            // for example, the names "A" and "B" give false without the array check.
            return this.getName().equals(item.getName()) && equalsCompareArrays(item);
        }
        return false;
    }

    @Override
    public ExternalSiteDataJson getExternalSiteDataJson() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isOrigianlForcePinState() {
        // Uses the same guard, but on the key spelled origianlForcePinState; containsKey matches
        // that exact string, so any other spelling returns false.
        if ( map.containsKey("origianlForcePinState") ) {
            return getFromMapAndUpdateAttribute();
        }
        return false;
    }

    @Override
    public boolean isForcePin() {
        // Same guard for the forcePin key: an absent key gives false instead of reaching the
        // helper.
        if ( map.containsKey("forcePin") ) {
            return getFromMapAndUpdateAttribute();
        }
        return false;
    }

    @Override
    public Boolean getStarred() {
        // The Boolean wrapper can return null here, whereas the guarded primitive getters above
        // fall back to false.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getStarredDate() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnabledWorkspaceNotifications() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getRootFolderUuid() {
        return getFromMapAndUpdateAttribute();
    }
}

/*
 * Presents a workspace, held as a WorkspaceInfoJson, through the FolderOrDocument model so it can
 * sit in the same listings as documents. Only a few getters read the wrapped JSON: name, id, uuid,
 * starred flag, last file modification date, access level, capabilities and external identifier.
 * Cache status and the favorites date come from the JSON's generic map first and fall back to the
 * base class. The constructors keep the JSON reference they are given, so setRoomCapabilities
 * changes the same object that getItemJson and getWorkspaceJson return.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class WDWorkspace extends FolderOrDocument {

    private static final long serialVersionUID = 1L;

    /**
     * Only the constructors assign this, so every JSON-backed getter reads the object that was
     * passed in at construction.
     */
    private WorkspaceInfoJson workspace;

    public WDWorkspace(WorkspaceInfoJson workspace) {
        this.workspace = workspace;
    }

    public WDWorkspace(WorkspaceInfoJson workspace, EmbeddedNotificationJson eNotification) {
        this.workspace = workspace;
        // embeddedNotification is not declared here; it is inherited from FolderOrDocument.
        this.embeddedNotification = eNotification;
    }

    /**
     * A map value must be a String that exactly matches a CacheStatus constant name. Otherwise the
     * cast or valueOf throws, and nothing here catches it. The base class value is used only when
     * the map or the key is absent.
     */
    public FolderOrDocument.CacheStatus getCacheStatus() {
        if (workspace.getMap() != null && workspace.getMap().get("cacheStatus") != null) {
            return FolderOrDocument.CacheStatus.valueOf((String) workspace.getMap().get("cacheStatus"));
        }
        return super.getCacheStatus();

    }

    /**
     * The map value is read as epoch milliseconds in text form, so "1500" gives a Date 1500 ms
     * after the epoch. A value that fails to parse is logged and yields null, not the base class
     * value. The String cast sits outside the try, so a non-String value still throws.
     */
    public Date getAddedToFavorites() {
        if (workspace.getMap() != null && workspace.getMap().get("addedToFavorites") != null) {
            String addedToFavoritesValue = (String) workspace.getMap().get("addedToFavorites");
            try {
                return new Date(Long.parseLong(addedToFavoritesValue));
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        }
        return super.getAddedToFavorites();
    }

    /**
     * Returns the same string as getRoom; the Integer getId below has no workspace counterpart.
     */
    public String getWorkspaceId() {
        return workspace.getId();
    }

    /**
     * Document-only attributes have no workspace equivalent: these getters return null, and the
     * matching setters below discard their argument.
     */
    @Override
    public String getDocumentName() {
        return null;
    }

    @Override
    public String getConvertedName() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getPdfConversionStatus() {
        return null;
    }

    @Override
    public void setPdfConversionStatus(String pdfConversionStatus) {

    }

    @Override
    public Boolean isSecureTransferFile() {
        return null;
    }

    @Override
    public void setCollaboration(Boolean isCollaboration) {

    }

    /**
     * Unlike most getters here, this one and getCollaboration, getReadConfirmation and
     * getReadAcknowledged return false rather than null, so unboxing callers get a definite value.
     */
    @Override
    public Boolean getIsPermsInherited() {
        return false;
    }

    @Override
    public Boolean getCollaboration() {
        return false;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getLastVersionUploaderUserAddress() {
        return null;
    }

    @Override
    public Date getCreationDate() {
        return null;
    }

    @Override
    public Date getExpires() {
        return null;
    }

    @Override
    public Integer getPendingRequests() {
        return null;
    }

    @Override
    public Boolean getOpenToAnyone() {
        return null;
    }

    @Override
    public com.valnoro.api.sdk.json.DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return null;
    }

    @Override
    public void setDocumentCurrentVersion(com.valnoro.api.sdk.json.DocumentCurrentVersionJson documentCurrentVersion) {

    }

    @Override
    public Integer getPercentCompleted() {
        return null;
    }

    /**
     * This is the last modification of a file inside the workspace, as the JSON reports it, not a
     * change to the workspace itself.
     */
    @Override
    public Date getModifiedDate() {
        return workspace.getLastFileModifiedDate();
    };

    @Override
    public Status getStatus() {
        return null;
    }

    @Override
    public Date getRecentlyViewed() {
        return null;
    }

    @Override
    public Date getLastUpdateDate() {
        return null;
    }

    @Override
    public Date getLastUpdated() {
        return null;
    }

    @Override
    public Date getSharedFolderTimeInvited() {
        return null;
    }

    @Override
    public String getSharedFolderModifiedBy() {
        return null;
    }

    @Override
    public String getSharedFolderId() {
        return null;
    }

    @Override
    public String getSharedFolderEmail() {
        return null;
    }

    /**
     * The GUID is the workspace uuid. setGuid ignores its input, so the value cannot be replaced
     * through this model.
     */
    @Override
    public String getGuid() {
        return workspace.getUuid();
    }

    @Override
    public void setGuid(String guid) {

    }

    @Override
    public Boolean getStarred() {
        return workspace.getStarred();
    }

    @Override
    public String getLastActionType() {
        return null;
    }

    @Override
    public String getSender() {
        return null;
    }

    @Override
    public String getViewerUrl() {
        return null;
    }

    @Override
    public Float getScore() {
        return null;
    }

    @Override
    public String getPreviewUrl() {
        return null;
    }

    @Override
    public String getName() {
        return workspace.getName();
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public Integer getId() {
        return null;
    }

    @Override
    public Boolean getRead() {
        return null;
    }

    @Override
    public Boolean getReadConfirmation() {
        return false;
    }

    @Override
    public Boolean getReadAcknowledged() {
        return false;
    }

    @Override
    public Integer getParentFolderId() {
        return null;
    }

    @Override
    public com.valnoro.api.sdk.enums.DocumentAccessLevel getAccessLevel() {
        return null;
    }

    @Override
    public Boolean getIsFoundInContent() {
        return null;
    }

    @Override
    public Long getDownloadSize() {
        return null;
    }

    @Override
    public Long getDownloadPdfSize() {
        return null;
    }

    @Override
    public Long getOriginalSize() {
        return null;
    }

    @Override
    public String getFolder() {
        return null;
    }

    @Override
    public String getCmisFolder() {
        // Each link of the external identifier chain is null-checked. The repository enum's name()
        // must equal CMIS's toString(); only then is the external id returned, and any other
        // repository gives null.
        if (workspace.getExternalIdentifier() != null && workspace.getExternalIdentifier().getExternalRepository() != null && ExternalRepositoryShowValue.CMIS.toString().equals(workspace.getExternalIdentifier().getExternalRepository().name())) {
            return workspace.getExternalIdentifier().getExternalId();
        } else {
            return null;
        }
    }

    /**
     * Always reports a folder, with no subfolders.
     */
    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public boolean isBeforeConversionOnDemand() {
        return super.isBeforeConversionOnDemand();
    }

    @Override
    public boolean hasSubFolder() {
        return false;
    }

    @Override
    public String getRoom() { return workspace.getId(); }

    /**
     * These overrides, through getFullPath, only delegate to FolderOrDocument, so the viewability
     * and download checks behave exactly as in the base class.
     */
    @Override
    public boolean isViewable() {
        return super.isViewable();
    }

    @Override
    public boolean isViewableVideo() {
        return super.isViewableVideo();
    }

    @Override
    public boolean isViewableAudio() {
        return super.isViewableAudio();
    }

    @Override
    public boolean isViewableInSmartOffice() {
        return super.isViewableInSmartOffice();
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

    @Override
    public boolean isPDF() {
        return super.isPDF();
    }

    @Override
    public boolean canDownloadProtected() {
        return super.canDownloadProtected();
    }

    @Override
    public boolean canSaveForOffline() {
        return super.canSaveForOffline();
    }

    @Override
    public boolean canDownloadOriginal() {
        return super.canDownloadOriginal();
    }

    @Override
    public String getAnnotatingUserAddress() {
        return super.getAnnotatingUserAddress();
    }

    @Override
    public String getFullPath() {
        return super.getFullPath();
    }

    /**
     * A workspace has no version history, so the count is fixed at one.
     */
    @Override
    public Integer getNumOfVersions() {
        return 1;
    }

    @Override
    public DocumentAnnotationsListJson getAnnotationsList() {
        return null;
    }

    /**
     * Returns the wrapped JSON itself, the same object as getWorkspaceJson.
     */
    @Override
    public BaseJson getItemJson() {
        return workspace;
    }

    @Override
    public PermissionsToUserJson getPermissionsJson() {
        return null;
    }

    public WorkspaceInfoJson getWorkspaceJson() {
        return this.workspace;
    }

    /**
     * Returns the JSON's own set, or null when it has none; callers must handle null.
     */
    public Set<WorkspaceCapabilityType> getWorkspaceCapabilities() {
        if (workspace.getRoomCapabilities() != null) {
            return workspace.getRoomCapabilities();
        } else {
            return null;
        }
    }

    /**
     * Writes into the shared JSON object, so the change shows through every accessor that reads
     * it.
     */
    public void setRoomCapabilities(Set<WorkspaceCapabilityType> capabilities) {
        workspace.setRoomCapabilities(capabilities);
    }

    public com.valnoro.api.sdk.enums.RoomAccessLevel getRoomAccessLevel() {
        return workspace.getAccessLevel();
    }

}

/*
 * Wraps a FolderJson from the Valnoro SDK behind the same FolderOrDocument model as documents, so
 * callers can treat folders and files alike. Folder data such as id, name, parent, room and
 * shared-folder details is read straight from the JSON, with uuid and update date mapped onto the
 * guid and modified-date getters. Document-only getters return null, false or a fixed count, and
 * document-only setters do nothing. Capabilities come from the folder itself or, failing that,
 * from workspace info looked up through a cache-only API client.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class WDFolder extends FolderOrDocument {
    private static final long serialVersionUID = 1L;

    /**
     * The wrapped SDK object. getName and getFolderCapabilities check it for null; the other
     * members dereference it directly.
     */
    private FolderJson folder;

    public WDFolder(FolderJson folder) {
        this.folder = folder;
    }

    public WDFolder(FolderJson folder,EmbeddedNotificationJson embeddedNotification) {
        this.folder = folder;
        // embeddedNotification is inherited from FolderOrDocument and stays at its default with
        // the one-argument constructor.
        this.embeddedNotification = embeddedNotification;
    }

    @Override
    public CacheStatus getCacheStatus() {
        // There is no fallback here, unlike WDFile: a map value that is not a CacheStatus constant
        // name makes valueOf throw IllegalArgumentException to the caller.
        if(folder.getMap() != null && folder.getMap().get("cacheStatus") != null) {
            return CacheStatus.valueOf((String) folder.getMap().get("cacheStatus"));
        }
        return super.getCacheStatus();
    }

    @Override
    public Date getAddedToFavorites() {
        // Uses the same epoch-millisecond string format as documents; unparsable text is logged
        // and gives null.
        if(folder.getMap() != null && folder.getMap().get("addedToFavorites") != null){
            String addedToFavorites = (String) folder.getMap().get("addedToFavorites");
            try{
                return new Date(Long.parseLong(addedToFavorites));
            }catch(Exception ex){
                WDLog.getLog().printStackTrace(ex);
                return null;
            }
        }
        return super.getAddedToFavorites();
    }

    @Override
    public Integer getId() {
        return folder.getId();
    }

    @Override
    public Boolean getIsPermsInherited() {
        return folder.getIsPermsInherited();
    }

    @Override
    public String getName() {
        if (folder == null)
            return null;
        return folder.getName();
    }

    @Override
    public String getFolder() {
        String folderStr = this.folder.getFolder();
        // Falls back to the external id for CMIS or GEMS folders; otherwise the result stays null.
        if (folderStr == null) {
            folderStr = getCmisFolder();
        }
        return folderStr;
    }

    @Override
    public String getCmisFolder() {
        // Reads the external identifier straight off the folder JSON, whereas documents reach it
        // through their external repository data.
        return ValnoroSDKUtils.isCMISorGEMS(this) ? folder.getExternalIdentifier().getExternalId() : null;
    }

    @Override
    public String getGuid() {
        // The folder's uuid serves as its guid. setGuid below does nothing, so this value cannot
        // be changed through the model.
        return this.folder.getUuid();
    }

    @Override
    public Boolean getStarred() {
        return folder.getStarred();
    }

    @Override
    public String getRoom() {
        return folder.getRoom();
    }

    @Override
    public Date getModifiedDate() {
        // The folder's update date serves as its modified date.
        return folder.getUpdateDate();
    }

    /**
     * This and the following plain super calls only delegate to FolderOrDocument.
     */
    @Override
    public boolean isBeforeConversionOnDemand() {
        return super.isBeforeConversionOnDemand();
    }

    @Override
    public String getFullPath() {
        return super.getFullPath();
    }

    @Override
    public boolean hasSubFolder() {
        // Answers false even for folders; isFolder below is the member that tells folders apart.
        return false;
    }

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
    public boolean isFolder() {
        return true;
    }

    @Override
    public Integer getParentFolderId() {
        return this.folder.getParentId();
    }

    public FolderJson getFolderJson() {
        return this.folder;
    }

    public Set<WorkspaceCapabilityType> getFolderCapabilities() {
        if ( folder == null )
            return null;

        // Capabilities stored on the folder take priority. A folder with no room gets an empty
        // set; otherwise the room's capabilities are fetched. Null means no folder, no workspace
        // info, or a failed lookup (logged). An empty set means the folder has no room.
        if (folder != null && folder.getFolderCapabilities() != null)
            return folder.getFolderCapabilities();
        else
        {
            try
            {
                if ( folder.getRoom() == null )
                {
                    return new HashSet<WorkspaceCapabilityType>();
                }
                // Queries workspace info for the folder's room through the cache-only API client;
                // a null answer is passed on as null.
                WorkspaceInfoJson workspaceInfoJson =
                        ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getWorkspaceInfo(folder.getRoom());
                if ( workspaceInfoJson == null )
                    return null;
                return workspaceInfoJson.getRoomCapabilities();
            }
            catch (Exception e)
            {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return null;
    }

    public void setFolderCapabilities(Set<WorkspaceCapabilityType> workspaceCapabilities) {
        // Stores capabilities on the JSON, so later getFolderCapabilities calls return them
        // without a workspace lookup.
        folder.setFolderCapabilities(workspaceCapabilities);
    }

    public String getFolderRole() {
        return folder.getFolderRole();
    }

    public void setFolderRole(String folderRole) {
        folder.setFolderRole(folderRole);
    }

    @Override
    public Boolean getCollaboration() {
        // Collaboration and the read-receipt flags below are document features; folders report
        // false rather than null.
        return false;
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
    public BaseJson getItemJson() {
        return this.folder;
    }

    @Override
    public String getSharedFolderId() {
        // Shared-folder getters map onto differently named JSON fields: email, time invited and
        // modified-by.
        return folder.getSharedFolderId();
    }

    @Override
    public String getSharedFolderEmail() {
        return folder.getEmail();
    }

    @Override
    public Date getSharedFolderTimeInvited() {
        return folder.getTimeInvited();
    }

    @Override
    public String getSharedFolderModifiedBy() {
        return folder.getModifiedBy();
    }

    @Override
    public Status getStatus() {
        // From here on, document-only getters return null and document-only setters do nothing;
        // getNumOfVersions is the one exception.
        return null;
    }

    @Override
    public String getSender() {
        return null;
    }

    @Override
    public Long getOriginalSize() {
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
    public Integer getPercentCompleted() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public Float getScore() {
        return null;
    }

    @Override
    public Boolean getRead() {
        return null;
    }

    @Override
    public Boolean getOpenToAnyone() {
        return null;
    }

    @Override
    public Date getExpires() {
        return null;
    }

    @Override
    public Date getCreationDate() {
        return null;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getConvertedName() {
        return null;
    }

    @Override
    public PermissionsToUserJson getPermissionsJson() {
        return null;
    }

    @Override
    public Boolean isSecureTransferFile() {
        return null;
    }

    @Override
    public Date getLastUpdated() {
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
    public String getLastVersionUploaderUserAddress() {
        return null;
    }

    @Override
    public Integer getNumOfVersions() {

        // A folder reports a fixed version count of 1 instead of null.
        return 1;
    }

    @Override
    public DocumentAnnotationsListJson getAnnotationsList() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getDocumentName() {
        return null;
    }

    @Override
    public Boolean getIsFoundInContent() {
        return null;
    }

    @Override
    public String getLastActionType() {
        return null;
    }

    @Override
    public Integer getPendingRequests() {
        return null;
    }

    @Override
    public String getPdfConversionStatus() {
        return null;
    }

    /**
     * Conversion status has no meaning for a folder, so the value is ignored.
     */
    @Override
    public void setPdfConversionStatus(final String pdfConversionStatus) {
    }

    @Override
    public String getViewerUrl() {
        return null;
    }

    @Override
    public String getPreviewUrl() {
        return null;
    }

    @Override
    public com.valnoro.api.sdk.json.DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return null;
    }

    @Override
    public void setGuid(String guid) {

    }

    @Override
    public void setDocumentCurrentVersion(com.valnoro.api.sdk.json.DocumentCurrentVersionJson version) {

    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public void setCollaboration(Boolean collaboration) {

    }


    @Override
    public com.valnoro.api.sdk.enums.DocumentAccessLevel getAccessLevel(){
        return null;
    }

}

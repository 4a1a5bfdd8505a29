/*
 * Wraps a single DocumentJson from the Valnoro SDK and exposes it through the FolderOrDocument
 * model shared by documents and folders. Nearly every getter reads straight from the wrapped JSON,
 * and the setters write back into that same object, so anyone holding it via getDocumentJson or
 * getItemJson sees the changes. A few values come from the JSON's untyped map under string keys
 * and are parsed with a logged fallback. Null sizes are reported as 0, and a missing content type,
 * folder or filename is derived from the filename or the external repository identifier.
 * Folder-only members answer false or null.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Map;

public class WDFile extends FolderOrDocument {

    private static final long serialVersionUID = 1L;
    /**
     * The wrapped SDK object, package-private so code in this package can reach it directly. Most
     * getters dereference it without a check, so it must be non-null; only getCacheStatus tests
     * for null.
     */
    DocumentJson document;

    /**
     * Records the last value passed to setLockingUserAddress. It starts as an empty string, so
     * getLockingUserAddress reads through to the JSON until null has been set explicitly.
     */
    private String lastLockingUserAddress = "";

    public WDFile(DocumentJson document) {
        this.document = document;
    }

    /**
     * embeddedNotification is a field inherited from FolderOrDocument; the one-argument
     * constructor leaves it at its default.
     */
    public WDFile(DocumentJson document, EmbeddedNotificationJson embeddedNotification) {
        this.document = document;
        this.embeddedNotification = embeddedNotification;
    }

    @Override
    public CacheStatus getCacheStatus() {
        // The map value must be the name of a CacheStatus constant, e.g. "NOT_CACHED". Any other
        // name makes valueOf throw, which is logged and reported as NOT_CACHED. Without a map
        // entry, the superclass default is used.
        if (document != null && document.getMap()!= null && document.getMap().get("cacheStatus") != null ) {
            String cacheStatus = (String) document.getMap().get("cacheStatus");
            try{
                return CacheStatus.valueOf(cacheStatus);
            }catch (Exception e){
                WDLog.getLog().printStackTrace(e);
                return CacheStatus.NOT_CACHED;
            }
        }
        return super.getCacheStatus();
    }

    @Override
    public Date getAddedToFavorites() {
        // addedToFavorites is stored as a string of epoch milliseconds, e.g. "1500" becomes a Date
        // 1.5 seconds after the epoch. A non-numeric string throws NumberFormatException, which is
        // logged and yields null rather than the superclass value.
        if(document.getMap()!= null && document.getMap().get("addedToFavorites") != null){
            String addedToFavorites = (String) document.getMap().get("addedToFavorites");
            try{
            return new Date(Long.parseLong(addedToFavorites));
            }catch(Exception ex) {
                WDLog.getLog().printStackTrace(ex);
                return null;
            }

        }
        return super.getAddedToFavorites();
    }

    @Override
    public Boolean getIsPermsInherited() {

        return document.getInheritsPerms();
    }

    @Override
    public Float getScore() {
        return document.getScore();
    }

    @Override
    public Long getDownloadSize() {
        Long downloadSize = document.getDownloadSize();
        // A missing size is reported as 0 so callers can do arithmetic without unboxing null;
        // getOriginalSize and getDownloadPdfSize follow the same rule.
        if (downloadSize == null) {
            downloadSize = new Long(0);
        }
        return downloadSize;
    }

    @Override
    public PermissionsToUserJson getPermissionsJson() {
        return document.getPermissionsJson();
    }

    @Override
    public String getContentType() {
        // An empty string counts as missing. The type is then inferred by DocumentLinkHandler from
        // getFilename, which itself may fall back to the item name for CMIS or GEMS items.
        if (document.getContentType() != null && !document.getContentType().equals("")) {
            return document.getContentType();
        } else {

            return DocumentLinkHandler.getDocumentContentTypeFromFileName(getFilename());
        }
    }

    @Override
    public Integer getPendingRequests() {
        return document.getPendingRequests();
    }

    @Override
    public Integer getId() {
        return document.getId();
    }

    @Override
    public String getSender() {
        return document.getSender();
    }

    @Override
    public Long getOriginalSize() {
        Long originalSize = document.getOriginalSize();
        if (originalSize == null) {

            originalSize = new Long(0);
        }
        return originalSize;
    }

    @Override
    public Date getExpires() {
        return document.getExpires();
    }

    @Override
    public String getName() {
        return document.getName();
    }

    @Override
    public Boolean getRead() {
        return document.getRead();
    }

    @Override
    public String getDocumentName() {
        return document.getDocumentName();
    }

    @Override
    public Date getRecentlyViewed() {
        return document.getRecentlyViewed();
    }

    @Override
    public Integer getPercentCompleted() {
        return document.getPercentCompleted();
    }

    @Override
    public String getConvertedName() {
        return document.getConvertedName();
    }

    @Override
    public Date getLastUpdated() {
        return document.getLastUpdated();
    }

    @Override
    public com.valnoro.api.sdk.enums.DocumentAccessLevel getAccessLevel() {

        return document.getAccessLevel();
    }

    public String getUrl() {
        return document.getUrl();
    }

    @Override
    public DocumentAnnotationsListJson getAnnotationsList() {
        return document.getAnnotationsList();
    }

    @Override
    public Date getLastUpdateDate() {
        return document.getLastUpdateDate();
    }

    @Override
    public String getPreviewUrl() {
        return document.getPreviewUrl();
    }

    @Override
    public String getFolder() {
        String folder = document.getFolder();
        // Falls back to the external repository id, which is null unless
        // ValnoroSDKUtils.isCMISorGEMS accepts this item, so the result can still be null.
        if (folder == null) {
            folder = getCmisFolder();
        }
        return folder;
    }

    @Override
    public String getCmisFolder() {
        // The external repository data is only dereferenced after isCMISorGEMS has accepted the
        // item; for any other item the chain is not evaluated and null is returned.
        return ValnoroSDKUtils.isCMISorGEMS(this) ? document.getExternalRepositoryData().getExternalIdentifier().getExternalId() : null;
    }

    @Override
    public Integer getParentFolderId() {
        return document.getFolderId();
    }

    @Override
    public String getGuid() {
        return document.getGuid();
    }

    @Override
    public Date getCreationDate() {
        return document.getCreationDate();
    }

    @Override
    public Boolean isSecureTransferFile() {


        PermissionsToUserJson permissionsJson = document.getPermissionsJson();
        // Without a permissions object the file is reported as not a secure transfer, even if the
        // JSON's own secureTransferFile flag is set, because that flag is never read on this path.
        if (permissionsJson == null) {
            return false;
        }

        Boolean secureTransferFile = document.getSecureTransferFile();
        // With no explicit flag from the server, the value is derived: a file counts as secure
        // transfer when its original may be downloaded but it is not viewable. For example,
        // downloadOriginal true and isViewable false gives true.
        if (secureTransferFile == null) {
            secureTransferFile = document.getPermissionsJson().getDownloadOriginal()
                    && !isViewable();
        }
        return secureTransferFile;
    }

    @Override
    public Boolean getStarred() {
        return document.getStarred();
    }

    @Override
    public Long getDownloadPdfSize() {
        Long downloadPdfSize = document.getDownloadPdfSize();
        if (downloadPdfSize == null) {
            downloadPdfSize = new Long(0);
        }
        return downloadPdfSize;
    }

    @Override
    public String getFilename() {
        String filename = document.getFilename();
        // For CMIS or GEMS items without a filename, the display name is used instead, so
        // getContentType still has a name to work from.
        if ((filename == null) && (getCmisFolder() != null)) {
            filename = getName();
        }
        return filename;
    }

    @Override
    public com.valnoro.api.sdk.json.DocumentCurrentVersionJson getDocumentCurrentVersion() {

        return document.getDocumentCurrentVersion();
    }

    public String getViewerUrl() {

        return document.getViewerUrl();

    }

    @Override
    public String getRoom() {

        return document.getRoom();
    }

    @Override
    public Date getModifiedDate() {

        return document.getModifiedDate();
    }

    @Override
    public String getPdfConversionStatus() {
        // Exposed as the enum constant's name; setPdfConversionStatus parses that name back, so
        // the two round-trip.
        return document.getPdfConversionStatus() == null ? null : document.getPdfConversionStatus().name();
    }

    /**
     * This and the following plain super calls only delegate to FolderOrDocument and change no
     * behaviour.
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
        // A document never has children; isFolder below likewise answers false.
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
        return false;
    }

    @Override
    public Boolean getOpenToAnyone() {
        return document.isOpenToAnyone();
    }

    @Override
    public void setPdfConversionStatus(final String pdfConversionStatus) {
        // Accepts only exact PdfConversionStatus constant names. Any other string makes valueOf
        // throw IllegalArgumentException, and null throws NullPointerException; both reach the
        // caller.
        document.setPdfConversionStatus(PdfConversionStatus.valueOf(pdfConversionStatus));
    }

    @Override
    public void setGuid(final String guid) {
        this.document.setGuid(guid);
    }

    @Override
    public void setDocumentCurrentVersion(final com.valnoro.api.sdk.json.DocumentCurrentVersionJson json) {
        this.document.setDocumentCurrentVersion(json);
    }

    public DocumentJson getDocumentJson() {
        return this.document;
    }

    public void setLockingUserAddress(String lockingUserAddress) {
        // Writes to the JSON and also records the value locally, so a later getLockingUserAddress
        // can recognise an explicit null.
        this.document.setLockingUserAddress(lockingUserAddress);
        this.lastLockingUserAddress = lockingUserAddress;

    }

    public String getLockingUserAddress(){
        // Once null has been set, the answer is null regardless of the JSON. Otherwise, including
        // before any set, the JSON's value is returned.
        if (lastLockingUserAddress == null)
            return null;

        return document.getLockingUserAddress();
    }

    @Override
    public void setCollaboration(Boolean collaboration) {
        this.document.setCollaboration(collaboration);
    }

    @Override
    public Boolean getCollaboration() {
        // A missing collaboration flag is reported as false rather than null.
        return document.getCollaboration() == null ? false : document.getCollaboration();
    }

    /**
     * Shared-folder details exist only for folders, so a document reports null for all four of
     * these getters.
     */
    @Override
    public String getSharedFolderId() {
        return null;
    }

    @Override
    public String getSharedFolderEmail() {
        return null;
    }

    @Override
    public String getSharedFolderModifiedBy() {
        return null;
    }

    @Override
    public Date getSharedFolderTimeInvited() {
        return null;
    }

    @Override
    public String getLastVersionUploaderUserAddress() {
        return document.getLastVersionUploaderUserAddress();
    }

    @Override
    public Integer getNumOfVersions() {
        return document.getNumOfVersions();
    }

    @Override
    public Boolean getReadConfirmation() {

        return document.getReadConfirmation();
    }

    @Override
    public Boolean getReadAcknowledged() {

        return document.getReadAcknowledged();
    }
    @Override
    public Boolean getIsFoundInContent() {
        return document.getFoundInContent();
    }
    @Override
    public String getLastActionType() {
        // Raw map lookup: a missing map or a missing key gives null.
        Map map = document.getMap();
        return (map != null) ? (String) map.get("actionType") : null;
    }

    @Override
    public BaseJson getItemJson() {
        return document;
    }

    public String getOnlineEditorUrl() {
        return document.getOnlineEditorUrl();
    }

    public String getEditorUrl() {
        return document.getEditorUrl();
    }

    /**
     * No status is tracked for documents; getType below likewise returns null.
     */
    @Override
    public Status getStatus() {
        return null;
    }

    public String getType(){
        return null;
    }
}

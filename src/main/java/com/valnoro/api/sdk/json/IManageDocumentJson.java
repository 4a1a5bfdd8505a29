/*
 * Describes one document as a mutable BaseJson bean: its identity (item, parent, folder and
 * workspace identifiers), names, dates, sizes, status enums, links, and nested JSON objects for
 * tags, comment counts, permissions, annotations and the current version. Every accessor is a
 * plain field read or write. No method derives one field from another, checks a value or copies a
 * nested object, so keeping them consistent is the caller's job. Most fields start null, so boxed
 * numbers and booleans carry a third, unset state; four fields start with fixed defaults.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.enums.ReadyForDownloadOriginal;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class IManageDocumentJson extends BaseJson {

    private String convertedName;
    private Integer licenseHoursValid;
    private String modifiedBy;
    @Deprecated
    private Long downloadPdfSize = 0L;
    /**
     * Nested object held by reference: the setter stores and the getter returns the same instance,
     * so a change made through either side shows in both.
     */
    private TransientDocumentCommentCountJson transientDocumentCommentCountJson;
    /**
     * This and the other Boolean fields, except rmsEnabled, start null. Unboxing needs a null
     * check first; for example, if (doc.getRead()) on a fresh object throws NullPointerException.
     */
    private Boolean supportedFileType;
    private Boolean openToAnyone;
    /**
     * Enum reference, null until set; nothing here derives it from openToAnyone or
     * permissionsJson.
     */
    private DocumentAccessLevel accessLevel;
    private TagListJson tagList;
    private String filename;
    /**
     * Starts as the empty string, so getFolder on a fresh object returns "" rather than null;
     * setFolder(null) still stores null.
     */
    private String folder = "";
    /**
     * lastUpdated and the deprecated lastUpdateDate are separate fields, and modifiedDate is a
     * third; setting one leaves the others unchanged.
     */
    private Date lastUpdated;
    private Date creationDate;
    private String sender;
    private String editorUrl;
    /**
     * documentName is stored apart from name, filename and convertedName; no accessor copies
     * between them.
     */
    @Deprecated
    private String documentName;
    /**
     * Its getter and setter touch only this field, never lastUpdated.
     */
    @Deprecated
    private Date lastUpdateDate;
    /**
     * type is independent of contentType; each setter writes only its own field.
     */
    @Deprecated
    private String type;
    //defaulting to true
    private Boolean rmsEnabled = true;
    @Deprecated
    private Date expires;
    /**
     * Starts null, unlike downloadPdfSize, which starts at 0; originalSize is a further, unrelated
     * Long.
     */
    @Deprecated
    private Long downloadSize;
    private String folderUuid;
    private Date modifiedDate;
    private Integer folderId;
    /**
     * Starts as the string "0" rather than null, so getRoom never returns null on an untouched
     * object. workspaceUuid is a separate field and is not derived from it.
     */
    private String room = "0";
    private String itemId;
    private StatusJson status;
    private DocumentExternalRepositoryDataJson externalRepositoryData;
    private ReadyForDownloadOriginal readyForDownloadOriginal;
    private Long originalSize;
    private Integer numOfVersions;
    private String contentType;
    private String name;
    private Boolean read;
    private Boolean secureTransferFile;
    /**
     * No range check: setPercentCompleted stores any Integer, so values below 0, above 100 or null
     * pass through unchanged.
     */
    private Integer percentCompleted;
    private CacheDocumentStatus cacheStatus;
    private PdfConversionStatus pdfConversionStatus;
    private Integer pendingRequests;
    private String previewUrl;
    /**
     * Boxed Float, null until set, so sorting or comparing by score must handle null.
     */
    private Float score;
    private String onlineEditorUrl;
    private Boolean starred;
    private String parentItemId;
    /**
     * Held by reference like the other nested objects; the field name differs from its type name,
     * and the accessors follow the field name.
     */
    private PermissionsToUserJson permissionsJson;
    private String workspaceUuid;
    private String url;
    private Date starredDate;
    private String fileHash;
    private String classification;
    private String viewerUrl;
    private String dlpStatus;
    private DocumentCurrentVersionJson documentCurrentVersion;
    private DocumentAnnotationsListJson annotationsList;
    /**
     * Boxed and null until set; it has no link to permissionsJson or to any folder's flag.
     */
    private Boolean inheritsPerms;

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public Integer getPendingRequests() {
        return pendingRequests;
    }

    public void setPendingRequests(Integer pendingRequests) {
        this.pendingRequests = pendingRequests;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(String parentItemId) {
        this.parentItemId = parentItemId;
    }

    public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public void setExternalRepositoryData(DocumentExternalRepositoryDataJson externalRepositoryData) {
        this.externalRepositoryData = externalRepositoryData;
    }

    public ReadyForDownloadOriginal getReadyForDownloadOriginal() {
        return readyForDownloadOriginal;
    }

    public void setReadyForDownloadOriginal(ReadyForDownloadOriginal readyForDownloadOriginal) {
        this.readyForDownloadOriginal = readyForDownloadOriginal;
    }

    public Long getOriginalSize() {
        return originalSize;
    }

    public void setOriginalSize(Long originalSize) {
        this.originalSize = originalSize;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getSecureTransferFile() {
        return secureTransferFile;
    }

    public void setSecureTransferFile(Boolean secureTransferFile) {
        this.secureTransferFile = secureTransferFile;
    }

    public CacheDocumentStatus getCacheStatus() {
        return cacheStatus;
    }

    public void setCacheStatus(CacheDocumentStatus cacheStatus) {
        this.cacheStatus = cacheStatus;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return documentCurrentVersion;
    }

    public void setDocumentCurrentVersion(DocumentCurrentVersionJson documentCurrentVersion) {
        this.documentCurrentVersion = documentCurrentVersion;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(Long downloadSize) {
        this.downloadSize = downloadSize;
    }


    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }


    /**
     * Returns "" on a fresh object because of the field default.
     */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StatusJson getStatus() {
        return status;
    }

    public void setStatus(StatusJson status) {
        this.status = status;
    }

    public Integer getPercentCompleted() {
        return percentCompleted;
    }

    public void setPercentCompleted(Integer percentCompleted) {
        this.percentCompleted = percentCompleted;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    /**
     * Returns 0 on a fresh object, while getDownloadSize returns null, because only
     * downloadPdfSize has a default.
     */
    public Long getDownloadPdfSize() {
        return downloadPdfSize;
    }

    public void setDownloadPdfSize(Long downloadPdfSize) {
        this.downloadPdfSize = downloadPdfSize;
    }

    public String getOnlineEditorUrl() {
        return onlineEditorUrl;
    }

    public void setOnlineEditorUrl(String onlineEditorUrl) {
        this.onlineEditorUrl = onlineEditorUrl;
    }

    public PdfConversionStatus getPdfConversionStatus() {
        return pdfConversionStatus;
    }

    public void setPdfConversionStatus(PdfConversionStatus pdfConversionStatus) {
        this.pdfConversionStatus = pdfConversionStatus;
    }

    /**
     * Returns true on a fresh object because of the field default; a caller can still store false
     * or null.
     */
    public Boolean getRmsEnabled() {
        return rmsEnabled;
    }

    public void setRmsEnabled(Boolean rmsEnabled) {
        this.rmsEnabled = rmsEnabled;
    }

    public String getConvertedName() {
        return convertedName;
    }

    public void setConvertedName(String convertedName) {
        this.convertedName = convertedName;
    }

    public Integer getLicenseHoursValid() {
        return licenseHoursValid;
    }

    public void setLicenseHoursValid(Integer licenseHoursValid) {
        this.licenseHoursValid = licenseHoursValid;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public TransientDocumentCommentCountJson getTransientDocumentCommentCountJson() {
        return transientDocumentCommentCountJson;
    }

    public void setTransientDocumentCommentCountJson(TransientDocumentCommentCountJson transientDocumentCommentCountJson) {
        this.transientDocumentCommentCountJson = transientDocumentCommentCountJson;
    }

    public String getDlpStatus() {
        return dlpStatus;
    }

    public void setDlpStatus(String dlpStatus) {
        this.dlpStatus = dlpStatus;
    }

    public Boolean getSupportedFileType() {
        return supportedFileType;
    }

    public void setSupportedFileType(Boolean supportedFileType) {
        this.supportedFileType = supportedFileType;
    }

    public Boolean getOpenToAnyone() {
        return openToAnyone;
    }

    public void setOpenToAnyone(Boolean openToAnyone) {
        this.openToAnyone = openToAnyone;
    }

    public DocumentAccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(DocumentAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getEditorUrl() {
        return editorUrl;
    }

    public void setEditorUrl(String editorUrl) {
        this.editorUrl = editorUrl;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getFolderUuid() {
        return folderUuid;
    }

    public void setFolderUuid(String folderUuid) {
        this.folderUuid = folderUuid;
    }

    public Integer getNumOfVersions() {
        return numOfVersions;
    }

    public void setNumOfVersions(Integer numOfVersions) {
        this.numOfVersions = numOfVersions;
    }

    public PermissionsToUserJson getPermissionsJson() {
        return permissionsJson;
    }

    public void setPermissionsJson(PermissionsToUserJson permissionsJson) {
        this.permissionsJson = permissionsJson;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TagListJson getTagList() {
        return tagList;
    }

    public void setTagList(TagListJson tagList) {
        this.tagList = tagList;
    }

    public Date getStarredDate() {
        return starredDate;
    }

    public void setStarredDate(Date starredDate) {
        this.starredDate = starredDate;
    }

    public DocumentAnnotationsListJson getAnnotationsList() {
        return annotationsList;
    }

    public void setAnnotationsList(DocumentAnnotationsListJson annotationsList) {
        this.annotationsList = annotationsList;
    }

    public Boolean getInheritsPerms() {
        return inheritsPerms;
    }

    public void setInheritsPerms(Boolean inheritsPerms) {
        this.inheritsPerms = inheritsPerms;
    }

}

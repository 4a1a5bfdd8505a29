/*
 * Carries the full description of a single document as a plain data object: names, ids, URLs,
 * sizes, dates, read and star state, permissions, tags, version and annotation data, and several
 * status enums. Nested objects such as DocumentAnnotationsListJson, DocumentCurrentVersionJson and
 * DocumentExternalRepositoryDataJson are held by reference and replaced wholesale through their
 * setters. Nearly every member is a field accessor without checks. The exception is the flags
 * supportedFileType and openToAnyone: each has an is- getter hidden from Jackson and a deprecated
 * get- getter that Jackson serializes. Boxed fields start null, while folder, room and the two
 * primitive flags start with fixed values.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.enums.ReadyForDownloadOriginal;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentJson extends BaseJson {

    /**
     * Holds the nested list of per-user annotation records; the setter keeps the reference, so the
     * list is shared with whoever set it.
     */
    private DocumentAnnotationsListJson annotationsList;
    /**
     * previewUrl, url, editorUrl, onlineEditorUrl and viewerUrl are separate strings stored
     * verbatim, and no URL parsing or validation happens here.
     */
    private String previewUrl;
    private Boolean secureTransferFile;
    /**
     * The Date fields in this class are mutable java.util.Date objects, and their getters return
     * them by reference.
     */
    private Date expires;
    private Boolean foundInContent;
    /**
     * A boxed count, so null means it was not provided, which is distinct from zero.
     */
    private Integer pendingRequests;
    /**
     * Held by reference, so changes made to the PermissionsToUserJson after setting it show
     * through getPermissionsJson.
     */
    private PermissionsToUserJson permissionsJson;
    /**
     * lastUpdateDate and lastUpdated are independent fields with their own accessors, and nothing
     * keeps them in step.
     */
    private Date lastUpdateDate;
    /**
     * Boxed, so an unset score reads as null rather than 0.0.
     */
    private Float score;
    private Date lastUpdated;
    private String workspaceType;
    private String fileHash;
    /**
     * read, readConfirmation and readAcknowledged are three independent flags; setting one does
     * not change the others.
     */
    private Boolean read;
    private Boolean readConfirmation;
    private Boolean readAcknowledged;
    private Date recentlyViewed;
    /**
     * starred and starredDate are set separately, so a starred document may have a null
     * starredDate, and the reverse can also happen.
     */
    private Boolean starred;
    private Date starredDate;
    /**
     * name, filename, documentName and convertedName are four independent strings, and none is
     * derived from another here.
     */
    private String name;
    private String url;
    private String folderUuid;
    /**
     * Held by reference; setTagList replaces the whole TagListJson rather than merging tags.
     */
    private TagListJson tagList;
    private String dlpStatus;
    private String classification;
    /**
     * Sizes are boxed Long, so an absent size is null, and unboxing it into a long would throw
     * NullPointerException.
     */
    private Long originalSize;
    /**
     * This numeric id sits alongside the string guid, and both are stored exactly as given.
     */
    private Integer id;
    private Integer folderId;
    /**
     * This nested version info carries its own update date, separate from this class's
     * lastUpdateDate and modifiedDate.
     */
    private DocumentCurrentVersionJson documentCurrentVersion;
    /**
     * Starts as an empty string rather than null, so getFolder returns "" until another value is
     * set; setFolder(null) still stores null.
     */
    private String folder = "";
    /**
     * Starts as the string "0" rather than null, so a document that was never given a room still
     * reports "0" from getRoom.
     */
    private String room = "0";
    private DocumentExternalRepositoryDataJson externalRepositoryData;
    private String editorUrl;
    private String convertedName;
    private String viewerUrl;
    private String sender;
    private Date modifiedDate;
    private Date creationDate;
    private String contentType;
    private String type;
    private Long downloadSize;
    private Long downloadPdfSize;
    private String filename;
    private String modifiedBy;
    private String guid;
    private String documentName;
    /**
     * A boxed Integer that the class does not limit to any range such as 0 to 100.
     */
    private Integer percentCompleted;
    private Boolean rmsEnabled;
    private String onlineEditorUrl;
    /**
     * A boxed Integer stored as given, with no unit conversion or range check.
     */
    private Integer licenseHoursValid;
    /**
     * Stored independently of documentCurrentVersion, and nothing here keeps this count consistent
     * with the nested version object.
     */
    private Integer numOfVersions;
    /**
     * These are primitive booleans, so unlike the Boolean fields they default to false and can
     * never be null.
     */
    private boolean supportedFileType;
    private boolean openToAnyone;
    /**
     * collaboration and inheritsPerms are boxed Boolean, so each has three states: true, false,
     * and null when unset.
     */
    private Boolean collaboration;
    private Boolean inheritsPerms;
    /**
     * These four statuses are enum-typed, and each is null until set.
     */
    private DocumentAccessLevel accessLevel;
    private CacheDocumentStatus cacheStatus;
    private PdfConversionStatus pdfConversionStatus;
    private ReadyForDownloadOriginal readyForDownloadOriginal;
    /**
     * User addresses are stored as plain strings without format checks.
     */
    private String lockingUserAddress;
    private String lastVersionUploaderUserAddress;
    private StatusJson status;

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

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public void setStarredDate(Date starredDate) {
        this.starredDate = starredDate;
    }

    public Date getStarredDate() {
        return this.starredDate;
    }

    public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public void setExternalRepositoryData(DocumentExternalRepositoryDataJson externalRepositoryData) {
        this.externalRepositoryData = externalRepositoryData;
    }

    public ReadyForDownloadOriginal getReadyForDownloadOriginal()  {
        return readyForDownloadOriginal;
    }

    public void setReadyForDownloadOriginal(ReadyForDownloadOriginal readyForDownloadOriginal) {
        this.readyForDownloadOriginal = readyForDownloadOriginal;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    /**
     * Returns the boxed flag, so callers that test it in an if must handle null, which unboxing
     * would turn into NullPointerException.
     */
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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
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

    public Date getRecentlyViewed() {
        return recentlyViewed;
    }

    public void setRecentlyViewed(Date recentlyViewed) {
        this.recentlyViewed = recentlyViewed;
    }

    /**
     * Returns "" on a fresh object because of the field initializer.
     */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(Long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

	/**
	 * Returns the nested StatusJson by reference, or null until setStatus is called.
	 */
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

    public String getEditorUrl() {
        return editorUrl;
    }

    public void setEditorUrl(String editorUrl) {
        this.editorUrl = editorUrl;
    }

    public PdfConversionStatus getPdfConversionStatus() {
        return pdfConversionStatus;
    }

    public void setPdfConversionStatus(PdfConversionStatus pdfConversionStatus) {
        this.pdfConversionStatus = pdfConversionStatus;
    }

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

    public String getDlpStatus() {
        return dlpStatus;
    }

    public void setDlpStatus(String dlpStatus) {
        this.dlpStatus = dlpStatus;
    }

    @JsonIgnore
    public boolean isSupportedFileType() {
        return supportedFileType;
    }

    @Deprecated
    @JsonProperty
    public boolean getSupportedFileType() {
        return supportedFileType;
    }

    /**
     * One setter serves both getters, and its primitive argument means the flag has no null state.
     */
    public void setSupportedFileType(boolean supportedFileType) {
        this.supportedFileType = supportedFileType;
    }

    /**
     * Follows the same pattern as isSupportedFileType: it is hidden from Jackson and meant for
     * Java callers.
     */
    @JsonIgnore
    public boolean isOpenToAnyone() {
        return openToAnyone;
    }

    @Deprecated
    @JsonProperty
    public boolean getOpenToAnyone() {
        return openToAnyone;
    }

    /**
     * Takes a primitive, so openToAnyone has no unset state and reads false until it is set.
     */
    public void setOpenToAnyone(boolean openToAnyone) {
        this.openToAnyone = openToAnyone;
    }

    public DocumentAccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(DocumentAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public Integer getNumOfVersions() {
        return numOfVersions;
    }

    public void setNumOfVersions(Integer numOfVersions) {
        this.numOfVersions = numOfVersions;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public String getFolderUuid() {
        return folderUuid;
    }

    public void setFolderUuid(String folderUuid) {
        this.folderUuid = folderUuid;
    }

    public PermissionsToUserJson getPermissionsJson() {
        return permissionsJson;
    }

    public void setPermissionsJson(PermissionsToUserJson permissionsJson) {
        this.permissionsJson = permissionsJson;
    }

    /**
     * Returns "0" when no room was ever set, because of the field initializer.
     */
    public String getRoom() { return room; }

    public void setRoom(String room) { this.room = room; }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TagListJson getTagList() {
        return tagList;
    }

    public void setTagList(TagListJson tagList) { this.tagList = tagList;   }

    public String getWorkspaceType(){
        return workspaceType;
    }

    public void setWorkspaceType(String workspaceType){
        this.workspaceType = workspaceType;
    }

    public DocumentAnnotationsListJson getAnnotationsList() {
        return annotationsList;
    }

    public void setAnnotationsList(DocumentAnnotationsListJson annotationsList) {
        this.annotationsList = annotationsList;
    }

    public Boolean getCollaboration() {
        return collaboration;
    }

    public void setCollaboration(Boolean collaboration) {
        this.collaboration = collaboration;
    }

    public Boolean getInheritsPerms() {
        return inheritsPerms;
    }

    public void setInheritsPerms(Boolean inheritsPerms) {
        this.inheritsPerms = inheritsPerms;
    }

    public String getLastVersionUploaderUserAddress() {
        return this.lastVersionUploaderUserAddress;
    }

    public void setLastVersionUploaderUserAddress(String lastVersionUploaderUserAddress){
        this.lastVersionUploaderUserAddress = lastVersionUploaderUserAddress;
    }

    public void setLockingUserAddress(String lockingUserAddress) {
        this.lockingUserAddress = lockingUserAddress;
    }

    public String getLockingUserAddress() {
        return this.lockingUserAddress;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getModifiedBy() {
        return this.modifiedBy;
    }

    public Boolean getReadConfirmation() {
        return this.readConfirmation;
    }

    public void setReadConfirmation(Boolean readConfirmation) {
        this.readConfirmation = readConfirmation;
    }

    public void setReadAcknowledged(Boolean readAcknowledged) {
        this.readAcknowledged = readAcknowledged;
    }

    public Boolean getReadAcknowledged() {
        return this.readAcknowledged;
    }

    public Boolean getFoundInContent() {
        return foundInContent;
    }

    public void setFoundInContent(Boolean foundInContent) {
        this.foundInContent = foundInContent;
    }
}

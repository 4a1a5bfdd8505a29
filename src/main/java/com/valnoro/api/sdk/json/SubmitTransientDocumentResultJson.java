/*
 * Holds the data describing one document as a flat bean: ids, names, paths, URLs, dates, sizes,
 * flags and several nested JSON objects. Each private field has one getter and one setter that
 * only read or write that field, with no validation, conversion or checks across fields. Values
 * therefore come back exactly as they were set, whatever order the setters ran in. Most fields
 * start as null until set. The exceptions are room and folder, which start as "0" and the empty
 * string, and the two primitive long sizes, which start at 0.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

/**
 * Adds only fields and their accessors to BaseJson; any shared behaviour of the JSON types comes
 * from that base class.
 */
public class SubmitTransientDocumentResultJson extends BaseJson {

    private Integer id;
    private String guid;
    private String name;
    private String path;
    /**
     * The default is the String "0", not a number and not null, so a document whose room was never
     * set still reports "0" from getRoom().
     */
    private String room = "0";
    /**
     * Starts as the empty string rather than null, so a null check alone does not detect a folder
     * that was never set.
     */
    private String folder = "";
    private String sender;
    private String url;
    private String contentType;
    private String filename;
    /**
     * The name, filename, documentName and convertedName fields are independent; none is derived
     * from another, and setting one leaves the others unchanged.
     */
    private String documentName;
    private String convertedName;
    /**
     * Date fields hold the instance passed to the setter, and the getters hand back that same
     * mutable object, so a caller that changes it changes the value stored here.
     */
    private Date expires;
    private Boolean read;
    private Date recentlyViewed;
    private Integer folderId;
    /**
     * The lastUpdated, lastUpdateDate and modifiedDate fields are three separate Date fields;
     * setting one does not update the other two.
     */
    private Date lastUpdated;
    private StatusJson status;
    private DocumentExternalRepositoryDataJson externalRepositoryData;
    private String previewUrl;
    private DocumentAnnotationsListJson annotationsList;
    private DocumentAccessLevel accessLevel;
    private Date creationDate;
    private PermissionsToUserJson permissionsJson;
    /**
     * No range check is made, so any Integer, including negative values or values above 100, is
     * stored and returned as given, and null stays null.
     */
    private Integer percentCompleted;
    private Boolean starred;
    private String type;
    /**
     * As a primitive long this reads 0 until set, so "never set" cannot be told apart from a real
     * size of 0, unlike originalSize, which is a Long and stays null.
     */
    private long downloadSize;
    private Date lastUpdateDate;
    private PdfConversionStatus pdfConversionStatus;
    /**
     * Same primitive-long behaviour as downloadSize: it defaults to 0 and can never hold null.
     */
    private long downloadPdfSize;
    private DocumentCurrentVersionJson documentCurrentVersion;
    private String classification;
    private Boolean secureTransferFile;
    private TagListJson tagList;
    private Date modifiedDate;
    private String viewerUrl;
    /**
     * An Integer, so null (not given) and 0 (none pending) remain distinct values.
     */
    private Integer pendingRequests;
    private ExistingDocumentJson existingDocument;
    /**
     * Boxed Long, so unlike the two download sizes it can be null.
     */
    private Long originalSize;
    private Float score;

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public PermissionsToUserJson getPermissionsJson() {
        return permissionsJson;
    }

    public void setPermissionsJson(PermissionsToUserJson permissionsJson) {
        this.permissionsJson = permissionsJson;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPendingRequests() {
        return pendingRequests;
    }

    public void setPendingRequests(Integer pendingRequests) {
        this.pendingRequests = pendingRequests;
    }

    public ExistingDocumentJson getExistingDocument() {
        return existingDocument;
    }

    public void setExistingDocument(ExistingDocumentJson existingDocument) {
        this.existingDocument = existingDocument;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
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

    /**
     * Returns the stored Date reference itself, not a copy; for example, calling setTime on the
     * result moves this object's expiry as well.
     */
    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public Date getRecentlyViewed() {
        return recentlyViewed;
    }

    public void setRecentlyViewed(Date recentlyViewed) {
        this.recentlyViewed = recentlyViewed;
    }

    public Integer getPercentCompleted() {
        return percentCompleted;
    }

    public void setPercentCompleted(Integer percentCompleted) {
        this.percentCompleted = percentCompleted;
    }

    public StatusJson getStatus() {
        return status;
    }

    public void setStatus(StatusJson status) {
        this.status = status;
    }

    public String getConvertedName() {
        return convertedName;
    }

    public void setConvertedName(String convertedName) {
        this.convertedName = convertedName;
    }

    public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public void setExternalRepositoryData(DocumentExternalRepositoryDataJson externalRepositoryData) {
        this.externalRepositoryData = externalRepositoryData;
    }
    
    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public DocumentAccessLevel getAccessLevel() {
        return accessLevel;
    }
    
    public void setAccessLevel(DocumentAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public DocumentAnnotationsListJson getAnnotationsList() {
        return annotationsList;
    }

    public void setAnnotationsList(DocumentAnnotationsListJson annotationsList) {
        this.annotationsList = annotationsList;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The parameter carries a trailing underscore, so the plain assignment reaches the field
     * without needing this. The same pattern appears in the setters below.
     */
    public void setGuid(String guid_) {
        guid = guid_;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Accepts null, which replaces the empty-string default; after setFolder(null), getFolder()
     * returns null.
     */
    public void setFolder(String folder_) {
        folder = folder_;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate_) {
        creationDate = creationDate_;
    }

    public Boolean getSecureTransferFile() {
        return secureTransferFile;
    }

    public void setSecureTransferFile(Boolean secureTransferFile_) {
        secureTransferFile = secureTransferFile_;
    }

    public PdfConversionStatus getPdfConversionStatus() {
        return pdfConversionStatus;
    }

    public void setPdfConversionStatus(PdfConversionStatus conversionStatus_) {
        pdfConversionStatus = conversionStatus_;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred_) {
        starred = starred_;
    }

    public long getDownloadPdfSize() {
        return downloadPdfSize;
    }

    public void setDownloadPdfSize(long downloadPdfSize_) {
        downloadPdfSize = downloadPdfSize_;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification_) {
        classification = classification_;
    }

    public DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return documentCurrentVersion;
    }

    public void setDocumentCurrentVersion(DocumentCurrentVersionJson documentCurrentVersion_) {
        documentCurrentVersion = documentCurrentVersion_;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename_) {
        filename = filename_;
    }

    public TagListJson getTagList() {
        return tagList;
    }

    public void setTagList(TagListJson tagList_) {
        tagList = tagList_;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl_) {
        viewerUrl = viewerUrl_;
    }

    /**
     * Returns "0" for an object whose room was never set, because of the field initialiser.
     */
    public String getRoom() {
        return room;
    }

    /**
     * A null argument overwrites the "0" default, so getRoom() can return null only after this has
     * been called with null.
     */
    public void setRoom(String room_) {
        room = room_;
    }
}

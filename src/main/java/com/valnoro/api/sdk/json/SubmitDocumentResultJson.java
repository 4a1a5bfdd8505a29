/*
 * Holds the full description of a document as a large mutable bean: naming fields, sizes, several
 * dates, access and permission objects, tags, annotations, version and status objects, links and
 * counters. Every member is a plain field with a getter that returns it and a setter that replaces
 * it. No method derives one field from another, so related fields such as name and documentName,
 * or the three update dates, are set independently. Defaults differ by field kind: room and folder
 * start with fixed strings, the two primitive sizes start at 0, and everything else starts null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitDocumentResultJson extends BaseJson {
    private String filename;
    /**
     * Starts as the string "0", not null, so a caller reading room without ever setting it gets
     * "0".
     */
    private String room = "0";
    /**
     * Starts as an empty string rather than null; setFolder(null) still makes it null.
     */
    private String folder = "";
    private String sender;
    /**
     * Primitive long, so an unset download size reads as 0 and cannot be told apart from a real
     * zero; the same holds for downloadPdfSize, while originalSize is a boxed Long that reads as
     * null when unset.
     */
    private long downloadSize;
    private long downloadPdfSize;
    private String name;
    /**
     * modifiedDate, lastUpdated and lastUpdateDate are three separate fields with separate
     * accessors; setting one never updates the others, and each getter returns the stored Date
     * instance itself.
     */
    private Date modifiedDate;
    private Date lastUpdated;
    private Date lastUpdateDate;
    /**
     * Identifies the document as a string, separate from the numeric id field; neither is derived
     * from the other.
     */
    private String guid;
    private DocumentAnnotationsListJson annotationsList;
    private TagListJson tagList;
    private String classification;
    private Date creationDate;
    private DocumentAccessLevel accessLevel;
    private PermissionsToUserJson permissionsJson;
    private DocumentExternalRepositoryDataJson externalRepositoryData;
    private Long originalSize;
    private Integer id;
    private Boolean secureTransferFile;
    private String documentName;
    private String contentType;
    private String viewerUrl;
    private Integer folderId;
    private Date recentlyViewed;
    /**
     * Boxed Float, null unless set; nothing here limits its range.
     */
    private Float score;
    private String convertedName;
    private Boolean read;
    private Date expires;
    private Boolean starred;
    /**
     * pendingRequests and percentCompleted are boxed Integers with no bounds check, so a setter
     * can store negative values, values above 100, or null.
     */
    private Integer pendingRequests;
    private Integer percentCompleted;

    private String url;
    private String type;
    private DocumentCurrentVersionJson documentCurrentVersion;
    private StatusJson status;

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
     * Declared after some of the accessors; like the other fields, these three start null and are
     * reached only through their own getters and setters.
     */
    private PdfConversionStatus pdfConversionStatus;
    private String previewUrl;
    private ExistingDocumentJson existingDocument;


    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Returns the primitive long, so callers get 0 rather than null when no PDF size was set.
     */
    public long getDownloadPdfSize() {
        return downloadPdfSize;
    }

    public void setDownloadPdfSize(long downloadPdfSize) {
        this.downloadPdfSize = downloadPdfSize;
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



    public String getType() {
        return type;
    }

    /**
     * Stores any string; no check ties it to contentType or pdfConversionStatus.
     */
    public void setType(String type) {
        this.type = type;
    }

    public PdfConversionStatus getPdfConversionStatus() {
        return pdfConversionStatus;
    }

    public void setPdfConversionStatus(PdfConversionStatus pdfConversionStatus) {
        this.pdfConversionStatus = pdfConversionStatus;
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

    public ExistingDocumentJson getExistingDocument() {
        return existingDocument;
    }

    public void setExistingDocument(ExistingDocumentJson existingDocument) {
        this.existingDocument = existingDocument;
    }

    public String getConvertedName() {
        return convertedName;
    }

    public void setConvertedName(String convertedName) {
        this.convertedName = convertedName;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public void setExternalRepositoryData(DocumentExternalRepositoryDataJson externalRepositoryData) {
        this.externalRepositoryData = externalRepositoryData;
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
     * Boxed Boolean, so besides true and false the getter can return null when read was never set,
     * and unboxing that to a boolean throws a NullPointerException.
     */
    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public DocumentAccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(DocumentAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public Boolean getSecureTransferFile() {
        return secureTransferFile;
    }

    public void setSecureTransferFile(Boolean secureTransferFile) {
        this.secureTransferFile = secureTransferFile;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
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

    public PermissionsToUserJson getPermissionsJson() {
        return permissionsJson;
    }

    public void setPermissionsJson(PermissionsToUserJson permissionsJson) {
        this.permissionsJson = permissionsJson;
    }

    /**
     * viewerUrl, previewUrl and url are separate fields, each null until its own setter runs.
     */
    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return documentCurrentVersion;
    }

    public void setDocumentCurrentVersion(DocumentCurrentVersionJson documentCurrentVersion) {
        this.documentCurrentVersion = documentCurrentVersion;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * The numeric folderId is stored apart from the folder string; changing one does not change
     * the other.
     */
    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getRecentlyViewed() {
        return recentlyViewed;
    }

    public void setRecentlyViewed(Date recentlyViewed) {
        this.recentlyViewed = recentlyViewed;
    }

    public TagListJson getTagList() {
        return tagList;
    }

    public void setTagList(TagListJson tagList) {
        this.tagList = tagList;
    }

    /**
     * filename, name, documentName and convertedName are four independent strings; setting one
     * never fills the others.
     */
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * Returns the stored list object itself, so changes made through it are seen by every holder
     * of this result.
     */
    public DocumentAnnotationsListJson getAnnotationsList() {
        return annotationsList;
    }

    public void setAnnotationsList(DocumentAnnotationsListJson annotationsList) {
        this.annotationsList = annotationsList;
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

    public StatusJson getStatus() {
        return status;
    }

    /**
     * Replaces the status object by reference; passing null clears it.
     */
    public void setStatus(StatusJson status) {
        this.status = status;
    }
}

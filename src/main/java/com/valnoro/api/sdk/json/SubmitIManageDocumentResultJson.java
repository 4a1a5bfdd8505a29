/*
 * Holds the result of submitting a document. It covers identity (id, guid, itemId, parentItemId),
 * names, path and URLs, several dates, access level and permissions, tags, annotations, the
 * current version, conversion progress, and per-user flags such as read and starred. Every member
 * is a plain field with a getter and setter and no checks, so values come back exactly as they
 * were set. Most fields are object types and stay null until set. The exceptions are room, which
 * starts as "0", and the two primitive long size fields in the deprecated block, which start at 0
 * and can never be null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitIManageDocumentResultJson extends BaseJson {
	/**
	 * modifiedDate, creationDate, lastUpdated and the deprecated lastUpdateDate are separate
	 * fields. No method copies one into another, so each has to be set on its own.
	 */
	private Date modifiedDate;
	/**
	 * name, filename, convertedName and the deprecated documentName are likewise independent, and
	 * setting one leaves the others unchanged.
	 */
	private String name;
	private String parentItemId;
	private String path;
	private String itemId;
	private String guid;
	/**
	 * An enum value, null until setAccessLevel is called. It is kept apart from permissionsJson,
	 * and nothing here keeps the two consistent.
	 */
	private DocumentAccessLevel accessLevel;
	private String viewerUrl;
	private String classification;
	private Date creationDate;
	private String contentType;
	private Date lastUpdated;
	
	private ExistingDocumentJson existingDocument;
	/**
	 * A boxed Float, so an absent score stays null rather than reading as 0.0.
	 */
	private Float score;
	private DocumentExternalRepositoryDataJson externalRepositoryData;
	private Integer id;
	private DocumentAnnotationsListJson annotationsList;
	private PermissionsToUserJson permissionsJson;
	private DocumentCurrentVersionJson documentCurrentVersion;
	private String url;
	/**
	 * Held as a String, not a number, and initialised to "0", so getRoom returns "0" rather than
	 * null when nothing sets it.
	 */
	private String room = "0";
	
	private TagListJson tagList;
	private String filename;
	private String convertedName;
	
	private String previewUrl;
	/**
	 * An Integer so that null (not reported) stays distinct from 0. Nothing in this class limits
	 * it to a range such as 0 to 100.
	 */
	private Integer percentCompleted;
	private Integer pendingRequests;
	/**
	 * status is a StatusJson object and pdfConversionStatus is a PdfConversionStatus enum. They
	 * are set separately and each is null until set.
	 */
	private StatusJson status;
	private PdfConversionStatus pdfConversionStatus;
	

	/**
	 * A Long, unlike the deprecated long download sizes below, so it can be null when no size was
	 * given.
	 */
	private Long originalSize;
	
	
	/**
	 * read, starred and secureTransferFile are boxed Booleans, so each has three states: true,
	 * false, and null when never set.
	 */
	private Boolean read;
	private String sender;
	private Boolean starred;
	private Boolean secureTransferFile;
	

	
	//region DEPRECATED
	
	@Deprecated
	private Date expires;
	@Deprecated
	private Date recentlyViewed;
	@Deprecated
	private String type;
	/**
	 * downloadPdfSize and downloadSize are primitive longs. They read 0 when never set, so a 0
	 * size cannot be told apart from a missing one.
	 */
	@Deprecated
	private long downloadPdfSize;
	@Deprecated
	private Date lastUpdateDate;
	@Deprecated
	private String documentName;
	@Deprecated
	private long downloadSize;
	
	//endregion DEPRECATED
	
	
	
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
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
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
	public void setType(String type) {
		this.type = type;
	}
	public PdfConversionStatus getPdfConversionStatus() {
		return pdfConversionStatus;
	}
	public void setPdfConversionStatus(PdfConversionStatus pdfConversionStatus) {
		this.pdfConversionStatus = pdfConversionStatus;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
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
	public ExistingDocumentJson getExistingDocument() {
		return existingDocument;
	}
	public void setExistingDocument(ExistingDocumentJson existingDocument) {
		this.existingDocument = existingDocument;
	}
	public String getParentItemId() {
		return parentItemId;
	}
	public void setParentItemId(String parentItemId) {
		this.parentItemId = parentItemId;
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
	/**
	 * May return null. Unboxing the result into an int without a check throws
	 * NullPointerException, and the same holds for getPercentCompleted, getPendingRequests and
	 * getOriginalSize.
	 */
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Returns "0" until setRoom is called, and null after setRoom(null), because the setter stores
	 * whatever it is given.
	 */
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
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
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	/**
	 * Always returns a number, 0 if never set, because the field is a primitive long.
	 */
	public long getDownloadSize() {
		return downloadSize;
	}
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
	
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public DocumentAnnotationsListJson getAnnotationsList() {
		return annotationsList;
	}
	public void setAnnotationsList(DocumentAnnotationsListJson annotationsList) {
		this.annotationsList = annotationsList;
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
	public void setStatus(StatusJson status) {
		this.status = status;
	}
	
}

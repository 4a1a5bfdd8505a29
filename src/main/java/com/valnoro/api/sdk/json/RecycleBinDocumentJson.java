/*
 * Describes one document in the recycle bin: its identity, sizes, status, sender, access level,
 * the permissions granted to the user, folder and room placement, and who deleted it and when.
 * Every member is a plain getter or setter with no derived values and no checks. Some fields start
 * with non-null defaults ("0" for room, empty strings for the folder fields, zero for the
 * primitive sizes and false for the primitive flags). Several fields are marked deprecated but
 * keep public accessors, so they can still be read and written.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class RecycleBinDocumentJson extends BaseJson {
	private Integer id;
	private String name;
	private String guid;
	/**
	 * A nullable Long, while the deprecated sizes below are primitive longs that read 0 when
	 * unset.
	 */
	private Long originalSize;
	/**
	 * Nothing here limits the value to a 0–100 range; any Integer, or null, is stored.
	 */
	private Integer percentCompleted;
	private String contentType;
	private String filename;
	private StatusJson status;
	private String sender;
	private Float score;
	/**
	 * Primitive booleans like read, secureTransferFile and starred read false until set and cannot
	 * be null.
	 */
	private boolean read;
	private DocumentAccessLevel accessLevel;
	private boolean secureTransferFile;
	/**
	 * A nested PermissionsToUserJson; when set, its own latestChangeDate default applies to it.
	 */
	private PermissionsToUserJson permissionsJson;
	private boolean starred;
	private Date lastUpdated;
	/**
	 * deleteDate and deletingUserAddress are the recycle-bin-specific fields; both start as null
	 * and are not checked against each other.
	 */
	private Date deleteDate;
	private String deletingUserAddress;

	/**
	 * Deprecated fields like this one still have public getters and setters, so code that uses
	 * them compiles with only a deprecation warning.
	 */
	@Deprecated
	private Date lastUpdateDate;

	@Deprecated
	private Date recentlyViewed;

	private String url;

	/**
	 * room is a String that starts as "0", not null, so getRoom returns a non-null value until
	 * setRoom stores null.
	 */
	private String room = "0";

	/**
	 * A primitive long, so an unset size reads as 0 and cannot be told apart from a real size of
	 * zero.
	 */
	@Deprecated
	private long downloadSize;

	@Deprecated
	private long downloadPdfSize;

	/**
	 * folder and folderUuid start as empty strings instead of null, so a caller can use them as
	 * strings without a null check until a setter stores null.
	 */
	private String folder = "";

	private String folderUuid = "";

	private String workspaceName;

	private Date expires;

	/**
	 * Deprecated in favour of contentType; both are stored on their own and not kept in sync.
	 */
	@Deprecated
	private String type;

	private String previewUrl;

	private Integer pendingRequests;

	private DocumentCurrentVersionJson documentCurrentVersion;

	/**
	 * Deprecated alongside name; the two setters write separate fields, so they can hold different
	 * values.
	 */
	@Deprecated
	private String documentName;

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

	/**
	 * Returns the primitive field, so an unset value comes back as 0.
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

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public String getWorkspaceName() {
		return workspaceName;
	}

	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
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

	public String getDeletingUserAddress() {
		return deletingUserAddress;
	}

	public void setDeletingUserAddress(String deletingUserAddress) {
		this.deletingUserAddress = deletingUserAddress;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public DocumentAccessLevel getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(DocumentAccessLevel accessLevel) {
		this.accessLevel = accessLevel;
	}

	public boolean isSecureTransferFile() {
		return secureTransferFile;
	}

	public void setSecureTransferFile(boolean secureTransferFile) {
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

	public String getFolderUuid() {
		return folderUuid;
	}

	public void setFolderUuid(String folderUuid) {
		this.folderUuid = folderUuid;
	}

	public DocumentCurrentVersionJson getDocumentCurrentVersion() {
		return documentCurrentVersion;
	}

	public void setDocumentCurrentVersion(DocumentCurrentVersionJson documentCurrentVersion) {
		this.documentCurrentVersion = documentCurrentVersion;
	}

	/**
	 * Returns "0" on a new instance because of the field default.
	 */
	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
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

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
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

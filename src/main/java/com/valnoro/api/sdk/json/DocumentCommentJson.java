/*
 * Carries one comment on a document: who wrote it and when, its text, and where it sits (document,
 * room, folder, organization, workspace, path). Comments nest, because replyCommentsList holds
 * replies of this same type, while parentCommentUuid and commentUuid link a reply to its parent.
 * Every member is a plain field accessor with no checks, so each field stays null until it is set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class DocumentCommentJson extends BaseJson {

	private String path;
	private String creatingUserAddress;
	private String creatingUserName;
	private Date creationDate;
	private Date updateDate;
	private String data;
	private String documentUuid;
	/**
	 * The ids are boxed Integers and stay null when absent, which callers must tell apart from
	 * zero before unboxing.
	 */
	private Integer roomId;
	private Integer folderId;
	private Integer organizationId;
	private String workspaceUuid;
	/**
	 * The field has an is- prefix, so its accessors are getIsRead and setIsRead, and the bean
	 * property they form is isRead, not read.
	 */
	private Boolean isRead;
    /**
     * The structure is recursive: each reply is itself a DocumentCommentJson that may hold its own
     * replies, and the list is null when none was set.
     */
    private List<DocumentCommentJson> replyCommentsList;
	/**
	 * Holds the commentUuid of the comment this one answers.
	 */
	private String parentCommentUuid;
	private String commentUuid;
	private String mentionType;
	/**
	 * This date is stored independently of creationDate and updateDate, and null means no delete
	 * date was given.
	 */
	private Date deleteDate;
	    
	public String getCreatingUserAddress() {
		return creatingUserAddress;
	}
	public void setCreatingUserAddress(String creatingUserAddress) {
		this.creatingUserAddress = creatingUserAddress;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getDocumentUuid() {
		return documentUuid;
	}
	public void setDocumentUuid(String documentUuid) {
		this.documentUuid = documentUuid;
	}
	public Boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public Integer getFolderId() {
		return folderId;
	}
	public void setFolderId(Integer folderId) {
		this.folderId = folderId;
	}
	public String getWorkspaceUuid() {
		return workspaceUuid;
	}
	public void setWorkspaceUuid(String workspaceUuid) {
		this.workspaceUuid = workspaceUuid;
	}
	public Integer getRoomId() {
		return roomId;
	}
	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}
	public Integer getOrganizationId() {
		return organizationId;
	}
	public void setOrganizationId(Integer organizationId) {
		this.organizationId = organizationId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public String getCreatingUserName() { return creatingUserName; }
	public void setCreatingUserName(String creatingUserName) {this.creatingUserName = creatingUserName;}

    public List<DocumentCommentJson> getReplyCommentsList() {return replyCommentsList;}
    /**
     * Stores the list itself, so later changes the caller makes to it show through
     * getReplyCommentsList.
     */
    public void setReplyCommentsList(List<DocumentCommentJson> replyCommentsList) {this.replyCommentsList = replyCommentsList; }

	public String getParentCommentUuid() {return parentCommentUuid;}
	public void setParentCommentUuid(String parentCommentUuid) {this.parentCommentUuid = parentCommentUuid;}

	public String getCommentUuid() {return commentUuid;}
	public void setCommentUuid(String commentUuid) {this.commentUuid = commentUuid;}

	public String getMentionType() {
		return mentionType;
	}
	public void setMentionType(String mentionType) { this.mentionType = mentionType; }

	public Date getDeleteDate() {
		return deleteDate;
	}
	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}
}

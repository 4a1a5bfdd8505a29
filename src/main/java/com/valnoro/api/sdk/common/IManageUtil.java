/*
 * Converts iManage-side JSON objects (folders, documents, submit results and matters) into the
 * SDK's generic FolderJson, DocumentJson, SubmitTransientDocumentResultJson and WorkspaceInfoJson,
 * and tests whether a room id, document or guid belongs to an IMANAGE or IMANAGE_CLOUD repository.
 * Each conversion copies fields one by one and resolves the room through
 * ValnoroSdkCmis.getWorkspace. Guids and uuids are built with ValnoroSdkCmis.getTransientGuid from
 * an item id plus a room or repository uuid. Numeric ids are parsed from string item ids, and
 * parse failures are swallowed so the rest of the object is still filled in.
 */
package com.valnoro.api.sdk.common;

import android.text.TextUtils;

import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.enums.ExternalRepositoryCloudStatus;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.IManageMatterJson;
import com.valnoro.api.sdk.json.SubmitIManageDocumentResultJson;
import com.valnoro.api.sdk.json.SubmitTransientDocumentResultJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IManageUtil {
	
	/**
	 * Recursively converts a folder tree, returning null for null input. The room is taken from
	 * the source room if present; otherwise it is the id of the workspace looked up by roomUUID;
	 * otherwise it stays unset.
	 */
	public static FolderJson convertIManageFolderJsonToFolderJson(
			IManageFolderJson iManageFolderJson) {
		if(iManageFolderJson==null) {
			return null;
		}
		FolderJson folderJson=new FolderJson();
		folderJson.setExternalIdentifier(iManageFolderJson.getExternalIdentifier());
		folderJson.setFolderCapabilities(iManageFolderJson.getFolderCapabilities());
		folderJson.setFullPath(iManageFolderJson.getFullPath());
		folderJson.setHasSubfolders(iManageFolderJson.getHasSubfolders());
		// A missing inheritance flag is treated as inherited, so null becomes true.
		folderJson.setIsPermsInherited(iManageFolderJson.getIsPermsInherited()==null?true:iManageFolderJson.getIsPermsInherited());
		folderJson.setName(iManageFolderJson.getName());
		if(iManageFolderJson.getRoom()!=null) {
			folderJson.setRoom(iManageFolderJson.getRoom());
		} else if(iManageFolderJson.getRoomUUID()!=null) {
			WorkspaceInfoJson workspaceInfoJson=ValnoroSdkCmis.getWorkspace(iManageFolderJson.getRoomUUID());
			if(workspaceInfoJson!=null) {
				folderJson.setRoom(workspaceInfoJson.getId());
			}
		}
		folderJson.setRoomUUID(iManageFolderJson.getRoomUUID());
		folderJson.setUpdateDate(iManageFolderJson.getUpdateDate());
		if(iManageFolderJson.getSubFolders()!=null) {
			List<IManageFolderJson> subIManageFolderJsonList=iManageFolderJson.getSubFolders();
			List<FolderJson> subFolders=new ArrayList<FolderJson>();
			for(IManageFolderJson subIManageFolderJson:subIManageFolderJsonList) {
				// The recursive call turns a null child entry into a null element of the converted
				// list rather than skipping it.
				subFolders.add(convertIManageFolderJsonToFolderJson(subIManageFolderJson));
			}
			folderJson.setSubFolders(subFolders);
		}
		// Both parses share one try block, so a failure on the item id also skips the parent id,
		// and any exception leaves the ids unset without logging.
		try {
			folderJson.setId(Util.getIntegerFromString(iManageFolderJson.getItemId()));
			folderJson.setParentId(Util.getIntegerFromString(iManageFolderJson.getParentItemId()));
		}catch(Exception e) {}
		// The uuid is set even when the numeric id parse failed, because it is derived from the
		// raw item id string and the room uuid.
		folderJson.setUuid(ValnoroSdkCmis.getTransientGuid(iManageFolderJson.getItemId(), iManageFolderJson.getRoomUUID()));
		return folderJson;
	}
	
	public static DocumentJson convertIManageDocumentJsonToDocumentJson(IManageDocumentJson iManageDocumentJson) {
		if(iManageDocumentJson==null) {
			return null;
		}
		// The room uuid is resolved from the room id first and replaced by the document's
		// workspace uuid when that lookup gives null or "0". For example, a room id that resolves
		// to null with workspaceUuid "w1" makes both guids below use "w1".
		String roomUUID=ValnoroSdkCmis.getWorkspaceCmisGuid(iManageDocumentJson.getRoom());
		if(iManageDocumentJson.getWorkspaceUuid()!=null&&(roomUUID==null||roomUUID.equals("0"))) {
			roomUUID=iManageDocumentJson.getWorkspaceUuid();
		}
		DocumentJson documentJson=new DocumentJson();
		documentJson.setAccessLevel(iManageDocumentJson.getAccessLevel());
		documentJson.setAnnotationsList(iManageDocumentJson.getAnnotationsList());
		documentJson.setCacheStatus(iManageDocumentJson.getCacheStatus());
		documentJson.setClassification(iManageDocumentJson.getClassification());
		documentJson.setContentType(iManageDocumentJson.getContentType());
		documentJson.setConvertedName(iManageDocumentJson.getConvertedName());
		documentJson.setCreationDate(iManageDocumentJson.getCreationDate());
		documentJson.setDlpStatus(iManageDocumentJson.getDlpStatus());
		documentJson.setDocumentCurrentVersion(iManageDocumentJson.getDocumentCurrentVersion());
		documentJson.setDocumentName(iManageDocumentJson.getDocumentName());
		// TextUtils.isEmpty treats null and "" alike, so either falls back to the plain name; the
		// filename below uses the same rule.
		if(TextUtils.isEmpty(iManageDocumentJson.getDocumentName())) {
			documentJson.setDocumentName(iManageDocumentJson.getName());
		}
		documentJson.setDownloadPdfSize(iManageDocumentJson.getDownloadPdfSize());
		documentJson.setExpires(iManageDocumentJson.getExpires());
		documentJson.setDownloadSize(iManageDocumentJson.getDownloadSize());
		documentJson.setExternalRepositoryData(iManageDocumentJson.getExternalRepositoryData());
		documentJson.setFileHash(iManageDocumentJson.getFileHash());
		documentJson.setFileHash(iManageDocumentJson.getFileHash());
		documentJson.setExternalRepositoryData(iManageDocumentJson.getExternalRepositoryData());
		documentJson.setFilename(iManageDocumentJson.getFilename());
		if(TextUtils.isEmpty(iManageDocumentJson.getFilename())) {
			documentJson.setFilename(iManageDocumentJson.getName());
		}
		documentJson.setFolder(iManageDocumentJson.getFolder());
		// As with folders, a failure parsing the parent id skips the document id too, and the
		// error is discarded.
		try {
			documentJson.setFolderId(Util.getIntegerFromString(iManageDocumentJson.getParentItemId()));
			documentJson.setId(Util.getIntegerFromString(iManageDocumentJson.getItemId()));
		}catch(Exception e){}
		// Folder and document guids both depend on the room uuid chosen above, so changing that
		// fallback changes both identifiers.
		documentJson.setFolderUuid(ValnoroSdkCmis.getTransientGuid(iManageDocumentJson.getParentItemId(), roomUUID));
		documentJson.setGuid(ValnoroSdkCmis.getTransientGuid(iManageDocumentJson.getItemId(), roomUUID));
		documentJson.setInheritsPerms(iManageDocumentJson.getInheritsPerms());
		documentJson.setLastUpdated(iManageDocumentJson.getLastUpdated());
		documentJson.setLastUpdateDate(iManageDocumentJson.getLastUpdateDate());
		documentJson.setLicenseHoursValid(iManageDocumentJson.getLicenseHoursValid());
		documentJson.setModifiedBy(iManageDocumentJson.getModifiedBy());
		documentJson.setModifiedDate(iManageDocumentJson.getModifiedDate());
		documentJson.setName(iManageDocumentJson.getName());
		documentJson.setNumOfVersions(iManageDocumentJson.getNumOfVersions());
		documentJson.setOnlineEditorUrl(iManageDocumentJson.getOnlineEditorUrl());
		documentJson.setOriginalSize(iManageDocumentJson.getOriginalSize());
		documentJson.setPdfConversionStatus(iManageDocumentJson.getPdfConversionStatus());
		documentJson.setPendingRequests(iManageDocumentJson.getPendingRequests());
		documentJson.setPercentCompleted(iManageDocumentJson.getPercentCompleted());
		documentJson.setPermissionsJson(iManageDocumentJson.getPermissionsJson());
		documentJson.setPreviewUrl(iManageDocumentJson.getPreviewUrl());
		documentJson.setRead(iManageDocumentJson.getRead());
		documentJson.setReadyForDownloadOriginal(iManageDocumentJson.getReadyForDownloadOriginal());
		documentJson.setRmsEnabled(iManageDocumentJson.getRmsEnabled());
		// If the workspace lookup returns null, calling getId throws a NullPointerException that
		// lands in the catch. The raw source room is then kept, and the stack trace is logged only
		// when there is no source room either.
		try {
			documentJson.setRoom(ValnoroSdkCmis.getWorkspace(roomUUID).getId());
		}catch(Exception e) {
			if(iManageDocumentJson.getRoom()!=null) {
				documentJson.setRoom(iManageDocumentJson.getRoom());
			} else {
				WDLog.getLog().printStackTrace(e);
			}
		}
		documentJson.setScore(iManageDocumentJson.getScore());
		documentJson.setSecureTransferFile(iManageDocumentJson.getSecureTransferFile());
		documentJson.setSender(iManageDocumentJson.getSender());
		documentJson.setStarred(iManageDocumentJson.getStarred());
		documentJson.setStarredDate(iManageDocumentJson.getStarredDate());
		documentJson.setStatus(iManageDocumentJson.getStatus());
		documentJson.setTagList(iManageDocumentJson.getTagList());
		documentJson.setType(iManageDocumentJson.getType());
		documentJson.setUrl(iManageDocumentJson.getUrl());
		documentJson.setViewerUrl(iManageDocumentJson.getViewerUrl());
		documentJson.setMap(iManageDocumentJson.getMap());
		// The stored json is the serialized iManage source object, not the converted DocumentJson.
		documentJson.setJson(iManageDocumentJson.writeJson());
		return documentJson;
	}
	
	/**
	 * Expects a non-null result, since the room is read without a null check. Unlike the document
	 * conversion, this has no workspace-uuid fallback for the room uuid and sets no folder guid.
	 */
	public static SubmitTransientDocumentResultJson convertSubmitIManageDocumentResultJsonToSubmitTransientDocumentResultJson(SubmitIManageDocumentResultJson iManageDocumentJson) {
		String roomUUID=ValnoroSdkCmis.getWorkspaceCmisGuid(iManageDocumentJson.getRoom());
		SubmitTransientDocumentResultJson documentJson=new SubmitTransientDocumentResultJson();
		documentJson.setAccessLevel(iManageDocumentJson.getAccessLevel());
		documentJson.setAnnotationsList(iManageDocumentJson.getAnnotationsList());
		documentJson.setClassification(iManageDocumentJson.getClassification());
		documentJson.setContentType(iManageDocumentJson.getContentType());
		documentJson.setConvertedName(iManageDocumentJson.getConvertedName());
		documentJson.setCreationDate(iManageDocumentJson.getCreationDate());
		documentJson.setDocumentCurrentVersion(iManageDocumentJson.getDocumentCurrentVersion());
		documentJson.setDocumentName(iManageDocumentJson.getDocumentName());
		if(TextUtils.isEmpty(iManageDocumentJson.getDocumentName())) {
			documentJson.setDocumentName(iManageDocumentJson.getName());
		}
		documentJson.setDownloadPdfSize(iManageDocumentJson.getDownloadPdfSize());
		documentJson.setExistingDocument(iManageDocumentJson.getExistingDocument());
		documentJson.setExpires(iManageDocumentJson.getExpires());
		documentJson.setDownloadSize(iManageDocumentJson.getDownloadSize());
		documentJson.setExternalRepositoryData(iManageDocumentJson.getExternalRepositoryData());
		documentJson.setFilename(iManageDocumentJson.getFilename());
		if(TextUtils.isEmpty(iManageDocumentJson.getFilename())) {
			documentJson.setFilename(iManageDocumentJson.getName());
		}
		try {
			documentJson.setFolderId(Util.getIntegerFromString(iManageDocumentJson.getParentItemId()));
			documentJson.setId(Util.getIntegerFromString(iManageDocumentJson.getItemId()));
		}catch(Exception e){}
		documentJson.setGuid(ValnoroSdkCmis.getTransientGuid(iManageDocumentJson.getItemId(), roomUUID));
		documentJson.setLastUpdated(iManageDocumentJson.getLastUpdated());
		documentJson.setLastUpdateDate(iManageDocumentJson.getLastUpdateDate());
		documentJson.setModifiedDate(iManageDocumentJson.getModifiedDate());
		documentJson.setName(iManageDocumentJson.getName());
		documentJson.setOriginalSize(iManageDocumentJson.getOriginalSize());
		documentJson.setPdfConversionStatus(iManageDocumentJson.getPdfConversionStatus());
		documentJson.setPendingRequests(iManageDocumentJson.getPendingRequests());
		documentJson.setPercentCompleted(iManageDocumentJson.getPercentCompleted());
		documentJson.setPermissionsJson(iManageDocumentJson.getPermissionsJson());
		documentJson.setPreviewUrl(iManageDocumentJson.getPreviewUrl());
		// The path is cleared explicitly rather than copied.
		documentJson.setPath(null);
		documentJson.setRead(iManageDocumentJson.getRead());
		documentJson.setRecentlyViewed(iManageDocumentJson.getRecentlyViewed());
		// The same room preference as the document conversion, written as a null test instead of a
		// caught exception.
		WorkspaceInfoJson workspaceInfoJson=ValnoroSdkCmis.getWorkspace(roomUUID);
		documentJson.setRoom(workspaceInfoJson!=null?workspaceInfoJson.getId():iManageDocumentJson.getRoom());
		documentJson.setScore(iManageDocumentJson.getScore());
		documentJson.setSecureTransferFile(iManageDocumentJson.getSecureTransferFile());
		documentJson.setSender(iManageDocumentJson.getSender());
		documentJson.setStarred(iManageDocumentJson.getStarred());
		documentJson.setStatus(iManageDocumentJson.getStatus());
		documentJson.setTagList(iManageDocumentJson.getTagList());
		documentJson.setType(iManageDocumentJson.getType());
		documentJson.setUrl(iManageDocumentJson.getUrl());
		documentJson.setViewerUrl(iManageDocumentJson.getViewerUrl());
		documentJson.setJson(iManageDocumentJson.writeJson());
		documentJson.setMap(iManageDocumentJson.getMap());
		return documentJson;
	}
	
	/**
	 * True only when a workspace is found for the id and its external repository is exactly the
	 * IMANAGE or IMANAGE_CLOUD show value. A missing workspace, identifier or repository gives
	 * false.
	 */
	public static boolean isImanage(String roomId) {
		WorkspaceInfoJson workspaceInfoJson=ValnoroSdkCmis.getWorkspace(roomId);
		return workspaceInfoJson != null
				&& workspaceInfoJson.getExternalIdentifier() != null
				&& workspaceInfoJson.getExternalIdentifier().getExternalRepository() != null
				&& (workspaceInfoJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE)
						|| workspaceInfoJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE_CLOUD));
	}
	
	/**
	 * Accepts both the type constants and the show-value constants for either repository kind. A
	 * null repository value makes equals throw, and that or any other exception yields false.
	 */
	public static boolean isImanage(DocumentJson documentJson) {
		try {
			if(documentJson!=null&&documentJson.getExternalRepositoryData()!=null&&documentJson.getExternalRepositoryData().getExternalIdentifier()!=null
				&&(documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryType.IMANAGE)
				||documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE)
				||documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryType.IMANAGE_CLOUD)
				||documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE_CLOUD))) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Non-CMIS guids are rejected up front. Otherwise the workspace guid embedded in the document
	 * guid is checked with the room-id overload.
	 */
	public static boolean isImanageGuid(String guid) {
		if(!ValnoroSdkCmis.isGuidCmis(guid)) {
			return false;
		}
		return isImanage(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guid));
	}
	
	/**
	 * Decides from the stored repository type rather than the workspace info. It asks for the type
	 * up to twice, once per constant.
	 */
	public static boolean isIManageConnector(String roomId) {
		return (ExternalRepositoryType.IMANAGE.equals(ValnoroSdkCmis.getExternalRepoType(roomId)) || 
				ExternalRepositoryType.IMANAGE_CLOUD.equals(ValnoroSdkCmis.getExternalRepoType(roomId)));
	}
	
	/**
	 * Builds a synthetic workspace for a matter. The uuid comes from the matter item id plus the
	 * repository uuid, and the id is 9999 plus the absolute value of that uuid parsed as an
	 * integer. For example, a parse of -5 gives id "10004". The int arithmetic does not guard
	 * against Math.abs(Integer.MIN_VALUE) or the sum exceeding Integer.MAX_VALUE.
	 */
	public static WorkspaceInfoJson
	convertIManageMatterJsonToWorkspaceInfoJson(IManageMatterJson imanageMatter, String externalRepoUuid) {
		WorkspaceInfoJson workspaceInfoJson = new WorkspaceInfoJson();
		workspaceInfoJson.setName(imanageMatter.getName());
		workspaceInfoJson.setCreationDate(imanageMatter.getUpdateDate());
		workspaceInfoJson.setLastFileModifiedDate(imanageMatter.getUpdateDate());
		workspaceInfoJson.setUuid(ValnoroSdkCmis.getTransientGuid(imanageMatter.getItemId(), externalRepoUuid));
		workspaceInfoJson.setId(String.valueOf(9999 + Math.abs(Util.getIntegerFromString(workspaceInfoJson.getUuid()))));
		workspaceInfoJson.setExplicit(true);
		// Every converted matter gets the same fixed set of three capabilities.
		Set<WorkspaceCapabilityType> workspaceCapabilities = new HashSet<>();
		workspaceCapabilities.add(WorkspaceCapabilityType.VIEW_ALL_DOCS);
        workspaceCapabilities.add(WorkspaceCapabilityType.SHARE_ROOM);
        workspaceCapabilities.add(WorkspaceCapabilityType.EDIT_PERMISSIONS);
		workspaceInfoJson.setRoomCapabilities(workspaceCapabilities);
		ExternalRepositoryIdResultJson externalRepositoryIdResultJson = new ExternalRepositoryIdResultJson();
		externalRepositoryIdResultJson.setExternalId(imanageMatter.getItemId());
		// Any repository type other than IMANAGE is labelled as the cloud show value.
		if (ValnoroSdkCmis.getExternalRepoType(externalRepoUuid).equals(ExternalRepositoryType.IMANAGE)) {
			externalRepositoryIdResultJson.setExternalRepository(ExternalRepositoryShowValue.IMANAGE);
		} else { // IMANAGE_CLOUD
			externalRepositoryIdResultJson.setExternalRepository(ExternalRepositoryShowValue.IMANAGE_CLOUD);
		}
		externalRepositoryIdResultJson.setExternalRepositoryUuid(externalRepoUuid);
		workspaceInfoJson.setExternalIdentifier(externalRepositoryIdResultJson);
		workspaceInfoJson.setExternalRepositoryCloudStatus(ExternalRepositoryCloudStatus.OK);
		// The json snapshot is taken from the workspace itself, so it must stay after all setters
		// or later fields would be missing from it.
		workspaceInfoJson.setJson(workspaceInfoJson.writeJson());
		return workspaceInfoJson;
	}
	
	/**
	 * Mutates and returns the same object, setting the folder id from the "parentItemId" entry of
	 * its map. Null input or a null map is returned untouched, and the entry is cast to String.
	 */
	public static DocumentJson addIManageDocumentParentToDocumentJson(DocumentJson documentJson) {
		if(documentJson==null) {
			return documentJson;
		}
		if(documentJson.getMap()==null){
			return documentJson;
		}
		documentJson.setFolderId(Util.getIntegerFromString((String)documentJson.getMap().get("parentItemId")));
		return documentJson;
	}
	
	/**
	 * A case-sensitive prefix test; null gives false.
	 */
	public static boolean isSharedWithMeFolder(String fullPath) {
		return fullPath!=null&&fullPath.startsWith("iManageSharedDocuments");
	}
}

/*
 * Mirrors server responses into a local SQLite cache so that later reads through the cache client
 * can be answered from stored rows. Each public update method takes a response object and the
 * arguments of the call that produced it. Many callers wrap those arguments so that methodArgs[0]
 * is itself an Object[] of the call's parameters. List handlers first read the currently cached
 * list through cacheApiClient, then upsert every row in the fresh response, then delete or un-flag
 * whatever the fresh list no longer holds. webApiClient is consulted only when the cache alone
 * cannot tell whether a folder or document is really gone. insertFile, insertFolder and
 * updateGetDocumentInfoNoTransaction are the shared row writers; callers open the surrounding
 * transaction on wdDb.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.WDKeyStore;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FoldersDocumentsJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.IsActiveDirectoryConfiguredResultJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.LastDocsWithActivityJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.ListExternalRepositorySimpleDataResultJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListUserRoomUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.ReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.RecentSharedWithMeJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.api.sdk.json.TransientDocumentJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFolderDataJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFoldersJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;
import com.valnoro.api.sdk.json.UserKeysJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.api.sdk.json.cached.IManageDocumentJsonCached;
import com.valnoro.api.sdk.json.cached.TransientDocumentJsonCached;
import com.valnoro.api.sdk.json.cached.TransientFolderJsonCached;
import com.valnoro.connectors.common.BaseJson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValnoRoCacheUpdater {

	/**
	 * Cache database that every handler reads from and writes to; handlers bracket their writes
	 * with beginTransaction, setTransactionSuccessful and endTransaction on it.
	 */
	private SQLiteDatabase wdDb;
	/**
	 * Client answering from the cache: it supplies the old lists, the last-update dates and the
	 * existence checks that decide between update and insert.
	 */
	private ValnoRoApiClient cacheApiClient;
	/**
	 * Client that talks to the server; it is used here only to confirm folder deletions and to
	 * fetch document changes since a given date.
	 */
	private ValnoRoApiClient webApiClient;
	/**
	 * Alias handed to WDKeyStore when the user's private key is encrypted in updateGetUserKeys.
	 */
	private String mAlias;

	public ValnoRoCacheUpdater(SQLiteDatabase wdDb, ValnoRoApiClient cacheApiClient, ValnoRoApiClient webApiClient, String alias) {
		this.wdDb = wdDb;
		this.cacheApiClient = cacheApiClient;
		this.webApiClient = webApiClient;
		this.mAlias = alias;
	}

	/**
	 * Replaces the cached workspace list with the listed workspaces. The set of cached ids that
	 * may be removed depends on the request. If the call carried a ListRoomsByTypeJson naming an
	 * external repository, only workspaces with that connector_uuid are candidates. Otherwise
	 * every workspace is a candidate, or only those with no connector_uuid when the
	 * LIST_ROOMS_SEPARATION server value is present. A listed explicit workspace is updated or
	 * inserted and leaves the candidate set. Whatever remains in the set is deleted, together with
	 * its folders and files.
	 */
	@SuppressWarnings("unchecked")
	public void updateListRooms(ItemListJson json, Object[] methodArgs) {
		// An empty string here means the listing is not scoped to an external repository.
		String externalRepoUuid = "";
		try {
			// The call's first parameter is read from the nested parameter array. Any failure to
			// reach it is logged and leaves the listing unscoped.
			Object methodArgument = ((Object[]) methodArgs[0])[0];
			if (methodArgument instanceof ListRoomsByTypeJson) {
				ListRoomsByTypeJson listRoomsByTypeJson = (ListRoomsByTypeJson) methodArgument;
				if ((listRoomsByTypeJson != null)
						&& (listRoomsByTypeJson.getExternalRepositoryUuid() != null)) {
					externalRepoUuid = listRoomsByTypeJson.getExternalRepositoryUuid();
				}
			}
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}

		Set<Integer> workspaceIdsToRemove = new HashSet<Integer>();
		Cursor c = null;
		if(externalRepoUuid.isEmpty()){
			// With separation on, connector workspaces are listed by their own calls, so a plain
			// listing must not treat them as removable.
			if (ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null)
				c = wdDb.rawQuery("select id from workspace where connector_uuid is null", null);
			else
				c = wdDb.rawQuery("select id from workspace", null);
		}
		else
			c = wdDb.rawQuery("select id from workspace where connector_uuid = ?", new String[] {externalRepoUuid});

		// Loads every candidate id. Each id still in the set after the loop below is deleted.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			workspaceIdsToRemove.add(c.getInt(0));
			c.moveToNext();
		}
		c.close();
		wdDb.beginTransaction();
		if (json.getItems() != null) {
			 for (BaseJson baseJson : (List<BaseJson>) json.getItems()) { 
				 WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) baseJson;
				 // Only explicit workspaces are stored. A cached workspace that comes back
				 // non-explicit stays in the removal set and is therefore deleted.
				 if(workspaceInfoJson.isExplicit()){
					 ContentValues values = new ContentValues();
					 values.put("name", workspaceInfoJson.getName());
					 values.put("last_synced", System.currentTimeMillis());
					 values.put("json", ValnoroSDKUtils.zip(workspaceInfoJson.writeJson()));
					 // The creation date is read without a null check, so each explicit workspace
					 // in the response needs one.
					 values.put("creation_date", workspaceInfoJson.getCreationDate().getTime());
					 if(workspaceInfoJson.getExternalIdentifier() != null) values.put("connector_uuid", workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid());
					// A forced pin also marks the workspace for caching. When the pin is lifted,
					// only force_pin is reset, so a marked_for_cache set by the user stays as it
					// was.
					if (workspaceInfoJson.isForcePin()) {
						values.put("marked_for_cache", 1);
						 values.put("force_pin", 1);
					} else {
						values.put("force_pin", 0);
					}
					 // A starred workspace stores its star time, or the current time when the
					 // server sends no star date. An unstarred workspace has marked_favorite
					 // cleared.
					 if(workspaceInfoJson.getStarred()!=null && workspaceInfoJson.getStarred()) {
						 values.put("marked_favorite", workspaceInfoJson.getStarredDate()!=null?workspaceInfoJson.getStarredDate().getTime():System.currentTimeMillis());
					} else values.putNull("marked_favorite");
					 
					 // The server id is a numeric string; it is parsed so that it can be looked up
					 // in the integer set of cached ids.
					 int id = Integer.parseInt(workspaceInfoJson.getId());
					 // If the id was cached, the row is updated and the id is taken out of the
					 // removal set. An unknown id is inserted with its id column set.
					 if (workspaceIdsToRemove.contains(id)) {
						 WDLog.getLog().debug(getClass(), "*** updating workspace: " + workspaceInfoJson.getId());
						 wdDb.update("workspace", values, "id = ?", new String[]{workspaceInfoJson.getId()});
						 workspaceIdsToRemove.remove(id);
					 } else {
						 WDLog.getLog().debug(getClass(), "*** inserting workspace: " + workspaceInfoJson.getId());
						 values.put("id", id);
						 wdDb.insert("workspace", null, values);	
					 }
				 }
			} 
		}
		 // The set's toString, for example "[3, 7]", becomes "(3, 7)" for the IN clause. The
		 // workspace rows, their folders and their files are all deleted by workspace id.
		 if (!workspaceIdsToRemove.isEmpty()) {
			 WDLog.getLog().debug(getClass(), "*** removing workspaces: " + workspaceIdsToRemove.toString());
			 String ids = workspaceIdsToRemove.toString();
			 wdDb.delete("workspace", "id in " + ids.replace("[", "(").replace("]", ")"), null);
			 wdDb.delete("folder", "workspace_id in " + ids.replace("[", "(").replace("]", ")"), null);
			 wdDb.delete("file", "workspace_id in " + ids.replace("[", "(").replace("]", ")"), null);
		 }
		// A scoped listing records in external_repository_data that this repository has been
		// opened.
		if(!externalRepoUuid.isEmpty()) {
				ContentValues wasClickedValue = new ContentValues();
				wasClickedValue.put("was_clicked", 1);
				wdDb.update("external_repository_data", wasClickedValue, "uuid = ?", new String[] { externalRepoUuid });
		}
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * Syncs one listing of a workspace root or of a single folder. methodArgs[0] holds
	 * {workspaceId, ListDocumentsVdrJson}. The cached listing for the same request is read first
	 * and split into document guids and folder ids. Each fresh item is upserted and its key is
	 * dropped from those sets, so whatever remains was not returned by the server. Folders that
	 * are still missing are deleted either at once or after the server confirms each one.
	 * Documents that are still missing go through the updated-documents path. Finally last_synced
	 * of the listed folder or workspace is set.
	 */
	public void updateListDocuments(PagingItemListJson json, Object[] methodArgs) {
		if (json != null) {
			Date workspaceLastUpdateBeforeUpdate = null;
			Date workspaceLastUpdate = null;
			wdDb.beginTransaction();
			ListDocumentsVdrJson listDocumentsVdrJson = (ListDocumentsVdrJson) ((Object[]) methodArgs[0])[1];
			String workspaceId = (String) ((Object[]) methodArgs[0])[0];
			// A folder listing reads the folder's last-update dates, and a root listing reads the
			// workspace's. Both dates are fetched, with the flag false and then true.
			if (listDocumentsVdrJson.getFolderId() != null) {
				workspaceLastUpdateBeforeUpdate = cacheApiClient.getFolderLastUpdate(String.valueOf(listDocumentsVdrJson.getFolderId()), false);
				workspaceLastUpdate = cacheApiClient.getFolderLastUpdate(String.valueOf(listDocumentsVdrJson.getFolderId()), true);
			} else {
				workspaceLastUpdateBeforeUpdate = cacheApiClient.getWorkspaceLastUpdate(workspaceId, false);
				workspaceLastUpdate = cacheApiClient.getWorkspaceLastUpdate(workspaceId, true);
			}
			// Taken before any work, so the last_synced stored at the end is the moment this sync
			// started.
			long lastSynced = System.currentTimeMillis();
			PagingItemListJson oldListDocumenets = null;
			try {
				// Same request against the cache. On failure the old list stays null, so no folder
				// or document is considered for removal.
				oldListDocumenets = cacheApiClient.listDocuments(workspaceId, listDocumentsVdrJson);
			} catch (ValnoroSDKException e) {
				WDLog.getLog().printStackTrace(e);
			}
			Set<String> guidsToRemove = new HashSet<String>();
			Set<Integer> foldersToRemove = new HashSet<Integer>();
			// Every cached item that is not a DocumentJson is treated as a FolderJson and recorded
			// by its integer id.
			if ((oldListDocumenets != null) && (oldListDocumenets.getItems() != null)) {
				for (BaseJson bJson : oldListDocumenets.getItems()) {
					if (bJson instanceof DocumentJson) {
						guidsToRemove.add(((DocumentJson) bJson).getGuid());
					} else {
						foldersToRemove.add(((FolderJson) bJson).getId());
					}
				}
			}

			if (json.getItems() != null) {
				for (BaseJson bJson : json.getItems()) {
					// A plain folder gets the request's folder id as its fallback parent. An
					// iManage folder is converted first and falls back to its own parent id.
					if (bJson instanceof FolderJson) {
						final FolderJson folderJson = (FolderJson) bJson;
						insertFolder(folderJson, false, true, listDocumentsVdrJson.getFolderId());
						foldersToRemove.remove(folderJson.getId());
					} else if (bJson instanceof IManageFolderJson) {
						final FolderJson folderJson = IManageUtil.convertIManageFolderJsonToFolderJson((IManageFolderJson) bJson);
						insertFolder(folderJson, false, true, folderJson.getParentId());
						foldersToRemove.remove(folderJson.getId());
					} else {
						// An iManage document is converted to a DocumentJson before it is stored.
						// The code below decides whether the new row should inherit a pin from an
						// older cached copy.
						if (bJson instanceof IManageDocumentJson) {
							IManageDocumentJson iManageDocumentJson = (IManageDocumentJson) bJson;
							DocumentJson newDocumentJson = IManageUtil.convertIManageDocumentJsonToDocumentJson(iManageDocumentJson);
							String iManageFolderPath = iManageDocumentJson.getItemId();
							ContentValues values = new ContentValues();
							boolean foundDocumentRoot = false;
							// This check runs only when the item id has a dot after its first
							// character and cached guids are left to compare against. For an item
							// id such as "report.2", the prefix before the first dot is "report".
							// That prefix is URL-encoded in UTF-8 and matched against the start of
							// the cached guids.
							if (iManageFolderPath.indexOf(".") > 0 && guidsToRemove.size() > 0) {
								int dotIndex = iManageFolderPath.indexOf(".");
								String prefixFileNameIsh = iManageFolderPath.substring(0, dotIndex);
								try {
									prefixFileNameIsh = URLEncoder.encode(prefixFileNameIsh, "utf-8");
								} catch (Exception ex) {
									// keep the unencoded prefix
								}
								// a cached document with another path but the same name prefix keeps its pin
								for (String guid : guidsToRemove) {
									if (guid == null) {
										continue;
									}
									String oldiManageFolderPath = ValnoroSdkCmis.getPathFromGuid(guid);
									// Only the first cached guid that has a different path and
									// starts with the prefix is checked. The loop breaks after it
									// whether or not that row is pinned.
									if (!oldiManageFolderPath.equals(iManageFolderPath) && guid.startsWith(prefixFileNameIsh)) {
										Cursor cDocRoot = wdDb.rawQuery("select uuid from file where marked_for_cache = 1 AND uuid = ?",
												new String[] { guid });
										cDocRoot.moveToFirst();
										if (!cDocRoot.isAfterLast()) {
											foundDocumentRoot = true;
										}
										cDocRoot.close();
										break;
									}
								}
							} 
							// The inherited pin goes into a separate update after insertFile,
							// because insertFile builds its own values and never writes
							// marked_for_cache.
							if (foundDocumentRoot) {
								values.put("marked_for_cache", 1);
							}
							insertFile(newDocumentJson, true, "WORKSPACE", newDocumentJson.getFolderId());
							if (values.size() > 0) {
								wdDb.beginTransaction();
								wdDb.update("file", values, "uuid = ?", new String[] { newDocumentJson.getGuid() });
								wdDb.setTransactionSuccessful();
								wdDb.endTransaction();
							}
							// The converted guid leaves the removal set, so the stored iManage
							// document is not deleted below.
							guidsToRemove.remove(newDocumentJson.getGuid());
						} else {
							DocumentJson djson = (DocumentJson) bJson;
							String containerType = "WORKSPACE";
							// A document with no room, or room "0", is not in a workspace. It is
							// filed under SENT_ITEMS when the user has FULL access and under INBOX
							// otherwise.
							if (djson.getRoom() == null || djson.getRoom().equals("0")) {
								containerType = (djson.getAccessLevel() == DocumentAccessLevel.FULL) ? "SENT_ITEMS" : "INBOX";
							}
							insertFile(djson, true, containerType, listDocumentsVdrJson.getFolderId());
							guidsToRemove.remove(djson.getGuid());
						}
					}
				}
			}
			// When the last-update date read with flag true is null, each folder missing from the
			// fresh list is deleted at once, together with everything under it.
			if ((workspaceLastUpdate == null) && (!foldersToRemove.isEmpty())) {
				wdDb.delete("folder", "id in " + foldersToRemove.toString().replace('[', '(').replace(']', ')'), null);
				cacheApiClient.deleteAllSubItemsFromFolder(workspaceId, foldersToRemove);
			} else if (!foldersToRemove.isEmpty()) {
				GetFolderInfoJson requestJson;
				Set<Integer> foldersToDelete = new HashSet<Integer>();
				for (int folderIdToCheck : foldersToRemove) {
					requestJson = new GetFolderInfoJson();
					requestJson.setFolderId(folderIdToCheck);
					// The server wants the numeric room id, which is parsed from the workspace's
					// CMIS id.
					requestJson.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(workspaceId)));
					try {
						webApiClient.getFolderInfo(requestJson);
					} catch (ValnoroSDKException ex) {
						if (ex.getErrorType().equals(ResultCode.FOLDER_NOT_FOUND.name())) {
							foldersToDelete.add(folderIdToCheck);
						}
					}
				}
				if (!foldersToDelete.isEmpty()) {
					wdDb.delete("folder", "id in " + foldersToDelete.toString().replace('[', '(').replace(']', ')'), null);
					cacheApiClient.deleteAllSubItemsFromFolder(workspaceId, foldersToDelete);
				}
			}
			// The listing writes are committed here. The document removal below opens its own
			// transactions.
			wdDb.setTransactionSuccessful();
			wdDb.endTransaction();

			// Documents missing from the fresh list are not deleted blindly. In a CMIS workspace
			// they are all treated as deleted: a synthetic sync result listing them as deleted
			// guids is applied. Elsewhere the server is asked which documents changed, and only
			// the guids it reports as deleted or revoked are removed, unless it signals a reset.
			if (!guidsToRemove.isEmpty()) {
				if (ValnoroSdkCmis.isWorkspaceCmis(workspaceId)) {
					ListUserRoomsUpdatedDocumentsResultJson listUsersUpdatedDocumentsJson = new ListUserRoomsUpdatedDocumentsResultJson();
					List<ListUserRoomUpdatedDocumentsResultJson> updatesList = new ArrayList<ListUserRoomUpdatedDocumentsResultJson>();
					ListUserRoomUpdatedDocumentsResultJson listUserRoomUpdatedDocumentsJson = new ListUserRoomUpdatedDocumentsResultJson();
					listUserRoomUpdatedDocumentsJson.setDeletedDocumentGuids(guidsToRemove);
					updatesList.add(listUserRoomUpdatedDocumentsJson);
					listUsersUpdatedDocumentsJson.setUserRoomSyncUpdate(updatesList);
					updateListUsersUpdatedDocuments(listUsersUpdatedDocumentsJson, null);
				} else {
					try {
						ListUserRoomsUpdatedDocumentsJson listUsersUpdatedDocumentsJson = new ListUserRoomsUpdatedDocumentsJson();
						// Changes are requested from one minute (60000 ms) before the earlier
						// last-update date. A stored date of 10:00:00 asks for changes since
						// 09:59:00.
						listUsersUpdatedDocumentsJson.setFromDate(new Date(workspaceLastUpdateBeforeUpdate.getTime() - 60000));
						List<Integer> roomIds = new ArrayList<Integer>();
						roomIds.add(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(workspaceId)));
						listUsersUpdatedDocumentsJson.setRoomIds(roomIds);
						ListUserRoomsUpdatedDocumentsResultJson updatedDocsResultJson = this.webApiClient.listUsersUpdatedDocuments(listUsersUpdatedDocumentsJson);
						// If the first sync entry is a reset, every document missing from the
						// fresh list is deleted before the server's result is applied.
						if ((updatedDocsResultJson.getUserRoomSyncUpdate() != null) && (updatedDocsResultJson.getUserRoomSyncUpdate().size() > 0) && (updatedDocsResultJson.getUserRoomSyncUpdate().get(0).isReset())) {
							try {
								wdDb.beginTransaction();
								String jsonStrings = ValnoroSDKUtils.separateByCommaForSQL(guidsToRemove);
								wdDb.delete("file", "uuid in " + jsonStrings, null);
								wdDb.setTransactionSuccessful();
								wdDb.endTransaction();
							} catch (Exception ex) {
								WDLog.getLog().printStackTrace(ex);
							}
						}
						// The server's result is applied in every case. It refreshes modified
						// documents and removes deleted or revoked ones.
						updateListUsersUpdatedDocuments(updatedDocsResultJson, null);
					} catch (ValnoroSDKException ex) {
						WDLog.getLog().printStackTrace(ex);
					}
				}
			}
			// Stamps the listed folder, or the workspace for a root listing, with the time at
			// which this sync started.
			ContentValues args = new ContentValues();
			args.put("last_synced", lastSynced);
			wdDb.beginTransaction();
			if (listDocumentsVdrJson.getFolderId() != null) {
				wdDb.update("folder", args, "id = ?", new String[] { String.valueOf(listDocumentsVdrJson.getFolderId()) });
			} else {
				wdDb.update("workspace", args, "id = ?", new String[] { workspaceId });
			}
			wdDb.setTransactionSuccessful();
			wdDb.endTransaction();
		}
	}

	/**
	 * Syncs one page of the inbox or sent-items exchange list. methodArgs[0] holds {filter, order,
	 * a Boolean, two Integers}, the same five values that are passed to the cache listing. The
	 * method runs when the response has items or reports a total of 0, so an empty result still
	 * clears the page. Fresh documents are upserted; cached documents from the same page that are
	 * absent from the fresh page are deleted. The number of unexpired documents on the page is
	 * stored as the exchange count.
	 */
	public void updateListExchangeDocuments(PagingItemListJson json, Object[] methodArgs) {
		if ((json.getItems() != null) || (json.getTotal() == 0)) {
			wdDb.beginTransaction();
			String containerType = "INBOX";
			Object documentFilter = ((Object[]) methodArgs[0])[0];
			// Only SHARED_BY_ME maps to SENT_ITEMS. Every other filter value files its documents
			// under INBOX.
			if (documentFilter == ApiDocumentFilter.SHARED_BY_ME) {
				containerType = "SENT_ITEMS";
			}
			Set<String> oldGuids = new HashSet<String>();
			PagingItemListJson oldListExchengeDocumenets = null;
			try {
				oldListExchengeDocumenets = cacheApiClient.listExchangeDocuments((ApiDocumentFilter) ((Object[]) methodArgs[0])[0], (ApiDocumentOrderSDS) ((Object[]) methodArgs[0])[1], (Boolean) ((Object[]) methodArgs[0])[2], (Integer) ((Object[]) methodArgs[0])[3], (Integer) ((Object[]) methodArgs[0])[4], false);
			} catch (ValnoroSDKException e) {
				WDLog.getLog().printStackTrace(e);
			}
			if ((oldListExchengeDocumenets != null) && (oldListExchengeDocumenets.getItems() != null)) {
				for (BaseJson bJson : oldListExchengeDocumenets.getItems()) {
					oldGuids.add(((DocumentJson) bJson).getGuid());
				}
			}
			// A document counts as unexpired when it has no permissions, no expiration date, or an
			// expiration that is not yet past. An expiration of yesterday is not counted.
			int unExpiredFilesCount = 0;
			if (json.getItems() != null) {
				for (BaseJson bJson : json.getItems()) {
					final DocumentJson djson = (DocumentJson) bJson;
					insertFile(djson, true, containerType, null);
					oldGuids.remove(djson.getGuid());
					if((djson.getPermissionsJson() == null) || (djson.getPermissionsJson().getExpirationDate() == null) || (!djson.getPermissionsJson().getExpirationDate().before(new Date())))
						unExpiredFilesCount++;
				}
			}
			Set<String> guidsToRemove = new HashSet<String>();
			if (!oldGuids.isEmpty()) {
				try {
					// The full cached list is read with the last two parameters set to 0 and
					// Integer.MAX_VALUE. Only old guids still found there are deleted.
					PagingItemListJson oldExchangeDocs = this.cacheApiClient.listExchangeDocuments((ApiDocumentFilter) ((Object[]) methodArgs[0])[0], (ApiDocumentOrderSDS) ((Object[]) methodArgs[0])[1], (Boolean) ((Object[]) methodArgs[0])[2], 0, Integer.MAX_VALUE, false);
					for (BaseJson baseJson : oldExchangeDocs.getItems()) {
						if (oldGuids.contains(((DocumentJson) baseJson).getGuid())) {
							guidsToRemove.add(((DocumentJson) baseJson).getGuid());
						}
					}
				} catch (ValnoroSDKException ex) {
					WDLog.getLog().printStackTrace(ex);
				}
				if (!guidsToRemove.isEmpty()) {
					String jsonStrings = ValnoroSDKUtils.separateByCommaForSQL(guidsToRemove);
					wdDb.delete("file", "uuid in " + jsonStrings, null);
				}
			}
			wdDb.setTransactionSuccessful();
			wdDb.endTransaction();

			// The count is stored after commit: true for INBOX and false for SENT_ITEMS.
			if (containerType.compareTo("SENT_ITEMS") == 0) {
				cacheApiClient.setExchangeFileCount(false, unExpiredFilesCount);
			} else if (containerType.compareTo("INBOX") == 0) {
				cacheApiClient.setExchangeFileCount(true, unExpiredFilesCount);
			}
		}
	}

	/**
	 * Builds a file row from a document and writes it. With newDocumentFromSync, an existing row
	 * with the same uuid is updated and anything else is inserted. Without that flag, the row is
	 * always inserted. last_updated is the newest of four document dates, each counted as 0 when
	 * missing. For example, a version date of 5000 and a modified date of 7000 with the other two
	 * missing give 7000. Parent folder and workspace id are set only for the WORKSPACE container
	 * type.
	 */
	public void insertFile(DocumentJson newDocumentJson, boolean newDocumentFromSync, String containerType, Integer parentFolderId) {
		ContentValues values = new ContentValues();
		values.put("name", newDocumentJson.getFilename());
		values.put("last_synced", System.currentTimeMillis());
		values.put("json", ValnoroSDKUtils.zip(newDocumentJson.writeJson()));
		values.put("container_type", containerType);
		values.put("uuid", newDocumentJson.getGuid());
		if(newDocumentJson.getStarred()!=null && newDocumentJson.getStarred()) {
			values.put("marked_favorite", newDocumentJson.getStarredDate()!=null?newDocumentJson.getStarredDate().getTime():System.currentTimeMillis());
		} else values.putNull("marked_favorite");
		
		// Read-confirmation columns are written only when the server reports READ_ACKNOWLEDGED
		// support.
		if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null) {
			values.put("read_confirmation", newDocumentJson.getReadConfirmation());
			values.put("read_acknowledged", newDocumentJson.getReadAcknowledged());
		}
		long currentDocVersionUpdateDate = ((newDocumentJson.getDocumentCurrentVersion() != null) && (newDocumentJson.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate() != null)) ? newDocumentJson.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate().getTime() : 0;
		long modifiedDate = (newDocumentJson.getModifiedDate() != null) ? newDocumentJson.getModifiedDate().getTime() : 0;
		long lastUpdateDate = (newDocumentJson.getLastUpdateDate() != null) ? newDocumentJson.getLastUpdateDate().getTime() : 0;
		long lastUpdate = (newDocumentJson.getLastUpdated() != null) ? newDocumentJson.getLastUpdated().getTime() : 0;
		long newestDocumentDate = Math.max(Math.max(Math.max(currentDocVersionUpdateDate, modifiedDate), lastUpdateDate), lastUpdate);
		values.put("last_updated", newestDocumentDate);
		if (containerType.equals("WORKSPACE")) {
			// A non-iManage document whose folder is null, "" or "/" sits at the workspace root
			// and gets no parent.
			if (!IManageUtil.isImanage(newDocumentJson.getRoom()) && ((newDocumentJson.getFolder() == null) || (newDocumentJson.getFolder().equals("")) || (newDocumentJson.getFolder()
					.equals("/")))) {
				values.putNull("parent_folder_id");
			} else {
				// A folder id carried by the document itself takes precedence; without one, the
				// caller's parentFolderId is used.
				if (newDocumentJson.getFolderId() != null) {
					values.put("parent_folder_id", newDocumentJson.getFolderId());
				} else {
					final WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(newDocumentJson.getRoom());
					if (IManageUtil.isImanage(newDocumentJson.getRoom()) && Util.getIntegerFromString(workspaceInfoJson.getExternalIdentifier().getExternalId()).equals(newDocumentJson.getFolderId())) {
						values.putNull("parent_folder_id");
					} else {
						values.put("parent_folder_id", parentFolderId);
					}
				}
			}
			// The room guid is mapped to the local workspace id so that workspace-wide deletes and
			// listings find the row.
			values.put("workspace_id", ValnoroSdkCmis.getWorkspaceId(newDocumentJson.getRoom()));
		}
		boolean isExist = false;
		if (newDocumentFromSync) {
			Cursor c = wdDb.rawQuery("select uuid from file where uuid = ?", new String[] { newDocumentJson.getGuid() });
			try {
				// ContentValues.get returns the boxed long that was put above. A value of 0 means
				// that no date was known.
				Long last_updated = (Long) values.get("last_updated");
				// A zero date is dropped before an update, so a row that already has a date keeps
				// it instead of being reset to 0.
				if ((last_updated != null) && (last_updated.longValue() == 0)) {
					values.remove("last_updated");
				}
				c.moveToFirst();
				if (!c.isAfterLast()) {
					isExist = true;
					wdDb.update("file", values, "uuid = ?", new String[] { newDocumentJson.getGuid() });
				} else {
					isExist = false;
				}
			} finally {
				c.close();
			}
		}
		if (!isExist) {
			wdDb.insert("file", null, values);
		}
	}

	/**
	 * Writes one fetched folder in its own transaction. No fallback parent is supplied, so the
	 * folder's own parent id or the root is used.
	 */
	public void updateGetFolder(FolderJson folderJson, Object[] methodArgs) {
		wdDb.beginTransaction();
		insertFolder(folderJson, false, true, null);
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * Builds a folder row and writes it. With newFolderFromSync, an existing row with the same id
	 * is updated and anything else is inserted. Without that flag, the row is inserted directly.
	 * Subfolders are written recursively only when this folder was inserted and updateSubFolders
	 * is set. Each child is insert-only and receives the same parentFolderId fallback.
	 */
	public void insertFolder(FolderJson newFolderJson, boolean updateSubFolders, boolean newFolderFromSync, Integer parentFolderId) {
		ContentValues values = new ContentValues();
		values.put("id", newFolderJson.getId());
		values.put("name", newFolderJson.getName());
		values.put("last_synced", System.currentTimeMillis());
		String guid = newFolderJson.getUuid();
		// A folder in a CMIS workspace that has no uuid is given a guid derived from its full path
		// and room, so the same folder gets the same key on each sync.
		if (ValnoroSdkCmis.isWorkspaceCmis(newFolderJson.getRoom()) && newFolderJson.getUuid() == null) {
			guid = ValnoroSdkCmis.getTransientGuid(newFolderJson.getFullPath(), newFolderJson.getRoom());
		}
		values.put("uuid", guid);
		// A folder with no update date is stamped with the current time.
		long lastUpdated = newFolderJson.getUpdateDate() == null ? System.currentTimeMillis() : newFolderJson.getUpdateDate().getTime();
		values.put("last_updated", lastUpdated);
		values.put("json", ValnoroSDKUtils.zip(newFolderJson.writeJson()));
		values.put("workspace_id", ValnoroSdkCmis.getWorkspaceId(newFolderJson.getRoom()));
		if(newFolderJson.getStarred()!=null && newFolderJson.getStarred()) {
			values.put("marked_favorite", newFolderJson.getStarredDate()!=null?newFolderJson.getStarredDate().getTime():System.currentTimeMillis());
		} else values.putNull("marked_favorite");
		
		// A parent is recorded for any iManage folder and for any folder whose path is not null,
		// "" or "/". Every other folder sits at the workspace root.
		if (IManageUtil.isImanage(newFolderJson.getRoom()) || ((newFolderJson.getFolder() != null) && !(newFolderJson.getFolder().equals("")) && !(newFolderJson.getFolder().equals("/")))) {
			if (newFolderJson.getParentId() == null) {
				values.put("parent_folder_id", parentFolderId);
			} else {
				final WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(newFolderJson.getRoom());
				// For iManage, the workspace's external id parsed as an integer identifies the
				// root folder. A folder whose parent is that root is stored with a null parent.
				if (IManageUtil.isImanage(newFolderJson.getRoom()) && Util.getIntegerFromString(workspaceInfoJson.getExternalIdentifier().getExternalId()).equals(newFolderJson.getParentId())) {
					values.putNull("parent_folder_id");
				} else {
					values.put("parent_folder_id", newFolderJson.getParentId());
				}
			}
		} else {
			values.putNull("parent_folder_id");
		}

		boolean isExist = false;
		if (newFolderFromSync) {
			Cursor c = wdDb.rawQuery("select id from folder where id = ?", new String[] { String.valueOf(newFolderJson.getId()) });
			c.moveToFirst();
			if (!c.isAfterLast()) {
				isExist = true;
				c.close();
				wdDb.update("folder", values, "id = ?", new String[] { String.valueOf(newFolderJson.getId()) });
			} else {
				c.close();
			}
		}
		if (!isExist) {
			wdDb.insert("folder", null, values);
			// Only a freshly inserted folder pulls in its subtree. An updated folder leaves its
			// children as they are.
			if (updateSubFolders && (newFolderJson.getSubFolders() != null)) {
				for (FolderJson folderJson : newFolderJson.getSubFolders()) {
					insertFolder(folderJson, true, false, parentFolderId);
				}
			}
		}
	}

	/**
	 * Deletes every cached file and folder of the workspace whose id is in methodArgs[1]. Any
	 * failure is logged.
	 */
	public void clearListDocuments(Object[] methodArgs) {
		try {
			String workspaceId = methodArgs[1].toString();
			wdDb.beginTransaction();
			wdDb.delete("file", "workspace_id = ?", new String[] { workspaceId });
			wdDb.delete("folder", "workspace_id = ?", new String[] { workspaceId });
			wdDb.setTransactionSuccessful();
			wdDb.endTransaction();
		} catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
		}
	}

	/**
	 * Writes one document inside its own transaction. An iManage document first gets its parent
	 * information added by IManageUtil.
	 */
	public void updateGetDocumentInfo(DocumentJson newDocumentJson, Object[] methodArgs) {
		wdDb.beginTransaction();
		DocumentJson documentJson = newDocumentJson;
		if (IManageUtil.isImanage(newDocumentJson)) {
			documentJson = IManageUtil.addIManageDocumentParentToDocumentJson(newDocumentJson);
		}
		updateGetDocumentInfoNoTransaction(documentJson, methodArgs);
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * Writes a document row without opening a transaction, so callers must hold one. methodArgs is
	 * optional. If present, a Date at index 0 becomes last_accessed, a Boolean at index 1 marks
	 * the document as transient, and a String at index 2 becomes last_action_type. A CMIS or
	 * transient document without a guid gets a derived guid, a folder id resolved through the
	 * cache and a computed last_updated. For all other documents last_updated stays 0, so an
	 * existing row keeps its date. Whether to update or insert is decided by asking the cache
	 * client for the guid.
	 */
	private void updateGetDocumentInfoNoTransaction(DocumentJson newDocumentJson, Object[] methodArgs) {
		boolean transientDocument = false;
		if (methodArgs != null) {
			if ((methodArgs.length > 1) && (methodArgs[1] instanceof Boolean)) {
				transientDocument = ((Boolean) methodArgs[1]);
			}
		}
		String docFileName = newDocumentJson.getName();
		// The current version's update date is used only when the server does not support modified
		// dates and that date exists. Otherwise the document's own modified date is used.
		boolean hasModifiedDate = !ValnoroSDKUtils.isServerSupportsModifiedDate && (newDocumentJson.getDocumentCurrentVersion() != null) && (newDocumentJson.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate() != null);
		Date modifiedDate = hasModifiedDate ? newDocumentJson.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate() : newDocumentJson.getModifiedDate();

		long lastUpdated = 0;
		if ((ValnoroSdkCmis.isWorkspaceCmis(newDocumentJson.getRoom()) || Boolean.TRUE.equals(transientDocument)) && newDocumentJson.getGuid() == null) {
			String path = (String) newDocumentJson.getMap().get("path");
			// The guid is derived from the "path" entry of the document's map and the room's CMIS
			// guid.
			newDocumentJson.setGuid(ValnoroSdkCmis.getTransientGuid(path, ValnoroSdkCmis.getWorkspaceCmisGuid(newDocumentJson.getRoom())));
			GetFolderInfoJson getInfoJson = new GetFolderInfoJson();
			boolean hasFolderPath = false;
			// A folder lookup is needed only when the path has two different slashes.
			// "/Docs/a.pdf" yields the folder path "/Docs" and the file name "a.pdf". "/a.pdf" has
			// a single slash, so the document is treated as sitting at the root.
			if ((path != null) && (path.indexOf("/") >= 0) && (path.indexOf("/") != path.lastIndexOf("/"))) {
				String fileName = null;
				if (path != null) {
					fileName = path.substring(path.lastIndexOf("/") + 1);
				}
				path = path.substring(0, path.lastIndexOf("/"));
				getInfoJson.setPath(path);
				hasFolderPath = true;
				if ((docFileName == null) && (fileName != null)) {
					docFileName = fileName;
				}
				// A document inside a folder that has no modified date is stamped with the current
				// time.
				if (modifiedDate == null) {
					lastUpdated = System.currentTimeMillis();
				}
			}

			// Otherwise last_updated is the modified date, or the current time when there is none.
			if (lastUpdated == 0) {
				if (modifiedDate != null) {
					lastUpdated = modifiedDate.getTime();
				} else {
					lastUpdated = System.currentTimeMillis();
				}
			}
			// A CMIS id that is not numeric leaves the room id unset on the folder request.
			Integer workspaceId = null;
			try {
				workspaceId = Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(newDocumentJson.getRoom()));
			} catch (NumberFormatException ex) {
				// not a numeric workspace id
			}
			if (workspaceId != null) {
				getInfoJson.setRoomId(workspaceId);
			}
			try {
				FolderJson fj = null;
				// The cache is asked for the folder only when the request names one. A root
				// document keeps whatever folder id it already carries.
				if ((getInfoJson.getFolderId() != null) || (getInfoJson.getFolderGuid() != null) || hasFolderPath) {
					fj = cacheApiClient.getFolderInfo(getInfoJson);
				}
				if (fj != null) {
					newDocumentJson.setFolderId(fj.getId());
				}
			} catch (ValnoroSDKException ex) {
				WDLog.getLog().printStackTrace(ex);
			}
		}
		ContentValues values = new ContentValues();
		values.put("name", docFileName);
		if ((methodArgs != null) && (methodArgs[0] instanceof Date)) {
			values.put("last_accessed", ((Date) methodArgs[0]).getTime());
		}
		if ((methodArgs != null) && (methodArgs.length > 2) && (methodArgs[2] instanceof String)) {
			values.put("last_action_type", (String) methodArgs[2]);
		}
		values.put("last_synced", System.currentTimeMillis());
		values.put("json", ValnoroSDKUtils.zip(newDocumentJson.writeJson()));
		values.put("uuid", newDocumentJson.getGuid());
		if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null) {
			values.put("read_confirmation", newDocumentJson.getReadConfirmation());
			values.put("read_acknowledged", newDocumentJson.getReadAcknowledged());
		}
		values.put("last_updated", lastUpdated);

		// A parent folder id is stored for a non-root folder path or an iManage guid; every other
		// document goes to the root.
		if (((newDocumentJson.getFolder() != null) && !(newDocumentJson.getFolder().equals("/")) && !(newDocumentJson.getFolder().equals("")))
				|| IManageUtil.isImanageGuid(newDocumentJson.getGuid())) {
			values.put("parent_folder_id", newDocumentJson.getFolderId());
		} else {
			values.putNull("parent_folder_id");
		}
		values.put("workspace_id", ValnoroSdkCmis.getWorkspaceId(newDocumentJson.getRoom()));
		if(newDocumentJson.getStarred()!=null && newDocumentJson.getStarred()) {
			values.put("marked_favorite", newDocumentJson.getStarredDate()!=null?newDocumentJson.getStarredDate().getTime():System.currentTimeMillis());
		} else values.putNull("marked_favorite");

		try {
			// A cache lookup failure is logged and the row is not written at all.
			boolean isExist = (cacheApiClient.getDocumentInfo(newDocumentJson.getGuid()) != null);
			if (isExist) {
				// As in insertFile, a zero date is removed before an update so that the stored
				// date is not overwritten.
				Long last_updated = (Long) values.get("last_updated");
				if ((last_updated != null) && (last_updated.longValue() == 0)) {
					values.remove("last_updated");
				}
		
				wdDb.update("file", values, "uuid = ?", new String[] { newDocumentJson.getGuid() });
			} else {
				// Only a new row gets a container type, using the same rule as the listings: a
				// room of null or "0" means SENT_ITEMS for FULL access and INBOX otherwise. An
				// existing row keeps its type.
				if ((newDocumentJson.getRoom() == null) || (newDocumentJson.getRoom().equals("0"))) {
					String containerType = (newDocumentJson.getAccessLevel() == DocumentAccessLevel.FULL) ? "SENT_ITEMS" : "INBOX";
					values.put("container_type", containerType);
				} else {
					values.put("container_type", "WORKSPACE");
				}
				wdDb.insert("file", null, values);
			}
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	/**
	 * Upserts one workspace row. Unlike updateListRooms, the creation date is optional here.
	 * Existence is checked through cacheApiClient.getWorkspaceInfo. The transaction ends in
	 * finally; if the lookup fails, it ends without being marked successful.
	 */
	public void updateGetWorkspaceInfo(WorkspaceInfoJson workspaceInfoJson, Object[] methodArgs) {
		boolean isExist = false;
		ContentValues values = new ContentValues();
		values.put("id", workspaceInfoJson.getId());
		values.put("name", workspaceInfoJson.getName());
		values.put("json", ValnoroSDKUtils.zip(workspaceInfoJson.writeJson()));
		Date creationDate = workspaceInfoJson.getCreationDate();
		if (creationDate != null){
			values.put("creation_date", creationDate.getTime());
		}
		values.put("last_synced", System.currentTimeMillis());
		if(workspaceInfoJson.getExternalIdentifier() != null)
			values.put("connector_uuid", workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid());
		// Same pin rule as the workspace listing: a forced pin also marks for cache, and lifting
		// it resets only force_pin.
		if (workspaceInfoJson.isForcePin()) {
			values.put("marked_for_cache", 1);
			values.put("force_pin", 1);
		} else {
			values.put("force_pin", 0);
		}
		if(workspaceInfoJson.getStarred()!=null && workspaceInfoJson.getStarred()) {
			values.put("marked_favorite", workspaceInfoJson.getStarredDate()!=null?workspaceInfoJson.getStarredDate().getTime():System.currentTimeMillis());
		} else values.putNull("marked_favorite");
		try {
			wdDb.beginTransaction();
			isExist = (cacheApiClient.getWorkspaceInfo(workspaceInfoJson.getId()) != null);
			if (isExist) {
				wdDb.update("workspace", values, "id = ?",
						new String[]{workspaceInfoJson.getId()});
			} else {
				wdDb.insert("workspace", null, values);
			}
			wdDb.setTransactionSuccessful();
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
		} finally {
			wdDb.endTransaction();
		}
	}

	/**
	 * Applies a server sync result in one transaction. For each entry, every modified document is
	 * rewritten with no call arguments, so last_accessed is left unchanged. The deleted guids and
	 * the revoked guids, skipping nulls, are then removed from the file table.
	 */
	public void updateListUsersUpdatedDocuments(ListUserRoomsUpdatedDocumentsResultJson listUserRoomsUpdatedDocumentsResultJson, Object[] methodArgs) {
		List<ListUserRoomUpdatedDocumentsResultJson> userRoomsUpdatedDocuments = listUserRoomsUpdatedDocumentsResultJson.getUserRoomSyncUpdate();
		if (userRoomsUpdatedDocuments != null) {
			wdDb.beginTransaction();

			for (ListUserRoomUpdatedDocumentsResultJson userRoomUpdatedDocumentsResultJson : userRoomsUpdatedDocuments) {
				List<DocumentJson> updatedDocuments = userRoomUpdatedDocumentsResultJson.getModifiedDocuments();
				if (updatedDocuments != null) {

					for (DocumentJson updatedDocument : updatedDocuments) {
						updateGetDocumentInfoNoTransaction(updatedDocument, null);
					}
				}

				List<String> guidsToRemove = new ArrayList<String>();
				if (userRoomUpdatedDocumentsResultJson.getDeletedDocumentGuids() != null) {
					for (String guidToRemove : userRoomUpdatedDocumentsResultJson.getDeletedDocumentGuids()) {
						if (guidToRemove != null) {
							guidsToRemove.add(guidToRemove);
						}
					}
				}
				if (userRoomUpdatedDocumentsResultJson.getRevokedDocumentGuids() != null) {
					for (String guidToRemove : userRoomUpdatedDocumentsResultJson.getRevokedDocumentGuids()) {
						if (guidToRemove != null) {
							guidsToRemove.add(guidToRemove);
						}
					}
				}

				if (!guidsToRemove.isEmpty()) {
					deleteFilesByUuid(guidsToRemove);
				}
			}
			wdDb.setTransactionSuccessful();
			wdDb.endTransaction();
		}
	}

	/**
	 * Deletes by bound parameters in chunks of at most 999, which stays under SQLite's classic
	 * default limit on host parameters per statement. 2500 uuids become three deletes, with 999,
	 * 999 and 502 placeholders. An empty list runs no delete.
	 */
	private void deleteFilesByUuid(List<String> uuids) {
		final int maxArgs = 999;
		for (int start = 0; start < uuids.size(); start += maxArgs) {
			List<String> chunk = uuids.subList(start, Math.min(start + maxArgs, uuids.size()));
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < chunk.size(); i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			wdDb.delete("file", "uuid in (" + placeholders + ")", chunk.toArray(new String[chunk.size()]));
		}
	}

	/**
	 * Collects the folder data of each updated workspace entry and skips entries that have none.
	 * Nothing is written when no folder remains.
	 */
	public void updateListUsersWorkspacesUpdatedFolders(UpdatedWorkspaceFoldersJson listUsersWorkspacesUpdatedFoldersJson, Object[] methodArgs) {
		List<BaseJson> updatedDocuments = new ArrayList<BaseJson>();

		if (listUsersWorkspacesUpdatedFoldersJson.getUpdatedWorkspacesData() != null) {
			for (UpdatedWorkspaceFolderDataJson bData : listUsersWorkspacesUpdatedFoldersJson.getUpdatedWorkspacesData()) {
				if (bData.getFolderData() != null) {
					updatedDocuments.add(bData.getFolderData());
				}
			}
		}
		if (!updatedDocuments.isEmpty()) {
			// No listing request comes with these folders, so each is stored on its own, as
			// updateListDocuments stores a listed folder; nothing else is compared or removed.
			wdDb.beginTransaction();
			for (BaseJson folderJson : updatedDocuments) {
				insertFolder((FolderJson) folderJson, false, true, null);
			}
			wdDb.setTransactionSuccessful();
			wdDb.endTransaction();
		}
	}

	/**
	 * Stores a full workspace snapshot. methodArgs[0] is the workspace id. Each document is
	 * written through updateGetDocumentInfo with the same methodArgs. The folder tree is inserted
	 * recursively without existence checks. The workspace is then flagged fully_synced, all inside
	 * one outer transaction.
	 */
	@SuppressWarnings("unchecked")
	public void updateListFoldersAndDocuments(FoldersDocumentsJson foldersDocumentsJson, Object[] methodArgs) {
		String workspaceId = methodArgs[0].toString();
		wdDb.beginTransaction();
		if ((foldersDocumentsJson.getDocuments() != null) && (foldersDocumentsJson.getDocuments().getItems() != null)) {
			// The raw cast relies on every item in this response being a DocumentJson.
			for (DocumentJson docJson : (List<DocumentJson>) (List) foldersDocumentsJson.getDocuments().getItems()) {
				updateGetDocumentInfo(docJson, methodArgs);
			}
		}
		if (foldersDocumentsJson.getFolderTree() != null) {
			// updateSubFolders is true and newFolderFromSync is false, so the whole tree is
			// inserted top-down rather than merged with existing rows.
			insertFolder(foldersDocumentsJson.getFolderTree(), true, false, null);
		}
		setWorkspaceFullySynced(workspaceId);
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();

	}

	private void setWorkspaceFullySynced(String workspaceId) {
		ContentValues values = new ContentValues();
		values.put("fully_synced", true);
		wdDb.update("workspace", values, "id = ?", new String[] { workspaceId });
	}

	/**
	 * Despite its parameter name, the argument is matched against folder.id.
	 */
	public void setFolderFullySynced(String workspaceId) {
		ContentValues values = new ContentValues();
		values.put("fully_synced", true);
		wdDb.update("folder", values, "id = ?", new String[] { workspaceId });
	}

	/**
	 * Treats user_data as a single row: it is inserted when the table is empty, and otherwise
	 * every row is updated.
	 */
	public void updateGetUserData(UserDataJson userDataJson, Object[] methodArgs) {
		Cursor c = wdDb.rawQuery("select json from user_data", null);
		ContentValues values = new ContentValues();
		values.put("email", userDataJson.getEmail());
		values.put("json", userDataJson.getJson());
		wdDb.beginTransaction();
		if (!c.moveToFirst()) {
			wdDb.insert("user_data", null, values);
		} else {
			wdDb.update("user_data", values, null, null);
		}
		c.close();
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * methodArgs[0][0] is the workspace id whose current_total_files column receives the server's
	 * count.
	 */
	public void updateGetTotalNumberOfDocumentsInWorkspace(Integer result, Object[] methodArgs) {
		ContentValues values = new ContentValues();
		values.put("current_total_files", result);
		wdDb.beginTransaction();
		wdDb.update("workspace", values, "id = ?", new String[] { ((Object[]) methodArgs[0])[0].toString() });
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * methodArgs[0][0] is the Context. On KitKat and later, the private key is first encrypted
	 * through WDKeyStore under mAlias. In every case the result is then encrypted by
	 * ValnoroSecureDataCrypter and stored in user_data.key. Any exception is logged and nothing is
	 * stored.
	 */
	public void updateGetUserKeys(UserKeysJson userKeysJson, Object[] methodArgs) {
		Context context = (Context) ((Object[]) methodArgs[0])[0];
		ContentValues values = new ContentValues();
		try {
			String privateKeyToSave;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				privateKeyToSave = new WDKeyStore().EncryptKeyStore(mAlias, userKeysJson.getUserKeys().getPrivateKey(), context);
			} else {
				privateKeyToSave = userKeysJson.getUserKeys().getPrivateKey(); 
			}
			privateKeyToSave = ValnoroSecureDataCrypter.getInstance().encryptString(context, privateKeyToSave);
			values.put("key", privateKeyToSave);
			wdDb.beginTransaction();
			wdDb.update("user_data", values, null, null);
			wdDb.setTransactionSuccessful();
			wdDb.endTransaction();
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	/**
	 * methodArgs[0][0] is passed unchanged as the Boolean argument of setExchangeFileCount,
	 * together with the server's total.
	 */
	public void updateGetTotalNumberOfDocumentsInExchange(Integer result, Object[] methodArgs) {
		Boolean isSharedByMe = (Boolean) ((Object[]) methodArgs[0])[0];
		cacheApiClient.setExchangeFileCount(isSharedByMe, result);
	}

	/**
	 * Syncs workspace roles by comparing full signatures. Each cached role is joined as
	 * uuid###name###acronym###capabilities and matched against the same string built from every
	 * fresh role. Cached roles with no exact match are deleted. Fresh roles whose uuid matched are
	 * skipped, and all others are inserted. A renamed role therefore loses its old row and is
	 * inserted again with the new name.
	 */
	public void updateListOrganizationWorkspaceRoles(ItemListJson json, Object[] methodArgs) {
		Cursor c = wdDb.rawQuery("select uuid, name, acronym, roomCapabilities from workspace_roles", null);

		c.moveToFirst();
		ArrayList<String> oldRoleList = new ArrayList<>();
		ArrayList<String> notNewWorkspaceRolesList = new ArrayList<>();
		while (!c.isAfterLast()) {
			String concatedOldRole = c.getString(0) + "###" + c.getString(1) + "###" + c.getString(2) + "###" + c.getString(3);
			boolean isNotNew = false;
			for (BaseJson baseJson : json.getItems()) {
				ListOrganizationWorkspaceRolesResponseJson organizationWorkspaceRoles = (ListOrganizationWorkspaceRolesResponseJson) baseJson;
				String concatedNewRole = organizationWorkspaceRoles.getUuid() + "###" + organizationWorkspaceRoles.getName() + "###" + organizationWorkspaceRoles.getAcronym() + "###" + organizationWorkspaceRoles.getRoomCapabilities().toString();
				if (concatedNewRole.compareTo(concatedOldRole) == 0) {
					isNotNew = true;
					break;
				}
			}
			if (!isNotNew) {
				oldRoleList.add(c.getString(0));
			} else {
				notNewWorkspaceRolesList.add(c.getString(0));
			}
			c.moveToNext();
		}
		c.close();
		wdDb.beginTransaction();
		if (oldRoleList.size() > 0) {
			wdDb.delete("workspace_roles", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(oldRoleList), null);
		}
		for (BaseJson baseJson : json.getItems()) {
			ListOrganizationWorkspaceRolesResponseJson organizationWorkspaceRoles = (ListOrganizationWorkspaceRolesResponseJson) baseJson;
			if (notNewWorkspaceRolesList.contains(organizationWorkspaceRoles.getUuid())) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("uuid", organizationWorkspaceRoles.getUuid());
			values.put("name", organizationWorkspaceRoles.getName());
			values.put("description", organizationWorkspaceRoles.getDescription());
			values.put("acronym", organizationWorkspaceRoles.getAcronym());
			values.put("roomCapabilities", organizationWorkspaceRoles.getRoomCapabilities().toString());
			values.put("isBuiltIn", organizationWorkspaceRoles.getIsBuiltIn());
			wdDb.insert("workspace_roles", null, values);
		}

		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * Brings both connector response types to one shape by copying uuid, name, type and the
	 * inbound flag. Any other item type yields null, and callers skip it.
	 */
	private ListExternalRepositorySimpleDataResultJson getExternalRepositoryInfo(BaseJson baseJson) {
		if(baseJson instanceof ListExternalRepositorySimpleDataResultJson)
			return (ListExternalRepositorySimpleDataResultJson) baseJson;
		else if(baseJson instanceof ListExternalConnectorsResultJson) {
			ListExternalConnectorsResultJson info = (ListExternalConnectorsResultJson) baseJson;
			ListExternalRepositorySimpleDataResultJson result = new ListExternalRepositorySimpleDataResultJson();
			result.setExternalRepositoryUuid(info.getExternalRepositoryUuid());
			result.setExternalRepositoryName(info.getExternalRepositoryName());
			result.setExternalRepositoryType(info.getExternalRepositoryType());
			result.setIsInbound(info.getIsInbound());
			return result;
		}
		else return null;
	}

	/**
	 * Syncs external repositories with the same signature scheme as roles: uuid###name###type,
	 * plus ###inbound when CREATE_INBOUND_TRANSIENT_ROOM is present. A changed or vanished
	 * connector is deleted. A changed connector is then inserted again, so columns this code does
	 * not set, such as was_clicked, start over on the new row.
	 */
	public void updateListExternalConnectors(ItemListJson json, Object[] methodArgs) {
		Cursor c = wdDb.rawQuery("select uuid, name, repository_type, is_inbound from external_repository_data", null);

		c.moveToFirst();
		ArrayList<String> oldConnectorList = new ArrayList<>();
		ArrayList<String> notNewConnectorList = new ArrayList<>();
		while (!c.isAfterLast()) {
			String concatedOldConnector = c.getString(0) + "###" + c.getString(1) + "###" + c.getString(2);
			// The cached is_inbound column is read as text, and the fresh side writes "1" or "0"
			// to match it.
			if (ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null)
				concatedOldConnector = concatedOldConnector + "###" + c.getString(3);
			boolean isNotNew = false;
			for (BaseJson baseJson : json.getItems()) {
				ListExternalRepositorySimpleDataResultJson listExternalRepositorySimpleDataResultJson = getExternalRepositoryInfo(baseJson);
				if(listExternalRepositorySimpleDataResultJson == null) continue;
				String concatedNewConnector = listExternalRepositorySimpleDataResultJson.getExternalRepositoryUuid() + "###" + listExternalRepositorySimpleDataResultJson.getExternalRepositoryName() + "###" + listExternalRepositorySimpleDataResultJson.getExternalRepositoryType();
				if (ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null)
					concatedNewConnector = concatedNewConnector + "###" + (listExternalRepositorySimpleDataResultJson.getIsInbound() ? "1" : "0");
				if (concatedNewConnector.compareTo(concatedOldConnector) == 0) {
					isNotNew = true;
					break;
				}
			}
			if (!isNotNew) {
				oldConnectorList.add(c.getString(0));
			} else {
				notNewConnectorList.add(c.getString(0));
			}
			c.moveToNext();
		}
		c.close();
		wdDb.beginTransaction();
		if (oldConnectorList.size() > 0) {
			wdDb.delete("external_repository_data", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(oldConnectorList), null);
		}

		try {
			List<? extends BaseJson> rows = json.getItems();
			if (rows != null) {
				for (BaseJson baseJson : rows) {
					ListExternalRepositorySimpleDataResultJson listExternalRepositorySimpleDataResultJson = getExternalRepositoryInfo(baseJson);
					if(listExternalRepositorySimpleDataResultJson == null) continue;
					if (notNewConnectorList.contains(listExternalRepositorySimpleDataResultJson.getExternalRepositoryUuid())) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("uuid", listExternalRepositorySimpleDataResultJson.getExternalRepositoryUuid());
					values.put("name", listExternalRepositorySimpleDataResultJson.getExternalRepositoryName());
					// The repository type is stored by its enum name.
					values.put("repository_type", listExternalRepositorySimpleDataResultJson.getExternalRepositoryType().name());
					values.put("is_inbound", listExternalRepositorySimpleDataResultJson.getIsInbound());
					wdDb.insert("external_repository_data", null, values);
				}
			}
		} catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
		}

		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();

	}

	/**
	 * Converts each simple repository item into a ListExternalConnectorsResultJson, copying type,
	 * uuid and name. It then replaces the response's items with the converted list, so the
	 * caller's json object is changed, and delegates to updateListExternalConnectors.
	 */
	public void updateListExternalRepositoriesSimpleData(ItemListJson json, Object[] methodArgs) {
		List<BaseJson> listExternalConnectors = new ArrayList<BaseJson>();
		if ((json != null) && (json.getItems() != null)) {
			for (BaseJson baseJson : json.getItems()) {
				ListExternalRepositorySimpleDataResultJson baseJson2 = (ListExternalRepositorySimpleDataResultJson) baseJson;
				ListExternalConnectorsResultJson externalConnectorsResultJson = new ListExternalConnectorsResultJson();
				externalConnectorsResultJson.setExternalRepositoryType(baseJson2.getExternalRepositoryType());
				externalConnectorsResultJson.setExternalRepositoryUuid(baseJson2.getExternalRepositoryUuid());
				externalConnectorsResultJson.setExternalRepositoryName(baseJson2.getExternalRepositoryName());
				listExternalConnectors.add(externalConnectorsResultJson);
			}
			json.setItems(listExternalConnectors);
			updateListExternalConnectors(json, methodArgs);
		}
	}

	/**
	 * A created folder with no room takes the room guid from the CreateFolderJson request. For a
	 * CMIS workspace that guid is first mapped to the workspace's CMIS guid.
	 */
	public void updateCreateFoldersInFolder(FolderJson folderJson, Object[] methodArgs) {
		if (folderJson.getRoom() == null) {
			final String workspaceGuid = (((CreateFolderJson) ((Object[]) methodArgs[0])[0]).getRoomGuid());
			folderJson.setRoom(ValnoroSdkCmis.isWorkspaceCmis(workspaceGuid) ? ValnoroSdkCmis.getWorkspaceCmisGuid(workspaceGuid) : workspaceGuid);
		}
		insertFolder(folderJson, false, true, null);
	}

	/**
	 * A folder with no room takes the room guid from the GetFolderInfoJson request.
	 */
	public void updateGetFolderInfo(FolderJson folderJson, Object[] methodArgs) {
		if (folderJson.getRoom() == null) {
			folderJson.setRoom(((GetFolderInfoJson) ((Object[]) methodArgs[0])[0]).getRoomGuid());
		}
		insertFolder(folderJson, false, true, null);
	}

	/**
	 * Inserts a newly created room directly, with no existence check, and stamps last_synced and
	 * last_accessed with the current time. The room must carry a creation date.
	 */
	public void updateCreateRoom(RoomJson roomJson, Object[] methodArgs) {
		ContentValues values = new ContentValues();
		values.put("id", roomJson.getId());
		values.put("name", roomJson.getName());
		values.put("last_synced", System.currentTimeMillis());
		values.put("json", ValnoroSDKUtils.zip(roomJson.writeJson()));
		values.put("creation_date", roomJson.getCreationDate().getTime());
		values.put("last_accessed", System.currentTimeMillis());
		wdDb.beginTransaction();
		wdDb.insert("workspace", null, values);
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * An edit rewrites only the name and the stored json; pins, favorites and sync times stay
	 * untouched.
	 */
	public void updateEditRoom(RoomJson roomJson, Object[] methodArgs) {
		ContentValues values = new ContentValues();
		values.put("name", roomJson.getName());
		values.put("json", ValnoroSDKUtils.zip(roomJson.writeJson()));
		wdDb.beginTransaction();
		wdDb.update("workspace", values, "id = ?", new String[] { roomJson.getId() });
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}
	
	/**
	 * Makes the file favorites match the fresh list. First, marked_favorite is cleared on every
	 * file whose uuid is not in the list, or on all files when the list is null or empty. Then
	 * each listed document is rewritten, which sets marked_favorite again from its starred state.
	 * No transaction is opened here.
	 */
	public void updateListFavoriteDocuments(PagingItemListJson json, Object[] methodArgs) {
		ContentValues values = new ContentValues();
		values.putNull("marked_favorite");
		if(json != null && json.getItems()!=null && json.getItems().size() > 0){
			Set<String> guidsOfFileNotRemove = new HashSet<String>();
			for (BaseJson bJson : json.getItems()) {
				final DocumentJson djson = (DocumentJson) bJson;
				// A transient document in a CMIS workspace is stored under a guid derived from its
				// path. That derived guid is the one that must be kept.
				if (ValnoroSdkCmis.isWorkspaceCmis(djson.getRoom()) && (bJson instanceof TransientDocumentJson)) {
					TransientDocumentJson tdjson = (TransientDocumentJson) bJson;
					final String transientGuid = ValnoroSdkCmis.getTransientGuid(tdjson.getPath(), ValnoroSdkCmis.getWorkspaceCmisGuid(tdjson.getRoom()));
					guidsOfFileNotRemove.add(transientGuid);
				} else guidsOfFileNotRemove.add(djson.getGuid());
			}
			wdDb.update("file", values, "marked_favorite is not null AND uuid not in "+ValnoroSDKUtils.separateByCommaForSQL(guidsOfFileNotRemove), null);
		} else wdDb.update("file", values, "marked_favorite is not null", null);
		if (json != null && json.getItems()!=null) {
			for (BaseJson bJson : json.getItems()) {
				final DocumentJson djson = (DocumentJson) bJson;
				updateGetDocumentInfoNoTransaction(djson, null);
			}
		}
	}
	
	public void updateListFavoriteDocuments2Calls(PagingItemListJson json, Object[] methodArgs) {
		updateListFavoriteDocuments(json, methodArgs);
	}
	
	public void updateListRoomsByType(ItemListJson json, Object[] methodArgs) {
		updateListRooms(json, methodArgs);
	}
	
	/**
	 * methodArgs[0][0] is the ListDocumentCommentsJson naming the document. Its cached comment
	 * uuids are loaded, each fresh comment and reply is upserted and its uuid dropped from the
	 * set, and the leftovers are deleted.
	 */
	public void updateListComments(ItemListJson json, Object[] methodArgs) {
		String documentUuid = ((ListDocumentCommentsJson) ((Object[]) methodArgs[0])[0]).getDocumentUuid();
		Set<String> commentToRemove = new HashSet<String>();
		Cursor c = wdDb.rawQuery("select comment_uuid from document_comments where document_uuid = ?", new String[] { documentUuid });

		c.moveToFirst();
		while (!c.isAfterLast()) {
			commentToRemove.add(c.getString(0));
			c.moveToNext();
		}
		c.close();
		wdDb.beginTransaction();
		if (json.getItems() != null) {
			for (BaseJson baseJson : json.getItems()) {
				DocumentCommentJson comment = (DocumentCommentJson) baseJson;
				comment.setDocumentUuid(documentUuid);
				updateComment(comment, commentToRemove);
			}
		}
		if (commentToRemove.size() > 0) {
			wdDb.delete("document_comments", "comment_uuid in " + ValnoroSDKUtils.separateByCommaForSQL(commentToRemove), null);
		}
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

	/**
	 * Upserts one comment and then its replies recursively. Each reply inherits the document uuid.
	 * A uuid found in the cached set is updated and removed from the set; any other uuid is
	 * inserted.
	 */
	private void updateComment(DocumentCommentJson comment, Set<String> commentToRemove) {
		ContentValues values = new ContentValues();
		values.put("comment_uuid", comment.getCommentUuid());
		values.put("data", comment.getData());
		values.put("document_uuid", comment.getDocumentUuid());
		values.put("room_id", comment.getRoomId());
		values.put("is_read", comment.getIsRead());
		values.put("parent_comment_uuid", comment.getParentCommentUuid());
		values.put("creating_user_address", comment.getCreatingUserAddress());
		values.put("json", ValnoroSDKUtils.zip(comment.writeJson()));
		if (commentToRemove.contains(comment.getCommentUuid())) {
			wdDb.update("document_comments", values, "comment_uuid = ?", new String[] { comment.getCommentUuid() });
			commentToRemove.remove(comment.getCommentUuid());
		} else {
			wdDb.insert("document_comments", null, values);
		}
		if (comment.getReplyCommentsList() != null) {
			for (DocumentCommentJson subComment : comment.getReplyCommentsList()) {
				subComment.setDocumentUuid(comment.getDocumentUuid());
				updateComment(subComment, commentToRemove);
			}
		}
	}

	/**
	 * The raw response JSON is stored as text in the permissions_templates column of every
	 * user_data row.
	 */
	public void updateListPermissionTemplates(ItemListJson responseJson, Object[] arguments) {
        String permissionTemplates = responseJson.getJson();
        ContentValues permissionsTemplatesValues= new ContentValues();
        permissionsTemplatesValues.put("permissions_templates", permissionTemplates);
        wdDb.beginTransaction();
        wdDb.update("user_data", permissionsTemplatesValues, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Stores 1 when Active Directory is configured and -1 when it is not.
     */
    public void updateIsActiveDirectorySettingsEnabled(IsActiveDirectoryConfiguredResultJson responseJson, Object[] arguments) throws ValnoroSDKException {
	    ContentValues isActiveDirectory = new ContentValues();
	    if (responseJson.isConfigured()) {
            isActiveDirectory.put("is_active_directory", 1);
        } else {
            isActiveDirectory.put("is_active_directory", -1);
        }
        wdDb.beginTransaction();
        wdDb.update("user_data", isActiveDirectory, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * The raw JSON is stored on the workspace whose id comes from the ListRoomEntitiesJson
     * request. Empty JSON is only logged and is still written.
     */
    public void updateEntityPagedList(PagingItemListJson listJson, Object[] arguments) throws ValnoroSDKException {
	    String json = listJson.getJson();
	    if (TextUtils.isEmpty(json)) {
            WDLog.getLog().debug(ValnoRoCacheUpdater.class, "   updateEntityPagedList --- empty json");
        }
	    Integer workspaceId = ((ListRoomEntitiesJson)(((Object[])arguments[0]))[0]).getRoomId();
        ContentValues entitiesJson= new ContentValues();
        entitiesJson.put("permissions_entities", json);
        wdDb.beginTransaction();
        wdDb.update("workspace", entitiesJson, "id = ?", new String[] { workspaceId.toString() });
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }


    public void updateListPermissionDetails(PermissionDetailsJson responseJson, Object[] arguments) throws ValnoroSDKException {
        String aggregatedPermissions = responseJson.getJson();

        String guid = null;
        // Only the first guid of the request is used; the aggregated permissions are written to
        // that one file row.
        for (String tempGuid: ((ListPermissionDetailsJson)(((Object[])arguments[0]))[0]).getDocumentGuids()) {
            guid = tempGuid;
            break;
        }
        ContentValues aggregatedPermissionsJson= new ContentValues();
        aggregatedPermissionsJson.put("aggregated_permissions_entities", aggregatedPermissions);
        wdDb.beginTransaction();
        wdDb.update("file", aggregatedPermissionsJson, "uuid = ?", new String[] { guid });
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

	/**
	 * Only the first folder entry of the request is used. In a CMIS workspace, a path other than
	 * "/" gives a folder id through Util.getIntegerFromString of "<cmis guid>:<path>". Elsewhere
	 * the entry's own folder id is used. When no folder id results, for example for the "/" path,
	 * the permissions go to the workspace row instead.
	 */
	public void updateListFolderPermissionsBulk(PermissionDetailsJson responseJson, Object[] arguments) throws ValnoroSDKException {
		String aggregatedPermissions = responseJson.getJson();
		ListBulkFolderPermissionsJson requestListJson = ((ListBulkFolderPermissionsJson) ((Object[]) arguments[0])[0]);

		Integer folderId = null;
		for (PathOrFolderIdJson tempGuid : requestListJson.getFolderPathsOrIds()) {
			if (ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(requestListJson.getRoomId()))) {
				String path = tempGuid.getPath();
				if (!("/".equals(path))) {
					folderId = Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(requestListJson.getRoomId().toString()) + ":" + path);
				}
			} else {
				folderId = tempGuid.getFolderId();
			}
			break;
		}
		ContentValues aggregatedPermissionsJson = new ContentValues();
		aggregatedPermissionsJson.put("aggregated_permissions_entities", aggregatedPermissions);
		wdDb.beginTransaction();
		if (folderId == null) {
			wdDb.update("workspace", aggregatedPermissionsJson, "id = ?", new String[]{requestListJson.getRoomId().toString()});
		} else {
			wdDb.update("folder", aggregatedPermissionsJson, "id = ?", new String[]{folderId.toString()});
		}
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}

    public void updateListDocumentsPermissionRequests(ItemListJson responseJson, Object[] arguments) throws ValnoroSDKException {
        if (responseJson == null) {
            return;
        }
        String listItems = responseJson.getJson();
        if (listItems == null) {
            return;
        }
        // methodArgs[0][1] and [2] are flags. If [2] is true, the iManage column is chosen.
        // Otherwise, [1] being true chooses the transient column, and neither being true chooses
        // the plain column.
        boolean isTransient = ((Object[])arguments[0])[1].equals(true);
		String columnName =  (((Object[])arguments[0])[2]).equals(true) ? "aggregated_permission_requests_imanage" :
				isTransient ? "aggregated_permission_requests_transient" : "aggregated_permission_requests";
        ContentValues permissionRequestsJson= new ContentValues();
        permissionRequestsJson.put(columnName, listItems);
        wdDb.beginTransaction();
        wdDb.update("user_data", permissionRequestsJson, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListFolderPermissionRequests(ItemListJson responseJson, Object[] arguments) throws ValnoroSDKException {
        if (responseJson == null) {
            return;
        }
        String listItems = responseJson.getJson();
        if (listItems == null) {
            return;
        }
        // Same flag rule as for documents, applied to the folder variants of the columns.
        boolean isTransient = ((Object[])arguments[0])[1].equals(true);
		String columnName = (((Object[])arguments[0])[2]).equals(true) ? "aggregated_permission_requests_imanage_folders" :
				isTransient ? "aggregated_permission_requests_transient_folders" : "aggregated_permission_requests_folders";
        ContentValues permissionRequestsJson= new ContentValues();
        permissionRequestsJson.put(columnName, listItems);
        wdDb.beginTransaction();
        wdDb.update("user_data", permissionRequestsJson, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }
    
    public void updateListDocumentsReadConfirmedUnreadReturnSyncedFromWeb(PagingItemListJson json, Object[] methodArgs) throws ValnoroSDKException {
		updateListDocumentsReadConfirmedUnread(json, methodArgs);
	}
    
    /**
     * methodArgs[0] holds {ReadConfirmationUnreadJson, owner email}. Fresh documents without an
     * external repository type are skipped and stay in the removal set. The others are upserted
     * with the usual container-type rule.
     */
    public void updateListDocumentsReadConfirmedUnread(PagingItemListJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}
		ReadConfirmationUnreadJson rcUnreadJson = (ReadConfirmationUnreadJson) ((Object[]) methodArgs[0])[0];
	    String ownerEmail = (String) ((Object[]) methodArgs[0])[1];
    	PagingItemListJson oldListDocumenets = null;
		try {
			oldListDocumenets = cacheApiClient.listDocumentsReadConfirmedUnread(rcUnreadJson, ownerEmail);
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
		}
		wdDb.beginTransaction();
		Set<String> guidsToRemove = new HashSet<String>();
		if ((oldListDocumenets != null) && (oldListDocumenets.getItems() != null)) {
			for (BaseJson bJson : oldListDocumenets.getItems()) {
				guidsToRemove.add(((DocumentJson) bJson).getGuid());
			}
		}
    	if (json.getItems() != null) {
			for (BaseJson bJson : json.getItems()) {
				final DocumentJson djson = (DocumentJson) bJson;
				if (!ValnoroSDKUtils.hasExtRepoType(djson))
					continue;
				final String containerType;
				if (((djson.getRoom() != null) && !djson.getRoom().equals("0"))) {
					containerType = "WORKSPACE";
				} else {
					containerType = (djson.getAccessLevel() == DocumentAccessLevel.FULL) ? "SENT_ITEMS"
							: "INBOX";
				}
				insertFile(djson, true, containerType, djson.getFolderId());
				guidsToRemove.remove(djson.getGuid());
			}
		}
	  
		// Of the cached documents missing from the fresh list, only those whose cache status is
		// NOT_EXIST are deleted. Documents with cached content keep their rows.
		Set<String> guidsToRemove2 = new HashSet<String>();
		if (!guidsToRemove.isEmpty()) {
			// guidsToRemove is filled only from oldListDocumenets, so the old list is non-null
			// whenever this loop runs.
			for(BaseJson bDoc : oldListDocumenets.getItems()) {
				DocumentJson doc = (DocumentJson) bDoc;
				if(guidsToRemove.contains(doc.getGuid())) {
					if (doc.getCacheStatus() == CacheDocumentStatus.NOT_EXIST) {
						guidsToRemove2.add(doc.getGuid());
					}
				}
			}
			if (!guidsToRemove2.isEmpty()) {
				String jsonStrings = ValnoroSDKUtils.separateByCommaForSQL(guidsToRemove2);
				wdDb.delete("file", "uuid in " + jsonStrings, null);
			}
		}
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
	}
    
    /**
     * Makes favorites across files, folders and workspaces match the fresh list. Cached favorites
     * are sorted by type; any item that is neither a document nor a folder is treated as a
     * workspace. Fresh items are rewritten through their writers and removed from these lists.
     * Whatever remains has marked_favorite cleared instead of being deleted.
     */
    public void updateGetAllFavorites(PagingItemListJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}
		ListAllFavoriteItemsJson requestJson = (ListAllFavoriteItemsJson) ((Object[]) methodArgs[0])[0];
	    PagingItemListJson oldFavorites = null;
	    try {
	    	oldFavorites = cacheApiClient.getAllFavorites(requestJson);
	    } catch (ValnoroSDKException e) {
				WDLog.getLog().printStackTrace(e);
	    }
	    List<String> docsToRemove = new ArrayList<String>();
	    List<String> foldersToRemove = new ArrayList<String>();
	    List<String> workspacesToRemove = new ArrayList<String>();
	    // Cached favorites without an external repository type are left alone and never
	    // un-flagged.
	    for (BaseJson bJson : oldFavorites.getItems()) {
	    	if (!ValnoroSDKUtils.hasExtRepoType(bJson))
					continue;
		if (bJson instanceof DocumentJson) {
		    if (!ValnoroSDKUtils.hasExtRepoType(bJson))
					continue;
		    docsToRemove.add(((DocumentJson) bJson).getGuid());
		} else if (bJson instanceof FolderJson) {
		    // Folder ids are kept as strings so that they can be joined into the SQL IN list.
		    foldersToRemove.add(String.valueOf(((FolderJson) bJson).getId()));
		} else {
		    workspacesToRemove.add(((WorkspaceInfoJson) bJson).getId());
		}
	    }
	    if (json.getItems() != null) {
		for (BaseJson bJson : json.getItems()) {
		    if (bJson instanceof DocumentJson) {
				final DocumentJson djson = (DocumentJson) bJson;
				docsToRemove.remove(djson.getGuid());
				updateGetDocumentInfo(djson, null);
		    } else if (bJson instanceof FolderJson) {
				FolderJson fjson = (FolderJson) bJson;
				foldersToRemove.remove(String.valueOf(fjson.getId()));
				insertFolder(fjson, false, true, null);
		    } else {
				final WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) bJson;
				workspacesToRemove.remove(workspaceInfoJson.getId());
		  		updateGetWorkspaceInfo(workspaceInfoJson, null);
		    }
		}
	    }
	    ContentValues values = new ContentValues();
	    values.putNull("marked_favorite");
	    if (docsToRemove.size() > 0) { 
	    	wdDb.update("file", values, "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(docsToRemove), null);
	  }
	    if (foldersToRemove.size() > 0) { 
	    	wdDb.update("folder", values, "id in " + ValnoroSDKUtils.separateByCommaForSQL(foldersToRemove), null);
	  }
	    if (workspacesToRemove.size() > 0) { 
	    	wdDb.update("workspace", values, "id in " + ValnoroSDKUtils.separateByCommaForSQL(workspacesToRemove), null);
	  }
	}
    
    /**
     * Upserts every search hit through the writer for its type. Nothing is compared or removed,
     * because a search result is not a full listing.
     */
    public void updateSearchAutocomplete(PagingItemListJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}
		List<? extends BaseJson> items = json.getItems();
		if (items == null) { 
			return;
		}
		for (BaseJson bJson : items) {
		    if (bJson instanceof DocumentJson) {
				final DocumentJson djson = (DocumentJson) bJson;
				updateGetDocumentInfo(djson, null);
		    } else if (bJson instanceof FolderJson) {
				FolderJson fjson = (FolderJson) bJson;
				insertFolder(fjson, false, true, null);
		    } else {
				final WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) bJson;
		  		updateGetWorkspaceInfo(workspaceInfoJson, null);
		    }
		}
    }
    
    /**
     * Same per-type upsert as autocomplete; any item that is neither a document nor a folder is
     * cast to a workspace.
     */
    public void updateSearchAdvanced(PagingItemListJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}
		for (BaseJson bJson : json.getItems()) {
		    if (bJson instanceof DocumentJson) {
				final DocumentJson djson = (DocumentJson) bJson;
				updateGetDocumentInfo(djson, null);
		    } else if (bJson instanceof FolderJson) {
				FolderJson fjson = (FolderJson) bJson;
				insertFolder(fjson, false, true, null);
		    } else {
				final WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) bJson;
				updateGetWorkspaceInfo(workspaceInfoJson, null);
		    }
		}
    }
    
    public void updateListAllEmbeddedNotificationsList(PagingItemListJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}	
		// methodArgs[0][0] is the notification request. Its paging decides below whether stale
		// rows may be deleted.
		ListAllNotificationsJson listAllEmbeddedNotificationJson = (ListAllNotificationsJson) ((Object[]) methodArgs[0])[0];
		internalUpdateListAllEmbeddedNotificationsList(json.getItems(), listAllEmbeddedNotificationJson, false);
    }
    
    /**
     * Synchronized so that two syncs cannot interleave their cache reads with their writes. Two
     * cached lists are read. The first uses the request's own filter, and notifications in it that
     * the fresh list omits are deleted. The second is read after the filter is set to "ALL", which
     * also leaves the request with that filter, and it tells whether a notification row already
     * exists. Fresh notifications are updated when they already exist and inserted otherwise.
     * Exceptions are logged and rethrown, and the transaction is ended in finally.
     */
    private synchronized void internalUpdateListAllEmbeddedNotificationsList(List<? extends BaseJson> notificationsItems, ListAllNotificationsJson listAllEmbeddedNotificationJson, boolean defaultOnly) {
	ItemListJson oldList = null;
	try {
		oldList = cacheApiClient.listAllEmbeddedNotificationsList(listAllEmbeddedNotificationJson);
	} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
	}
		ItemListJson oldList2 = null;
		try {
			listAllEmbeddedNotificationJson.setFilter("ALL");
			oldList2 = cacheApiClient.listAllEmbeddedNotificationsList(listAllEmbeddedNotificationJson);
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
	}
	try {
	wdDb.beginTransaction();
	Set<String> guidsToLeave = new HashSet<String>();
	if ((oldList != null) && (oldList.getItems() != null)) {
	    for (BaseJson bJson : oldList.getItems()) {
		guidsToLeave.add(((EmbeddedNotificationJson) bJson).getNotificationUuid());
	    }
	}
		Set<String> guidsToRemove = new HashSet<String>();
		if ((oldList2 != null) && (oldList2.getItems() != null)) {
			for (BaseJson bJson : oldList2.getItems()) {
				guidsToRemove.add(((EmbeddedNotificationJson) bJson).getNotificationUuid());
			}
		}
	if (notificationsItems != null) {
	    for (BaseJson bJson : notificationsItems) {
		EmbeddedNotificationJson djson = (EmbeddedNotificationJson) bJson;
		ContentValues values = new ContentValues();
		values.put("notification_uuid", djson.getNotificationUuid());
		// Dates are stored as epoch milliseconds, or null when absent.
		values.put("action_date", djson.getActionDate() == null ? null : djson.getActionDate().getTime());
		values.put("date_read", djson.getReadDate() == null ? null : djson.getReadDate().getTime());
		values.put("action_title", djson.getActionTitle());
		values.put("action_type", djson.getActionType());
				BaseJson itemJson = djson.getItemJson();
				if(itemJson!=null) {
					// The item's json and its map's "name" are stored only when zipping succeeded.
					byte[] zippedJson = ValnoroSDKUtils.zip(itemJson.writeJson());
					if(zippedJson!=null) {
						values.put("item_json", zippedJson);
						if(itemJson.getMap()!=null && itemJson.getMap().get("name")!=null) {
							values.put("name", itemJson.getMap().get("name").toString());
						}
					}
				} else if(defaultOnly && listAllEmbeddedNotificationJson.getPaginationJson().getPageNumber() == 0){
					values.remove("item_json");
					values.remove("name");
				}
		values.put("json", ValnoroSDKUtils.zip(djson.writeJson()));
		// Existing rows, from the "ALL" view, are updated and kept; unknown notification uuids are
		// inserted.
		if (guidsToRemove.contains(djson.getNotificationUuid())) {
		    try {
			wdDb.update("embedded_notifications", values, "notification_uuid = ?", new String[] { djson.getNotificationUuid() });
		    } catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
			throw ex;
		    }
		    guidsToLeave.remove(djson.getNotificationUuid());
		} else {
		    try {
			wdDb.insert("embedded_notifications", null, values);
		    } catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
			throw ex;
		    }
		}
	    }
	}
	// Deletion happens only on page 0, so later pages just add or update rows. If page 0 returns A
	// and B while the cached view held A and C, C is deleted.
	if (!guidsToLeave.isEmpty() && listAllEmbeddedNotificationJson.getPaginationJson().getPageNumber() == 0) {
	    wdDb.delete("embedded_notifications", "notification_uuid in " + ValnoroSDKUtils.separateByCommaForSQL(guidsToLeave), null);
	}
	wdDb.setTransactionSuccessful();
	} catch(Exception ex) {
			WDLog.getLog().printStackTrace(ex);
		throw ex;
	} finally {
	wdDb.endTransaction();
	}
    }
    
    /**
     * Each flag is stored as 1 when true and 2 when false, in every row of the settings table. All
     * six getters must return non-null values.
     */
    public void updateGetUserDeviceNotificationSettingsList(UserDeviceNotificationTypeSettingsJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("pending_permission_request", json.getPendingPermissionRequest().booleanValue() ? 1 : 2);
		values.put("edit_file", json.getEditFile().booleanValue() ? 1 : 2);
		values.put("shared_file", json.getSharedFile().booleanValue() ? 1 : 2);
		values.put("comment_replied", json.getCommentReplied().booleanValue() ? 1 : 2);
		values.put("comment_mentioned", json.getCommentMentioned().booleanValue() ? 1 : 2);
		values.put("other_notifications", json.getOtherNotifications().booleanValue() ? 1 : 2);
		wdDb.beginTransaction();
		wdDb.update("embedded_notifications_settings", values, null, null);
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
    }
    
    /**
     * Stores recently active documents. A non-transient entry uses its DocumentJson. A transient
     * entry is skipped unless both its transient and its iManage documents pass hasExtRepoType.
     * With an error code, it is also skipped unless that code is TRANSIENT_WORKSPACE_INVALID_PATH
     * rather than NO_PERMISSION_FOR_RECIPIENT and there is no iManage document. A kept transient
     * entry prefers the transient document and falls back to the iManage one.
     */
    public void updateListRecentDocuments(LastDocsWithActivityJson listDocumentsJson, Object[] methodArgs) throws ValnoroSDKException {
    	if (listDocumentsJson == null) {
			return;
		}
		List<LastDocWithActivityJson> listItems = listDocumentsJson.getItems();
		if (listItems == null) {
			return;
		}
	
		for (LastDocWithActivityJson djson : listItems) {			
			DocumentJson zdocumentJson = null;
			boolean isTransient = Boolean.TRUE.equals(djson.getTransient());
			if(isTransient) {
				Integer errorCode = djson.getTransientErrorCode();
				boolean isRealTransient = true;
				if (!ValnoroSDKUtils.hasExtRepoType(djson.getTransientDocumentJson()) || !ValnoroSDKUtils.hasExtRepoType(djson.getImanageDocumentJson()))
				 	continue;
				if (errorCode != null) {
					isRealTransient = (errorCode != ErrorCodes.NO_PERMISSION_FOR_RECIPIENT && errorCode == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH) && ((djson.getImanageDocumentJson() == null));
				}
				if (isRealTransient) {
					zdocumentJson = djson.getTransientDocumentJson();
					if (zdocumentJson == null) {
						zdocumentJson = djson.getImanageDocumentJson();
					}
				} else {
					continue;
				}
			} else {
				zdocumentJson = djson.getDocumentJson();
			}
			if (zdocumentJson == null) {
				continue;
			}
			Date lastActionDate = djson.getLastActionDate();
			String actionType = djson.getActionType();
			
			// A transient document whose room is not a known workspace takes the "workspaceUuid"
			// from its map, when that value is present.
			if(isTransient) {
				final String roomGuid = zdocumentJson.getRoom();
				if (roomGuid != null) {
					final WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(roomGuid);
					if (workspaceInfoJson == null) {
						Map map = zdocumentJson.getMap();
						if (map != null) {
							final String workspaceUuid = (String) map.get("workspaceUuid");
							if (!TextUtils.isEmpty(workspaceUuid)) {
								zdocumentJson.setRoom(workspaceUuid);
							}
						}
					}
				}
			}

			// Passes {action date, transient flag, action type}, which
			// updateGetDocumentInfoNoTransaction stores as last_accessed and last_action_type and
			// uses for guid derivation.
			updateGetDocumentInfo(zdocumentJson, new Object[] { lastActionDate, isTransient, actionType });
		}
	
    }
    
    public void updateListDefaultWorkspacePermissions(DefaultWorkspacePermissionsJson json, Object[] methodArgs) throws ValnoroSDKException {
    	ContentValues values = new ContentValues();
		values.put("default_workspace_permissions", json.getJson());
		wdDb.beginTransaction();
		wdDb.update("user_data", values, null, null);
		wdDb.setTransactionSuccessful();
		wdDb.endTransaction();
    }
    
    public void updateListRecentSharedWithMe(SharedWithMeListResponseJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}
   
	    RecentSharedWithMeJson requestSharedWithMeJson = (RecentSharedWithMeJson) ((Object[]) methodArgs[0])[0];
	    // Recent items are synced as page 0 of size 99999, so stale shared-with-me notifications
	    // are deleted.
	    internalUpdateListSharedWithMe(json.getItems(), requestSharedWithMeJson.getOrderAscending(), 0, 99999, "ALL");
    }
    
	/**
	 * Stores each usable shared item through the writer for its type. It then attaches the item to
	 * its notification and syncs those notifications under the HOME_PAGE_SHARED_WITH_ME filter
	 * with the given order and paging. An entry is used only when its item has an external
	 * repository type and it has either no error code or the invalid-path code. The cached and
	 * transient subtypes are tested before the general DocumentJson, FolderJson and
	 * WorkspaceInfoJson branches, so they take their own paths.
	 */
	private void internalUpdateListSharedWithMe(List<SharedWithMeResponseJson> json, Boolean orderAscending, Integer pageNumber, Integer pageSize, String filter) {
		List<BaseJson> oldNotificationList = new ArrayList<BaseJson>();
		if(json != null) {
			for (SharedWithMeResponseJson djson : json) {
				Integer errorCode = djson.getTransientErrorCode();
				boolean isRealTransient = true;
				if (!ValnoroSDKUtils.hasExtRepoType(djson.getItemJson()))
					continue;
				if (errorCode != null) {
					isRealTransient = (errorCode != ErrorCodes.NO_PERMISSION_FOR_RECIPIENT && errorCode == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH);
				}
				if (isRealTransient) {
					EmbeddedNotificationJson embeddedNotification = djson.getEmbeddedNotificationJson();
					BaseJson itemJson = djson.getItemJson();
					if (itemJson instanceof IManageDocumentJsonCached) {
						DocumentJson newDocumentJson = IManageUtil.convertIManageDocumentJsonToDocumentJson((IManageDocumentJsonCached) itemJson);
						// {null, TRUE}: no last_accessed is written, and the document is treated
						// as transient, so a missing guid is derived from its path.
						updateGetDocumentInfo(newDocumentJson, new Object[] { null, Boolean.TRUE });
					} else if (itemJson instanceof TransientDocumentJsonCached) {
						// Transient documents may arrive without a name. The name is filled from
						// the path before the document is stored.
						DocumentJson route = fixFilenameIfRequired((DocumentJson) itemJson);
						updateGetDocumentInfo(route, new Object[]{null, Boolean.TRUE});
					} else if (itemJson instanceof TransientFolderJsonCached) {
						insertFolder((FolderJson) itemJson, false, true, null);
					} else if (itemJson instanceof TransientWorkspaceJson) {
						updateGetWorkspaceInfo((WorkspaceInfoJson) itemJson, null);
					} else if (itemJson instanceof DocumentJson) {
						updateGetDocumentInfo((DocumentJson) itemJson, new Object[] { null, Boolean.FALSE});
					} else if (itemJson instanceof FolderJson) {
						insertFolder((FolderJson) itemJson, false, true, null);
					} else if (itemJson instanceof WorkspaceInfoJson) {
						WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) itemJson;
						// A workspace without an id is not written to the table, but its
						// notification is still collected.
						if (workspaceInfoJson.getId() != null) {
							updateGetWorkspaceInfo(workspaceInfoJson, null);
						}
					}
					embeddedNotification.setItemJson(itemJson);
					oldNotificationList.add(embeddedNotification);
				}
			}
		}
		ListAllNotificationsJson folderInfoJson = new ListAllNotificationsJson();
		if (orderAscending != null) {
			folderInfoJson.setOrderAscending(orderAscending);
		}
		folderInfoJson.setFilter("HOME_PAGE_SHARED_WITH_ME");
		PaginationJson pj = new PaginationJson();
		pj.setPageNumber(pageNumber);
		pj.setPageSize(pageSize);
		folderInfoJson.setPaginationJson(pj);
		// defaultOnly is true for this notification sync.
		internalUpdateListAllEmbeddedNotificationsList(oldNotificationList, folderInfoJson, true);
	}

    /**
     * Fills a missing "filename" and/or "name" in the document's map from the last segment of its
     * path. This happens only when the path has two different slashes: "/Folder/x.docx" gives
     * "x.docx", while "/x.docx" changes nothing. The same object is returned after it has been
     * changed.
     */
    public static DocumentJson fixFilenameIfRequired(DocumentJson newDocumentJson) {
		Object filenameValue = newDocumentJson.getMap().get("filename");
		Object nameValue = newDocumentJson.getMap().get("name");
		String docFileName = null;
		if (filenameValue == null || nameValue == null) {
			String path = (String) newDocumentJson.getMap().get("path");
			if ((path != null) && (path.indexOf("/") >= 0) && (path.indexOf("/") != path.lastIndexOf("/"))) {
				String fileName = null;
				if (path != null) {
					fileName = path.substring(path.lastIndexOf("/") + 1);
				}
				if (fileName != null) {
					docFileName = fileName;
				}
			}
		}
		if (docFileName != null) {
			if (filenameValue == null) {
				newDocumentJson.setFilename(docFileName);
			}
			if (nameValue == null) {
				newDocumentJson.setName(docFileName);
			}
		}
		return newDocumentJson;
	}
    
    public void updateListSharedWithMe(SharedWithMeListResponseJson json, Object[] methodArgs) throws ValnoroSDKException {
    	if (json == null) {
			return;
		}
		String listItems = json.getJson();
		if (listItems == null) {
			return;
		}
		List<SharedWithMeResponseJson> json2 = json.getItems();
		if (json2 == null) {
			return;
		}
		int sharedWithMeJsonsSize = json2.size();
		if (sharedWithMeJsonsSize == 0) {
			return;
		}
		// A response whose total is smaller than its own item count is ignored.
		if (json.getTotal() < sharedWithMeJsonsSize) {
			return;
		}
	
	    SharedWithMeJson requestSharedWithMeJson = (SharedWithMeJson) ((Object[]) methodArgs[0])[0];
	    Boolean orderAscending = requestSharedWithMeJson.getOrderAscending();
	    PaginationJson pagingJson = requestSharedWithMeJson.getPaginationJson();
	    // Uses the request's order and paging, so stale notifications are deleted only when page 0
	    // is synced.
	    internalUpdateListSharedWithMe(json2, orderAscending, pagingJson.getPageNumber(), pagingJson.getPageSize(), "ALL");
    }

	/**
	 * A non-empty result is handled like any workspace listing. An empty result for a request that
	 * names an external repository deletes every workspace with that connector_uuid and marks the
	 * repository as clicked. An empty result for any other request changes nothing.
	 */
	public void updateListMatters(ItemListJson json, Object[] methodArgs) throws ValnoroSDKException {
		if((json.getItems() != null) &&  (json.getItems().size() > 0)){
			updateListRooms(json, methodArgs);
		} else {
			try {
				Object methodArgument = ((Object[]) methodArgs[0])[0];
				if (methodArgument instanceof ListRoomsByTypeJson) {
					ListRoomsByTypeJson listRoomsByTypeJson = (ListRoomsByTypeJson) methodArgument;
					if ((listRoomsByTypeJson != null)
							&& (listRoomsByTypeJson.getExternalRepositoryUuid() != null)) {
						wdDb.beginTransaction();

						String externalRepoUuid = listRoomsByTypeJson.getExternalRepositoryUuid();
						wdDb.delete("workspace", "connector_uuid = ?", new String[]{externalRepoUuid});

						ContentValues wasClickedValue = new ContentValues();
						wasClickedValue.put("was_clicked", 1);
						wdDb.update("external_repository_data", wasClickedValue, "uuid = ?", new String[]{externalRepoUuid});
						wdDb.setTransactionSuccessful();
						wdDb.endTransaction();
					}
				}
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
	}
}

/*
 * Keeps a static, process-wide cache of the user's workspaces and external repository connectors,
 * and converts between plain and external document guids. setAllWorkspaces fills the workspace
 * list and a map keyed by both id and uuid. The workspace lookups read only that map, so until it
 * has been called they return null, false or their input. getTransientGuid builds an external guid
 * as path, CMIS_DELIMITER and workspace guid, URL-encoded as UTF-8, and the other guid helpers
 * decode before searching for the delimiter. Nothing here adds connectors; getExternalRepos hands
 * out that map itself.
 */
package com.valnoro.api.sdk.common;

import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValnoroSdkCmis {


	/**
	 * Joins path and workspace guid inside an external guid, e.g. path "/a/b" and workspace "w1"
	 * become "/a/b|Cmis-Room=w1", then "%2Fa%2Fb%7CCmis-Room%3Dw1" after encoding; it is 11
	 * characters long.
	 */
	public static final String CMIS_DELIMITER = "|Cmis-Room=";
	/**
	 * Null until setAllWorkspaces runs, and holds exactly the list passed there.
	 */
	private static List<WorkspaceInfoJson> allWorkspaces; //all user workspaces
	/**
	 * Each workspace sits here twice, under its id and under its uuid, so one get resolves either
	 * form.
	 */
	private static Map<String, WorkspaceInfoJson> workspaceMap = new HashMap<String, WorkspaceInfoJson>();
	/**
	 * Keyed by external repository uuid.
	 */
	private static Map<String, ListExternalConnectorsResultJson> externalRepoNames = new HashMap<String, ListExternalConnectorsResultJson>();


	/**
	 * Returns the cached list itself, so changes made through it affect the cache.
	 */
	public static List<WorkspaceInfoJson> getAllWorkspaces() {
		return allWorkspaces;
	}

	/**
	 * Must run before the workspace lookups below can find anything.
	 */
	public static void setAllWorkspaces(List<WorkspaceInfoJson> allWorkspaces) {
		// The previous list, unless it is passed in again, is emptied in place, so a caller still
		// holding that list sees it become empty.
		if (ValnoroSdkCmis.allWorkspaces != null && ValnoroSdkCmis.allWorkspaces != allWorkspaces) {
			ValnoroSdkCmis.allWorkspaces.clear();
			ValnoroSdkCmis.allWorkspaces = null;
		}
		ValnoroSdkCmis.allWorkspaces = allWorkspaces;
		// The lookup map is emptied first; a non-null list then adds each workspace under both its
		// id and its uuid.
		workspaceMap.clear();
		if (allWorkspaces != null) {
			// If two workspaces share a key (one's id equal to another's uuid), the later one in
			// the list wins.
			for (WorkspaceInfoJson wsInfo : allWorkspaces){
				workspaceMap.put(wsInfo.getId(), wsInfo);
				workspaceMap.put(wsInfo.getUuid(), wsInfo);
			}
		} else {
			workspaceMap.clear();
		}
	}


	/**
	 * Returns null if either argument is null. UTF-8 must be supported by every Java platform, so
	 * the catch does not run in practice and the encoded form is returned.
	 */
	public static String getTransientGuid(String path, String workspaceGuid) {
		if ((path != null && workspaceGuid != null)) {
			String transientGuid =  path + CMIS_DELIMITER + workspaceGuid;
			try {
				 transientGuid = URLEncoder.encode(transientGuid, "utf-8");
			} catch (UnsupportedEncodingException e) {
				WDLog.getLog().printStackTrace(e);
			}
			return transientGuid;
		}
		return null;
	}

	/**
	 * Accepts either an id or a uuid; gives null for an unknown key or before setAllWorkspaces.
	 */
	public static WorkspaceInfoJson getWorkspace(String workspaceGuid) {
		 return workspaceMap.get(workspaceGuid);
	}

	

	/**
	 * Used only for CMIS & CIFS repositories. Checks if workspace is external (not wDox).
	 */
	public static boolean isWorkspaceCmis(String workspaceGuid) {
		// Returns true only for a cached workspace whose external identifier names one of the ten
		// repository kinds tested below; an unknown guid gives false.
		if(workspaceMap == null){
			return false;
		}
		WorkspaceInfoJson wsInfo = workspaceMap.get(workspaceGuid);
		if(wsInfo == null){
			return false;
		}
		System.out.println("***** iden"+ wsInfo.getExternalIdentifier());
		// Enum constants compare by identity, and a null repository value matches none of them.
		return (wsInfo.getExternalIdentifier() != null && 
				(wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CMIS ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CIFS ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_ONE_DRIVE || 
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE_CLOUD ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS_ONLINE ||
						wsInfo.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.DROPBOX));
		
		
	}

	/**
	 * Maps an id or uuid to the uuid for an external workspace and returns the argument otherwise,
	 * e.g. id "17" with uuid "abc" gives "abc" only when isWorkspaceCmis is true.
	 */
	public static String getWorkspaceCmisGuid(String workspaceGuid) {
		if(workspaceMap == null){
			return null;
		}
		WorkspaceInfoJson wsInfo = workspaceMap.get(workspaceGuid);
		if(wsInfo == null){
			return workspaceGuid;
		}
		return isWorkspaceCmis(workspaceGuid) ? wsInfo.getUuid(): workspaceGuid;
	}

	/**
	 * To have the internal GUID from the external GUID
	 * @param workspaceGuid - external GUID
	 */
	public static String getWorkspaceCmisId(String workspaceGuid) {
		// Does the reverse of getWorkspaceCmisGuid: for an external workspace, uuid "abc" of id
		// "17" gives "17". An unknown or non-external guid comes back unchanged.
		if(workspaceMap == null){
			return workspaceGuid;
		}
		WorkspaceInfoJson wsInfo = workspaceMap.get(workspaceGuid);
		if(wsInfo == null){
			return workspaceGuid;
		}
		return isWorkspaceCmis(wsInfo.getId()) ? wsInfo.getId(): workspaceGuid;
	}
	
	/**
	 * The loop matches the two enums by toString, ignoring case. The explicit fallbacks apply only
	 * when it finds nothing, and null or any other value gives null.
	 */
	public static ApiDocumentOrderVDR getOrderVdr(VdrDocumentOrder vdrDocumentOrder){
		if(vdrDocumentOrder != null){
			for(ApiDocumentOrderVDR orderVDR : ApiDocumentOrderVDR.values()){
				if(vdrDocumentOrder.toString().equalsIgnoreCase(orderVDR.toString())){
					return orderVDR;
				}
			}
		}
		if(vdrDocumentOrder == VdrDocumentOrder.DOCUMENT_NAME){
			return ApiDocumentOrderVDR.NAME;
		}else{
			if(vdrDocumentOrder == VdrDocumentOrder.MODIFIED_DATE){
				return ApiDocumentOrderVDR.LAST_UPDATED;
			}
		}
			
		return null;
	}
	//-------------------------------------------------------------------------
	/**
	 * Used only for CMIS & CIFS repositories. Checks if document guid is external (not wDox).
	 */
	
	public static boolean isGuidCmis(String guid){
		// Decodes first because getTransientGuid stores the delimiter percent-encoded, e.g.
		// "%2Fa%7CCmis-Room%3Dw1" decodes to "/a|Cmis-Room=w1" and gives true. URLDecoder throws
		// IllegalArgumentException on a malformed percent sequence, and this method does not catch
		// it.
		if(guid == null){
			return false;
		}
		String decodedGuid;
		try {
			decodedGuid = URLDecoder.decode(guid, "utf-8");
		} catch (UnsupportedEncodingException e) {
			WDLog.getLog().printStackTrace(e);
			return false;
		}
		return(decodedGuid.indexOf(CMIS_DELIMITER) != -1);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Used only for CMIS & CIFS repositories. Removes the workspace info from
	 * document guid and returns only the path.
	 */
	public static String getPathFromGuid(String guid) {
		if(guid == null){
			return guid;
		}
		String path;
		try {
			path = URLDecoder.decode(guid, "utf-8");
		} catch (UnsupportedEncodingException e) {
			WDLog.getLog().printStackTrace(e);
			return guid;
		}
		
		
		// The first occurrence is used, so a path must not itself contain the delimiter.
		int index = path.indexOf(CMIS_DELIMITER); 
		if (index == -1) {
			// Without the delimiter, the original and still encoded guid is returned rather than
			// the decoded text; isDocumentCmis depends on that equality.
			return guid;
		}
		// For example, "%2Fa%2Fb%7CCmis-Room%3Dw1" gives "/a/b".
		return path.substring(0, index);
	}

	/**
	 * Expects a non-null guid built by getTransientGuid, and returns the decoded text after the
	 * first delimiter; "%2Fa%2Fb%7CCmis-Room%3Dw1" gives "w1".
	 */
	public static String getWorkspaceGuidFromDocumentGuid(String docGuid) {
		String path;
		 try {
			path = URLDecoder.decode(docGuid, "utf-8");
		} catch (UnsupportedEncodingException e) {
			WDLog.getLog().printStackTrace(e);
			return docGuid;
		}
		return path.substring(path.indexOf(CMIS_DELIMITER) + CMIS_DELIMITER.length());

	}

	/**
	 * Accepts an id or a uuid and parses the workspace's id, so uuid "abc" of id "17" gives 17. A
	 * non-numeric id makes Integer.parseInt throw NumberFormatException.
	 */
	public static Integer getWorkspaceId(String workspaceGuid) {
		if(workspaceGuid == null){
			return null;
		}
		WorkspaceInfoJson wsInfo = workspaceMap.get(workspaceGuid);
		if(wsInfo == null){
			return null;
		}
		return Integer.parseInt(wsInfo.getId());
	}

	//-------------------------------------------------------------------------
	/**
	 * Used only for CMIS & CIFS repositories 
	 */
	public static String getWorkspaceCmisPath(String workspaceGuid) {
		// Returns the external id of an external workspace, and null for an unknown or
		// non-external one.
		if(workspaceMap == null){
			return null;
		}
		WorkspaceInfoJson wsInfo = workspaceMap.get(workspaceGuid);
		if(wsInfo == null){
			return null;
		}
		return isWorkspaceCmis(wsInfo.getId()) ? wsInfo.getExternalIdentifier().getExternalId() : null;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Used only for CMIS & CIFS repositories. Checks if document is external (not wDox).
	 */
	public static boolean isDocumentCmis(String guid) {
		// getPathFromGuid returns its argument unchanged unless the delimiter is found, so
		// inequality means external: "%2Fa%7CCmis-Room%3Dw1" yields "/a" and true.
		return guid != null && !getPathFromGuid(guid).equals(guid);
		
	}
	
	//-------------------------------------------------------------------------
	public static Map<String, ListExternalConnectorsResultJson> getExternalRepos(){
		// Returns the live map, not a copy; entries put into it become visible to every lookup
		// below.
		return externalRepoNames;
	}

	
	//-------------------------------------------------------------------------
	public static String getExternalRepoName(String externalUuid){
		ListExternalConnectorsResultJson connector = externalRepoNames.get(externalUuid);
		if (connector != null) {
			return connector.getExternalRepositoryName();
		}
		return null;
	}
	
	//-------------------------------------------------------------------------
	public static String getExternalUuid(String repositoryName){
		// Compares names ignoring case. If several connectors match, the last one in HashMap
		// iteration order wins, and that order is not defined. A null repositoryName throws once
		// the map has entries.
		String externalUuid = null;
		if(externalRepoNames != null){
			for(String key : externalRepoNames.keySet()){
				if(repositoryName.equalsIgnoreCase(externalRepoNames.get(key).getExternalRepositoryName())){
					externalUuid = key;
				}
			}
		}
		return externalUuid;
	}
	
	public static ExternalRepositoryType getExternalRepoType(String externalUuid){
		try{
			// An unknown uuid makes get return null, and the resulting exception is caught and
			// turned into null.
			return externalRepoNames.get(externalUuid).getExternalRepositoryType();
		}catch(Exception e){
			return null;
		}
	}
	
	public static ListExternalConnectorsResultJson getExternalRepo(String externalRepositoryUuid){
		try{
			// Returns null when no connector is stored under the uuid.
			return externalRepoNames.get(externalRepositoryUuid);
		}catch(Exception e){
			return null;
		}
	}
	

	

	public static boolean isDropbox(String workspaceGuid) {
		// Accepts an id or a uuid, and tests for DROPBOX alone, unlike the ten-way check in
		// isWorkspaceCmis.
		WorkspaceInfoJson wsInfo = getWorkspace(workspaceGuid);
		return (wsInfo != null && 
				wsInfo.getExternalIdentifier() != null && 
				wsInfo.getExternalIdentifier().getExternalRepository() != null
				&& wsInfo.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.DROPBOX));
	}
	
	
}

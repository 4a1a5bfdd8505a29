/*
 * Holds process-wide session state for the API layer: base path, access token, the workspace list
 * with an id/uuid lookup map, the organization's workspace roles and a scratch map. Instance
 * fields live on one lazily created instance reached through the synchronized getInstance(), while
 * the abilities, the role list and the dialog flag are plain static fields. Setting the workspace
 * list also hands the same list to ValnoroSdkCmis and adds its entries to the lookup map, and
 * external repositories are written straight into the repository map of ValnoroSdkCmis. Workspace
 * list writes and name lookups share one lock; the other accessors take no lock.
 */
package com.solmetro.valnoro.api;

import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.ListExternalRepositorySimpleDataResultJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.UserAbilitiesJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValnoroSingleton {
    private static ValnoroSingleton valnoroSingleton;

    // all workspaces
    private List<WorkspaceInfoJson> allWorkspaces;
    /**
     * Free-form key/value scratch map, created empty in the constructor and handed out by
     * getTempStorage() as the same map object, so callers write into it directly.
     */
    private Map<String, Object> tempStorage;
    
    /**
     * Guards replacing allWorkspaces in setAllWorkspaces and the scan in getWorkspaceName, so that
     * scan does not walk a list while setAllWorkspaces is clearing it.
     */
    private static final Object mSetAllWorkspacesLock = new Object();

    private String basePath;
    private String accessToken;
    public static UserAbilitiesJson abilities;
    /**
     * Lookup by either workspace id or uuid, both keys pointing to the same WorkspaceInfoJson;
     * entries are only removed all at once, when the list is set to null.
     */
    private Map<String, WorkspaceInfoJson> workspaceMap = new HashMap<String, WorkspaceInfoJson>();
    /**
     * Static and never replaced, only refilled in place, so a list obtained from
     * getWorkspaceRoles() sees later updates.
     */
    private static ArrayList<ListOrganizationWorkspaceRolesResponseJson> lstWorkspaceRoles = new ArrayList<ListOrganizationWorkspaceRolesResponseJson>();
    public static boolean bDeniedUserDialogIsShown = false;

    private ValnoroSingleton() {
    	tempStorage = new HashMap<String, Object>();
    }

    /**
     * @postcondition
     *          returns a ValnoroSingleton instance and only instance
     */
    public synchronized static ValnoroSingleton getInstance() {
        // Created on the first call; the static synchronized method locks the class, so concurrent
        // first calls still share one instance.
        if (valnoroSingleton == null) {
            valnoroSingleton = new ValnoroSingleton();
        }
        return valnoroSingleton;
    }

    public static String getBasePath() {
        return getInstance().basePath;
    }

    public static void setBasePath(String basePath) {
        getInstance().basePath = basePath;
    }

    public static String getAccessToken() {
        return ValnoroSingleton.getInstance().accessToken;
    }

    public static void setAccessToken(String accessToken) {

        ValnoroSingleton.getInstance().accessToken = accessToken;
    }


    public static List<WorkspaceInfoJson> getAllWorkspaces() {
        return getInstance().allWorkspaces;
    }

    public static void setAllWorkspaces(List<WorkspaceInfoJson> allWorkspaces) {
        synchronized (mSetAllWorkspacesLock) {
            if (getInstance().allWorkspaces != null && getInstance().allWorkspaces != allWorkspaces) {
                // A previous list other than the new one is emptied in place, so a reference
                // obtained earlier from getAllWorkspaces() reads as empty afterwards.
                getInstance().allWorkspaces.clear();
                getInstance().allWorkspaces = null;
            }
            getInstance().allWorkspaces = allWorkspaces;
            // The SDK layer receives the same list object, not a copy, so both sides see the same
            // entries.
            ValnoroSdkCmis.setAllWorkspaces(allWorkspaces);

            // Keys are added on top of what the map already holds, so an id from an earlier list
            // keeps resolving until the list is set to null; a workspace with a uuid gets two
            // entries.
            if (allWorkspaces != null) {
                for (WorkspaceInfoJson workspace : allWorkspaces) {
                    getInstance().workspaceMap.put(workspace.getId(), workspace);
                    if (workspace.getUuid() != null) {
                        getInstance().workspaceMap.put(workspace.getUuid(), workspace);
                    }
                }
            }
            else {
                getInstance().workspaceMap.clear();
            }
        }
    }

    public static WorkspaceInfoJson getWorkspace(String key) {
        return getInstance().workspaceMap.get(key);
    }

    /**
     * Matches on id only, unlike getWorkspace which also accepts a uuid; returns an empty string
     * rather than null when the list is null or no id matches.
     */
    public static String getWorkspaceName(String key) {
        // iterate allWorkspaces one by one
        synchronized (mSetAllWorkspacesLock) {
            List<WorkspaceInfoJson> allWorkspaces = getAllWorkspaces();
            if (allWorkspaces != null) {
                for (WorkspaceInfoJson workspace : allWorkspaces) {
                    if (workspace.getId().equals(key)) {
                        return workspace.getName();
                    }
                }
            }
        }
        return "";
    }
    
    /**
     * Rebuilds the SDK external repository map keyed by repository uuid; it is emptied first, so a
     * null list or null items leave it empty.
     */
    public static void setExternalRepositories(ItemListJson itemList) {
        ValnoroSdkCmis.getExternalRepos().clear();
        if (itemList != null && itemList.getItems() != null) {
            for (BaseJson base : itemList.getItems()) {
                ListExternalConnectorsResultJson connector = null;
                // Simple-data items become connector objects by copying type, name and uuid; the
                // inbound flag is copied only when the server reports a value for
                // CREATE_INBOUND_TRANSIENT_ROOM. Any other item is cast to a connector, which
                // throws ClassCastException for an unrelated type.
                if (base instanceof ListExternalRepositorySimpleDataResultJson) {
                    ListExternalRepositorySimpleDataResultJson simpleData = (ListExternalRepositorySimpleDataResultJson) base;
                    connector = new ListExternalConnectorsResultJson();
                    connector.setExternalRepositoryType(simpleData.getExternalRepositoryType());
                    connector.setExternalRepositoryName(simpleData.getExternalRepositoryName());
                    connector.setExternalRepositoryUuid(simpleData.getExternalRepositoryUuid());
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null) {
                        connector.setIsInbound(simpleData.getIsInbound());
                    }
                }
                else {
                    connector = (ListExternalConnectorsResultJson) base;
                }
                // A later item with the same uuid replaces an earlier one.
                ValnoroSdkCmis.getExternalRepos().put(connector.getExternalRepositoryUuid(), connector);
            }
        }
    }

    public Map<String, Object> getTempStorage() {
		return tempStorage;
	}
	
	/*
	 * Organization WorkspaceRole Api Data
	 */

    public static void setOrganizationWorkspaceRoles(ItemListJson roles) {
        // The old roles are dropped before the loop, so roles must not be null and each item must
        // be a ListOrganizationWorkspaceRolesResponseJson, or the cast throws partway through.
        lstWorkspaceRoles.clear();
        for (BaseJson baseJson : roles.getItems()) {
            lstWorkspaceRoles.add((ListOrganizationWorkspaceRolesResponseJson) baseJson);
        }
    }

    public static ArrayList<ListOrganizationWorkspaceRolesResponseJson> getWorkspaceRoles() {
        return lstWorkspaceRoles;
    }

    public static ListOrganizationWorkspaceRolesResponseJson getWorkspaceRoleByName(String name) {

        return getWorkspaceRoleByName(name, false);
    }

    /**
     * Returns the first role that matches; with ignoreCase each role gets its case-insensitive
     * test right after its exact test. Example: roles "ADMIN" then "admin" with name "admin" and
     * ignoreCase true return "ADMIN". Returns null when nothing matches.
     */
    public static ListOrganizationWorkspaceRolesResponseJson getWorkspaceRoleByName(String name, boolean ignoreCase) {
        ListOrganizationWorkspaceRolesResponseJson workspaceRole = null;
        for (ListOrganizationWorkspaceRolesResponseJson role : lstWorkspaceRoles) {
            if (role.getName().compareTo(name) == 0) {
                workspaceRole = role;
                break;
            } else if (ignoreCase) {
                if (role.getName().compareToIgnoreCase(name) == 0) {
                    workspaceRole = role;
                    break;
                }
            }
        }
        return workspaceRole;
    }

    public static ListOrganizationWorkspaceRolesResponseJson getAdminWorkspaceRole() {

        return getBuiltInWorkspaceRoleByName("admin");
    }

    public static ListOrganizationWorkspaceRolesResponseJson getContributorWorkspaceRole() {
        return getBuiltInWorkspaceRoleByName("contrib");
    }

    public static ListOrganizationWorkspaceRolesResponseJson getVisitorWorkspaceRole() {
        return getBuiltInWorkspaceRoleByName("visitor");
    }

    /**
     * Picks the first built-in role whose lower-cased name starts with the lower-cased prefix, so
     * "contrib" finds a built-in role named "Contributor"; roles that are not built in are skipped
     * and null is returned if none match.
     */
    public static ListOrganizationWorkspaceRolesResponseJson getBuiltInWorkspaceRoleByName(String strRoleName) {
        ListOrganizationWorkspaceRolesResponseJson workspaceRole = null;
        for (ListOrganizationWorkspaceRolesResponseJson role : lstWorkspaceRoles) {
            if ((role.getIsBuiltIn() == true) &&
                    ((role.getName().toLowerCase().startsWith(strRoleName.toLowerCase())))) {
                workspaceRole = role;
                break;
            }
        }
        return workspaceRole;
    }
    
}

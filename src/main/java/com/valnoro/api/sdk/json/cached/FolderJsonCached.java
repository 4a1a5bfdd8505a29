/*
 * Backs a folder with getters that read their values through the inherited
 * getFromMapAndUpdateAttribute and cast them to the declared type, so a stored value of another
 * type throws ClassCastException. When the folder, id, parent id, full path or uuid is absent, the
 * getter derives it from the external repository id, the room and the CMIS workspace path or guid
 * held by ValnoroSdkCmis, and passes the result to the matching setter. The permission-inheritance
 * getter instead reads two raw map keys and defaults to true.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.FolderJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class FolderJsonCached extends FolderJson {

    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getHasSubfolders()
     */
    @Override
    public Boolean getHasSubfolders() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
    
    @Override
    public Date getUpdateDate() {
        return (Date) getFromMapAndUpdateAttribute();
    }
    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getSubFolders()
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<FolderJson> getSubFolders() {
        return (List<FolderJson>) getFromMapAndUpdateAttribute();
    }
    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getFolder()
     * When not set, the parent folder path relative to the workspace root is derived from the external id.
     */
    @Override
    public String getFolder() {
        
        // A stored folder wins; the external id is consulted only when this is null and an
        // external identifier exists.
        String fullPath = (String) getFromMapAndUpdateAttribute();

        if (fullPath == null && getExternalIdentifier()!=null ) {
        	// the folder field is missing, so the folder uses external repository data
        	
        	fullPath = getExternalIdentifier().getExternalId();
        	// The workspace root path decides how much of the external id is stripped, so a null
        	// root path leaves fullPath as the raw external id, returned without calling
        	// setFolder.
        	String workspaceCmisRootFolderPathAsString = ValnoroSdkCmis.getWorkspaceCmisPath(getRoom());
            if (workspaceCmisRootFolderPathAsString!=null && fullPath!=null) {
		     	int workspacePathLength = workspaceCmisRootFolderPathAsString.length();
		     	// Only a slash past the end of the workspace path means a subfolder: with root
		     	// "/ws" (length 3), "/ws/a/b" has its last slash at 5, so substring(4, 5) gives
		     	// "a", while "/ws/a" has its last slash at 3 and yields "/".
		     	if (fullPath.lastIndexOf('/')>workspacePathLength ) {
		         	// the fullPath isn't in the root folder of the workspace so we remove the workspace path from the fullPath and also the '/' 
		     		fullPath = fullPath.substring(
		     				workspaceCmisRootFolderPathAsString.equals("/")?workspaceCmisRootFolderPathAsString.length():workspaceCmisRootFolderPathAsString.length()+1, 
		     				fullPath.lastIndexOf('/'));
		         }else {
		         	// the folder is in the root folder of the workspace 
		        	 fullPath = "/";
		         }
		     	// Reached only after a successful derivation, so either the relative parent path
		     	// or "/" is stored.
		     	setFolder(fullPath);
            }
     	}
     	
        return fullPath;
    }

    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getId()
     */
    @Override
    public Integer getId() {
    	// Without a stored id, the id is hashed from the workspace guid and the external id joined
    	// by ':', e.g. guid G and external id "/ws/a" give the string "G:/ws/a", which
    	// Util.getIntegerFromString turns into an Integer.
    	Integer id = (Integer) getFromMapAndUpdateAttribute();
    	if (id==null && getExternalIdentifier()!=null)
    	{
    		String externalId = getExternalIdentifier().getExternalId();
    		if (externalId!=null) {
    			String guid = ValnoroSdkCmis.getWorkspaceCmisGuid(getRoom()) + ":" + externalId;
        		id = Util.getIntegerFromString(guid);
    			// A null external id skips this, and the method returns null.
    			setId(id);
    		}
    	}
    	
    	return id;
    }
    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getParentId()
     */
    @Override
    public Integer getParentId() {
    	// Uses the same "guid:path" scheme as getId but on the external id minus its last segment.
    	// The result therefore equals what getId gives for a folder whose external id is that
    	// parent path.
    	Integer parentId = (Integer) getFromMapAndUpdateAttribute();
		if (parentId==null && getExternalIdentifier()!=null) {
			String externalId = getExternalIdentifier().getExternalId();
			// The index must be above 0 so there is a non-empty prefix: "/ws/a/b" gives parent
			// path "/ws/a", while "/a" (last slash at 0) gets no parent id.
			if (externalId!=null && externalId.lastIndexOf('/')>0) {
				String parentfullPath = externalId.substring(0, externalId.lastIndexOf('/'));
				// a folder directly under the workspace root gets no parent id
				if (!parentfullPath.equals(ValnoroSdkCmis.getWorkspaceCmisPath(getRoom()))) {
					String guid = ValnoroSdkCmis.getWorkspaceCmisGuid(getRoom()) + ":" + parentfullPath;
					parentId = Util.getIntegerFromString(guid);
					// When the parent path equals the workspace root path, nothing is set and null
					// is returned.
					setParentId(parentId);
				}
			}
		}
		return parentId;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getName()
     */
    @Override
    public String getName() {
        return (String) getFromMapAndUpdateAttribute();
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getExternalIdentifier()
     */
    @Override
    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return (ExternalRepositoryIdResultJson) getFromMapAndUpdateAttribute();
    }
    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getFullPath()
     */
    @Override
    public String getFullPath() {
    	String fullPath = (String) getFromMapAndUpdateAttribute();
		// fall back to the external repository id as the full path
    	if(fullPath == null && getExternalIdentifier() != null) {
			fullPath = getExternalIdentifier().getExternalId();
			// The external id is stored as the full path even when it is null.
			setFullPath(fullPath);
		}
		return fullPath;
    }
    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getUuid()
     */
    @Override
    public String getUuid() {
        String uuid = (String) getFromMapAndUpdateAttribute();
		// without a uuid, folders of these external repositories get a transient guid derived from the external id
		if(uuid == null && getExternalIdentifier() != null && (
				getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CMIS
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CIFS
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_ONE_DRIVE
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS_ONLINE
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE_CLOUD
				|| getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.DROPBOX))
		{
			
			// Other repository types, or a missing external identifier, leave the uuid null and
			// nothing is set.
			uuid = ValnoroSdkCmis.getTransientGuid(getExternalIdentifier().getExternalId(), getRoom());
			setUuid(uuid);
		}
		
		return uuid;
    }

    
    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getRoomUUID()
     */
    @Override
    public String getRoomUUID() {
        return (String) getFromMapAndUpdateAttribute();
    }

    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getIsPermsInherited()
     */
    @Override
    public Boolean getIsPermsInherited() {
        // default value is true in case neither 'isPermsInherited' nor 'permissionsInherited' is included in the JSON
    	Object value = map.get("isPermsInherited");
        // Reads the map directly, not through getFromMapAndUpdateAttribute, and "isPermsInherited"
        // takes precedence over "permissionsInherited" when both are present.
        if (value!=null)
        {
            // Parsing goes through toString, so a Boolean true or the text "true" in any letter
            // case yields true, and any other non-null value yields false.
            return Boolean.valueOf(value.toString()).booleanValue();
        }
        else
        {
            Object o = map.get("permissionsInherited");
            if (o!=null)
            {
                return Boolean.valueOf(o.toString()).booleanValue();
            }
        }
        return Boolean.TRUE;
    }

    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#isPermissionsInherited()
     */
    @Override
    public boolean isPermissionsInherited() {
        // getIsPermsInherited never returns null, so this unboxing cannot throw.
        return getIsPermsInherited();
    }

    /*
     * (non-Javadoc)
     * @see com.valnoro.api.sdk.json.FolderJson#getRoom()
     */
    @Override
    public String getRoom() {
        return (String) getFromMapAndUpdateAttribute();
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Set<WorkspaceCapabilityType> getFolderCapabilities() {
        return (Set<WorkspaceCapabilityType>) getFromMapAndUpdateAttribute();
    }
    @Override
    public String getFolderRole() {
        return (String) getFromMapAndUpdateAttribute();
    }
    @Override
    public Boolean getReadConfirmationRequired() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
    
    @Override
    public Boolean getStarred() {
    	return (Boolean) getFromMapAndUpdateAttribute();
    }
    
    @Override
    public Date getStarredDate() {
    	return (Date) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSharedFolderId() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getEmail() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getTimeInvited() {
        return (Date) getFromMapAndUpdateAttribute();
    }
    
    
    @Override
    public String getModifiedBy() {
        return (String) getFromMapAndUpdateAttribute();
    }
}

/*
 * Holds a folder's default permission settings as a JSON bean: a list of per-entity permission
 * entries and an inheritance flag, each read and written through a plain getter and setter pair.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class FolderDefaultPermissionsJson extends BaseJson {
    private List<EntityInFolderPermissionsJson> entitiesInFolder;
    /**
     * Boxed Boolean, so it stays null until set, which is distinct from an explicit false.
     */
    private Boolean arePermsInherited;

    public List<EntityInFolderPermissionsJson> getEntitiesInFolder() {
        return entitiesInFolder;
    }

    public void setEntitiesInFolder(List<EntityInFolderPermissionsJson> entitiesInFolder) {
        this.entitiesInFolder = entitiesInFolder;
    }

    public Boolean getArePermsInherited() {
        return arePermsInherited;
    }

    public void setArePermsInherited(Boolean arePermsInherited) {
        this.arePermsInherited = arePermsInherited;
    }
}

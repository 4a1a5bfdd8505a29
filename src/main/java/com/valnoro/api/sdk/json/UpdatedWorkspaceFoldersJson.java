/*
 * Wraps one list of updated folder data entries; the list starts null, and the setter stores the
 * caller's list as is, so later changes to it show through.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class UpdatedWorkspaceFoldersJson extends BaseJson {

    private List<UpdatedWorkspaceFolderDataJson> updatedWorkspacesData;

    public List<UpdatedWorkspaceFolderDataJson> getUpdatedWorkspacesData() {
        return updatedWorkspacesData;
    }

    public void setUpdatedWorkspacesData(List<UpdatedWorkspaceFolderDataJson> updatedWorkspacesData) {
        this.updatedWorkspacesData = updatedWorkspacesData;
    }
}

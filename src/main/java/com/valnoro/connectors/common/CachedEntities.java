/*
 * Records which folders, files and the workspace are marked cached. IDs and GUIDs go into hash
 * sets, so repeated adds are ignored; the workspace is a single flag. The getters hand out the
 * live sets, so changes made through them alter this object, and isEmptyLists ignores the
 * workspace flag.
 */
package com.valnoro.connectors.common;

import java.util.HashSet;
import java.util.Set;

public class CachedEntities {

    private Set<Integer> folderIds = new HashSet<>();
    private Set<String> fileGuids = new HashSet<>();
    private boolean workspaceCached;

    public void setWorkspaceCached(boolean workspaceCached) {
        this.workspaceCached = workspaceCached;
    }

    public void addFolderId(Integer folderId){
        folderIds.add(folderId);
    }

    public void addFileGuid(String fileGuid){
        fileGuids.add(fileGuid);
    }

    public boolean isFolderCached(Integer folderId) {
        return folderIds.contains(folderId);
    }

    public boolean isFileCache(String fileGuid) {
        return fileGuids.contains(fileGuid);
    }

    public boolean isWorkspaceCached(){
        return workspaceCached;
    }

    public Set<Integer> getFolderIds() {
        return folderIds;
    }

    public Set<String> getFileGuids() {
        return fileGuids;
    }

    public boolean isEmptyLists(){
        return folderIds.isEmpty() && fileGuids.isEmpty();
    }

}

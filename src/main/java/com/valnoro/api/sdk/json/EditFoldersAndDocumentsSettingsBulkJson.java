/*
 * Aims a bulk settings edit at the documents and folders of one room. The room can be named by
 * guid or by integer id, and folders by guid, path or integer id. This class does not check that
 * only one of these forms is given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class EditFoldersAndDocumentsSettingsBulkJson extends BaseJson {
    private Set<String> documentGuids;
    private String roomGuid;
    /**
     * A boxed Integer, so a room id that is never set stays null, not 0.
     */
    private Integer roomId;
    private Set<String> folderGuids;
    private Set<String> folderPaths;
    /**
     * Integer folder ids, matching the folderIds field of DocumentsSelectionVdrJson.
     */
    private Set<Integer> folderIds;
    /**
     * A boxed Boolean that starts false. Passing null to the setter makes it null, which is not
     * the same as false.
     */
    private Boolean makeDescendantsInherit=false;

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Boolean getMakeDescendantsInherit() {
        return makeDescendantsInherit;
    }

    public void setMakeDescendantsInherit(Boolean makeDescendantsInherit) {
        this.makeDescendantsInherit = makeDescendantsInherit;
    }

    public Set<String> getFolderGuids() {
        return folderGuids;
    }

    public void setFolderGuids(Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public Set<Integer> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(Set<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }
}

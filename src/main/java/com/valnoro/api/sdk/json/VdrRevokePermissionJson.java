/*
 * Holds the inputs of a permission-revocation request as a plain mutable bean: the documents and
 * folders to act on, the entities whose permissions are affected, an optional note and an
 * all-entities switch. Each setter stores the given reference as is, and each getter returns it
 * with no checks or copying. Any field left unset reads back as null, except revokeAllEntities,
 * which starts false.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class VdrRevokePermissionJson extends BaseJson {
    private Set<String> documentGuids;
    /**
     * Folders can be named by guid, numeric id or path in the three fields here; nothing in this
     * class requires just one of them to be set, so several can be filled at once or all left
     * null.
     */
    private Set<String> folderGuids;
    private Set<Integer> folderIds;
    private Set<String> folderPaths;

    private List<PermittedEntityFromUserJson> permittedEntities;
    private String personalNote;
    /**
     * Primitive, so it reads false until set and cannot be null, unlike the collection and note
     * fields.
     */
    private boolean revokeAllEntities = false;

    /**
     * @return the set of file guids
     */
    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    /**
     * Sets the file guids
     *
     * @param documentGuids the file guids to set
     */
    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public boolean isRevokeAllEntities() {
        return revokeAllEntities;
    }

    public void setRevokeAllEntities(boolean revokeAllEntities) {
        this.revokeAllEntities = revokeAllEntities;
    }

    /**
     * @return the set of folder guids
     */
    public Set<String> getFolderGuids() {
        return folderGuids;
    }

    /**
     * Sets the folder guids
     *
     * @param folderGuids the folder guids to set
     */
    public void setFolderGuids(Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public String getPersonalNote() {
        return personalNote;
    }

    public void setPersonalNote(String personalNote) {
        this.personalNote = personalNote;
    }

    public Set<Integer> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(Set<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public List<PermittedEntityFromUserJson> getPermittedEntities() {
        return permittedEntities;
    }

    public void setPermittedEntities(List<PermittedEntityFromUserJson> permittedEntities) {
        this.permittedEntities = permittedEntities;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }


}

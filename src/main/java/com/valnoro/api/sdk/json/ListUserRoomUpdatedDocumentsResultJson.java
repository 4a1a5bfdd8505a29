/*
 * Result bean for one room's changed documents. It holds a room identifier, a reset flag, the
 * modified documents as a list and the deleted and revoked document identifiers as sets. All
 * collections start null and are stored by reference.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class ListUserRoomUpdatedDocumentsResultJson extends BaseJson {

    private String roomId;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean reset;
    private List<DocumentJson> modifiedDocuments;
    /**
     * Deleted and revoked identifiers live in separate sets; nothing here stops one identifier
     * from appearing in both, or in the modified list.
     */
    private Set<String> deletedDocumentGuids;
    private Set<String> revokedDocumentGuids;

    public List<DocumentJson> getModifiedDocuments() {
        return modifiedDocuments;
    }

    public void setModifiedDocuments(List<DocumentJson> modifiedDocuments) {
        this.modifiedDocuments = modifiedDocuments;
    }

    public Set<String> getDeletedDocumentGuids() {
        return deletedDocumentGuids;
    }

    public void setDeletedDocumentGuids(Set<String> deletedDocumentGuids) {
        this.deletedDocumentGuids = deletedDocumentGuids;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public Set<String> getRevokedDocumentGuids() {
        return revokedDocumentGuids;
    }

    public void setRevokedDocumentGuids(Set<String> revokedDocumentGuids) {
        this.revokedDocumentGuids = revokedDocumentGuids;
    }
}

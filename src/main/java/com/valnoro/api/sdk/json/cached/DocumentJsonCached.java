/*
 * Overrides DocumentJson's getters so that each value is read through the inherited
 * getFromMapAndUpdateAttribute helper. That helper takes no key, and its generic result is typed
 * by each getter's return type. A few getters add a fallback when that read yields null: folder
 * id, GUID and folder path are derived from the external repository identifier and the room's
 * workspace, the filename falls back to the name, and the modified date falls back to the
 * last-updated date. Derived values are stored back through the matching setters. getRoom and
 * getExternalRepositoryData feed those derivations, so the derived getters only produce values
 * when both are available.
 */
package com.valnoro.api.sdk.json.cached;

import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.DocumentExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;

import java.util.Date;

public class DocumentJsonCached extends DocumentJson {

    public DocumentJsonCached() {
        this.setRoom(null);
        this.setFolder(null);
    }

    /**
     * The helper's result is unboxed to a primitive here, so a null value for this attribute
     * throws NullPointerException instead of returning false. isOpenToAnyone unboxes the same way.
     */
    @Override
    public boolean isSupportedFileType () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Float getScore() {
        // Like the other plain getters, this passes no key, and the helper's type argument is
        // inferred as Float from the return type.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getDownloadSize () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public PermissionsToUserJson getPermissionsJson () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getContentType () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getType () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getPendingRequests () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getRmsEnabled() { return getFromMapAndUpdateAttribute(); }

    /**
     * Reads the cached folder id and, when it is null, tries to derive one from the document's
     * external identifier before reading again. The derivation needs external repository data with
     * an identifier and a non-null external id; otherwise the plain read is returned.
     */
    @Override
    public Integer getFolderId () {
        // ret serves only as the null test; the method's value comes from the final read.
        Integer ret = getFromMapAndUpdateAttribute();
        if( ret == null && this.getExternalRepositoryData() != null && this.getExternalRepositoryData().getExternalIdentifier() != null ) {
            String externalId = this.getExternalRepositoryData().getExternalIdentifier().getExternalId();
            if( externalId != null ) {
                // For iManage documents the external id itself is parsed as the folder id, except
                // when it equals the room workspace's own external id, which leaves the id unset.
                if (IManageUtil.isImanage(this)) {
                    if( !externalId.equals(ValnoroSdkCmis.getWorkspace(this.getRoom()).getExternalIdentifier().getExternalId()) ) {
                        this.setFolderId(Util.getIntegerFromString(externalId));
                    }
                } else {
                    // Other repositories use a path-style id whose parent is the part before the
                    // last slash; an id with no slash derives nothing.
                    int lastIndexOf = externalId.lastIndexOf('/');
                    if (lastIndexOf >= 0) {
                        String parentPath = externalId.substring(0, lastIndexOf);

                        // A parent equal to the workspace's CMIS path means the document sits at
                        // the workspace root, so no folder id is set. Otherwise the id is parsed
                        // from the workspace GUID, a colon and the parent path. For example, with
                        // workspace path /ws and external id /ws/a/doc.txt, the parent /ws/a
                        // differs, so the parsed string is the GUID followed by :/ws/a.
                        if (!parentPath.equals(ValnoroSdkCmis.getWorkspaceCmisPath(this.getRoom()))) {
                            this.setFolderId(Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(this.getRoom()) + ":" + parentPath));
                        }
                    }
                }
            }
        }
        // Reads through the helper a second time rather than returning ret, which is the only way
        // a folder id set above reaches the caller.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getId () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSender () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getOriginalSize () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getExpires () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getName () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getRead () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getDocumentName () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getLicenseHoursValid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFileHash () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getRecentlyViewed () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getPercentCompleted () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getNumOfVersions () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getLastUpdated () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public DocumentAccessLevel getAccessLevel () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getUrl () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getModifiedDate() {
        // Falls back to getLastUpdated only when the map has no modifiedDate key at all; a key
        // that is present with a null value is still read through the helper.
        if (!this.map.containsKey("modifiedDate")) {
            return this.getLastUpdated();
        } else {
            return getFromMapAndUpdateAttribute();
        }
    }

    @Override
    public String getPreviewUrl () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public DocumentAnnotationsListJson getAnnotationsList () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getLastUpdateDate() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Reads the cached GUID and, when it is null, builds a transient one for documents from the
     * ten listed external repository kinds. It combines the external id with the room workspace's
     * CMIS GUID. For any other kind, or when there is no external identifier, the null read is
     * returned.
     */
    @Override
    public String getGuid() {
        String guid = getFromMapAndUpdateAttribute();
        if( guid == null && this.getExternalRepositoryData() != null && this.getExternalRepositoryData().getExternalIdentifier() != null ) {
            if( this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CMIS      ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CIFS     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_ONE_DRIVE     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE_CLOUD ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS_ONLINE ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.DROPBOX) {
                // The derived GUID is kept via setGuid and returned from the local variable, so
                // unlike getFolderId this path does not depend on a second helper read.
                guid = ValnoroSdkCmis.getTransientGuid(this.getExternalRepositoryData().getExternalIdentifier().getExternalId(), ValnoroSdkCmis.getWorkspaceCmisGuid(this.getRoom()));
                this.setGuid(guid);
            }
        }

        return guid;
    }

    /**
     * Reads the cached folder path and, when it is null, derives it for the same ten repository
     * kinds as getGuid. It does so by cutting the workspace CMIS path prefix and the file name off
     * the external id.
     */
    @Override
    public String getFolder() {
        String folder = getFromMapAndUpdateAttribute();
        if( folder == null && this.getExternalRepositoryData() != null && this.getExternalRepositoryData().getExternalIdentifier() != null ) {
            if( this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CMIS ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CIFS     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_ONE_DRIVE     ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE_CLOUD ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS_ONLINE ||
                this.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.DROPBOX) {
                String externalId = this.getExternalRepositoryData().getExternalIdentifier().getExternalId();
                // prefix is the room workspace's CMIS path, the same value getFolderId compares
                // parent paths against.
                String prefix = ValnoroSdkCmis.getWorkspaceCmisPath(this.getRoom());

                // Requires a known prefix and a last slash beyond the prefix's length. A document
                // directly under the workspace, such as /ws/doc.txt with prefix /ws, has its last
                // slash at index 3, equal to the length 3, and yields no folder.
                if (prefix != null && externalId.lastIndexOf('/') > prefix.length()) {
                    // Takes the text between the slash after the prefix and the last slash. For
                    // example, /ws/a/b/doc.txt with prefix /ws gives substring(4, 7), which is
                    // a/b.
                    folder = externalId.substring(prefix.length() + 1, externalId.lastIndexOf('/'));
                    this.setFolder(folder);
                }
            }
        }

        return folder;
    }

    @Override
    public Date getCreationDate() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFolderUuid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getSecureTransferFile() { return getFromMapAndUpdateAttribute(); }

    @Override
    public PdfConversionStatus getPdfConversionStatus() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getStarred() { return getFromMapAndUpdateAttribute(); }

    @Override
    public Date getStarredDate() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Any exception from the read is logged through WDLog and turned into a size of 0 rather than
     * propagated, so a failed read and a zero size look the same to callers.
     */
    @Override
    public Long getDownloadPdfSize () {
        try {
            return getFromMapAndUpdateAttribute();

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return new Long(0);
        }
    }

    @Override
    public boolean isOpenToAnyone () {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFilename() {
        // When no filename is cached, the document name is used instead and stored through
        // setFilename before it is returned.
        String filename = getFromMapAndUpdateAttribute();
        if( filename == null ) {
            filename = this.getName();
            setFilename( filename );
        }

        return filename;
    }

    @Override
    public DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getViewerUrl() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getInheritsPerms() { return getFromMapAndUpdateAttribute(); }

    /**
     * Two documents count as equal when their names, modified dates and the inherited
     * equalsCompareArrays check all match. The argument may be any DocumentJson, not only a cached
     * one, and on this side getModifiedDate may fall back to the last-updated date.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o != null && o instanceof DocumentJson) {
            DocumentJson documentJson = (DocumentJson) o;
            if (this.getName().equals(documentJson.getName())
                    && this.getModifiedDate().equals(documentJson.getModifiedDate())
                    && equalsCompareArrays(documentJson)) {

                flag = true;
            }
        }

        return flag;
    }

    /**
     * The room feeds the workspace lookups through ValnoroSdkCmis in getFolderId, getGuid and
     * getFolder.
     */
    @Override
    public String getRoom() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * The derived getters call this repeatedly rather than holding the result, so each of their
     * checks goes through the helper again.
     */
    @Override
    public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getWorkspaceType() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getCollaboration() { return getFromMapAndUpdateAttribute(); }

    @Override
    public String getLastVersionUploaderUserAddress() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getLockingUserAddress() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getModifiedBy() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getReadConfirmation() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getReadAcknowledged() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getFoundInContent() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getOnlineEditorUrl() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getEditorUrl() {
        return getFromMapAndUpdateAttribute();
    }
}

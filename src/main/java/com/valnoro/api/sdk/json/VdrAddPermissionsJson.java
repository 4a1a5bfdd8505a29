/*
 * Describes a request to grant permissions on documents and folders. Targets can be given by
 * document GUID, folder GUID, folder id or folder path. The grant consists of a permission set, a
 * list of permitted entities and an optional template, and it can come with an email that has a
 * subject and a message. Every collection and object starts out null and is stored by reference.
 * The send-mail flag has two getters, and the Jackson annotations decide which one writes it.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class VdrAddPermissionsJson extends BaseJson {
    private Set<String> documentGuids;
    private Set<String> folderGuids;
    private Set<Integer> folderIds;
    private Set<String> folderPaths;
    private PermissionSetJson permissionSet;
    /**
     * A List, so unlike the target Sets it keeps its order and allows duplicate entries.
     */
    private List<PermittedEntityFromUserJson> permittedEntities;
    private PermissionsTemplateRequestJson permissionTemplate;

    /**
     * Primitive, so it reads false until set; bean naming gives getIsSendMail, isIsSendMail and
     * setIsSendMail the same key, "isSendMail".
     */
    private boolean isSendMail;
    /**
     * Subject and message are plain strings with no length or null checks here.
     */
    private String emailMessage;
    private String emailSubject;

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(final Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public PermissionSetJson getPermissionSet() {
        return permissionSet;
    }

    public void setPermissionSet(final PermissionSetJson permissionSet) {
        this.permissionSet = permissionSet;
    }

    /**
     * @see VdrAddPermissionsJson#isIsSendMail()
     */
    @JsonProperty
    @Deprecated
    public boolean getIsSendMail() {
        return isSendMail;
    }

    /**
     * Ignored by JSON mapping; the property is exposed
     * through the deprecated getter instead.
     *
     * @return isSendMail property
     */
    @JsonIgnore
    public boolean isIsSendMail() {
        return isSendMail;
    }

    /**
     * The only setter for the flag, so JSON input sets it through the key "isSendMail"; this class
     * keeps the email subject and message even when the flag is false.
     */
    public void setIsSendMail(final boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public Set<String> getFolderGuids() {
        return folderGuids;
    }

    public void setFolderGuids(final Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(final String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public Set<Integer> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(final Set<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public PermissionsTemplateRequestJson getPermissionTemplate() {
        return permissionTemplate;
    }

    public void setPermissionTemplate(final PermissionsTemplateRequestJson permissionTemplate) {
        this.permissionTemplate = permissionTemplate;
    }

    public List<PermittedEntityFromUserJson> getPermittedEntities() {
        return permittedEntities;
    }

    public void setPermittedEntities(final List<PermittedEntityFromUserJson> permittedEntities) {
        this.permittedEntities = permittedEntities;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(final String emailSubject) {
        this.emailSubject = emailSubject;
    }

	public Set<String> getFolderPaths() {
		return folderPaths;
	}

	public void setFolderPaths(final Set<String> folderPaths) {
		this.folderPaths = folderPaths;
	}
}

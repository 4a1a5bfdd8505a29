/*
 * Holds the inputs of an invite about one document in a workspace: the document path, the email
 * subject and message, and three sets naming recipients by group name, by extra email address and
 * by directory group GUID. Each set starts empty rather than null, so callers can add to it
 * through its getter without calling a setter first. Getters return the stored set itself and
 * setters keep the passed reference, so later changes on either side show through.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class TransientDocumentInviteJson extends BaseJson {

    private String workspaceGuid;
    private String documentPath;
    private String emailSubject;
    /**
     * Starts as an empty HashSet; calling the setter with null replaces it, and the getter then
     * returns null.
     */
    private Set<String> groupNames = new HashSet<String>();
    private Set<String> additionalEmails = new HashSet<String>();
    private Set<String> activeDirectoryGroupsGuids = new HashSet<>();
    private String emailMessage;

    public Set<String> getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(Set<String> groupNames) {
        this.groupNames = groupNames;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public Set<String> getAdditionalEmails() {
        return additionalEmails;
    }

    public void setAdditionalEmails(Set<String> additionalEmails) {
        this.additionalEmails = additionalEmails;
    }

    public Set<String> getActiveDirectoryGroupsGuids() {
        return activeDirectoryGroupsGuids;
    }

    public void setActiveDirectoryGroupsGuids(Set<String> activeDirectoryGroupsGuids) {
        this.activeDirectoryGroupsGuids = activeDirectoryGroupsGuids;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }
}

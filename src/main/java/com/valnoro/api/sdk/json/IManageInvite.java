package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class IManageInvite extends BaseJson {

    private String workspaceGuid;
    private String folderItemId;
    private String emailSubject;
    private String emailMessage;
    private Set<String> groupNames;
    private Set<String> additionalEmails;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getFolderItemId() {
        return folderItemId;
    }

    public void setFolderItemId(String folderItemId) {
        this.folderItemId = folderItemId;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public Set<String> getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(Set<String> groupNames) {
        this.groupNames = groupNames;
    }

    public Set<String> getAdditionalEmails() {
        return additionalEmails;
    }

    public void setAdditionalEmails(Set<String> additionalEmails) {
        this.additionalEmails = additionalEmails;
    }
}

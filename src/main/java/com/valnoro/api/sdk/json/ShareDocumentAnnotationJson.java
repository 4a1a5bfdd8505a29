/*
 * Holds the settings for one share action as a mutable bean: three string sets of recipients
 * (groups, directory group identifiers and user addresses), a mail subject and body, and three
 * Boolean switches. Each set starts empty and each switch starts false, so a caller that sets
 * nothing gets empty collections and switches that are off rather than nulls. Getters hand back
 * the stored objects themselves, and setters replace them with whatever reference is passed.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class ShareDocumentAnnotationJson extends BaseJson {

    /**
     * The getter returns this live set, so callers may add entries to it directly; after
     * setGroupsToShareWith the field holds the passed reference, which may be null.
     */
    private Set<String> groupsToShareWith = new HashSet<String>();
    private String mailSubject;
    private String mailBody;
    /**
     * Boxed Boolean defaulting to false; the setter accepts null, after which the getter returns
     * null instead of false, and the same holds for the other two switches.
     */
    private Boolean shareWithAllWorkspaceGroups = false;
    private Set<String> activeDirectoryGroupsGuids = new HashSet<String>();
    private Boolean shareWithWorkspaceAdmins = false;
    private Boolean shareWithUsersAsDirectMembers = false;
    private Set<String> userAddressesToShareWith = new HashSet<String>();

    public Set<String> getGroupsToShareWith() {
        return groupsToShareWith;
    }

    public void setGroupsToShareWith(Set<String> groupsToShareWith) {
        this.groupsToShareWith = groupsToShareWith;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String getMailBody() {
        return mailBody;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    public Boolean getShareWithAllWorkspaceGroups() {
        return shareWithAllWorkspaceGroups;
    }

    public void setShareWithAllWorkspaceGroups(Boolean shareWithAllWorkspaceGroups) {
        this.shareWithAllWorkspaceGroups = shareWithAllWorkspaceGroups;
    }

    public Set<String> getActiveDirectoryGroupsGuids() {
        return activeDirectoryGroupsGuids;
    }

    public void setActiveDirectoryGroupsGuids(Set<String> activeDirectoryGroupsGuids) {
        this.activeDirectoryGroupsGuids = activeDirectoryGroupsGuids;
    }

    public Boolean getShareWithWorkspaceAdmins() {
        return shareWithWorkspaceAdmins;
    }

    public void setShareWithWorkspaceAdmins(Boolean shareWithWorkspaceAdmins) {
        this.shareWithWorkspaceAdmins = shareWithWorkspaceAdmins;
    }

    public Boolean getShareWithUsersAsDirectMembers() {
        return shareWithUsersAsDirectMembers;
    }

    public void setShareWithUsersAsDirectMembers(Boolean shareWithUsersAsDirectMembers) {
        this.shareWithUsersAsDirectMembers = shareWithUsersAsDirectMembers;
    }

    public Set<String> getUserAddressesToShareWith() {
        return userAddressesToShareWith;
    }

    public void setUserAddressesToShareWith(Set<String> userAddressesToShareWith) {
        this.userAddressesToShareWith = userAddressesToShareWith;
    }
}

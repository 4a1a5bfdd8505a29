package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

/**
 * "API Representation" of an Invite.
 * 
 */
public class InviteJson extends BaseJson {


	/**
	 * Set Of E-Mail Addresses.
	 */
	private Set<String> additionalEmails;
	
	/**
	 * String Identifier for The Folder
	 */
	private String folderUuid;
	
	/**
	 * String message e-mail
	 */
	private String emailMessage;

    /**
     * String subject e-mail
     */
    private String emailSubject;

	/**
	 * Set of Active Directory GUID strings
	 */
	private Set<String> activeDirectoryGroupsGuids;

	/**
	 * Names of the groups
	 */
	private Set<String> groupNames;
	/**
	 *
	 * @return Set Of E-Mail Addresses.
	 */
	public Set<String> getAdditionalEmails() {
		// Null until set, since the field has no initializer; the stored set is returned as is.
		return additionalEmails;
	}
	
	/**
	 * 
	 * @param additionalEmails a Set Of E-Mail Addresses.
	 */
	public void setAdditionalEmails(Set<String> additionalEmails) {
		this.additionalEmails = additionalEmails;
	}
	/**
	 * 
	 * @return String Identifier for The Folder
	 */
	public String getFolderUuid() {
		return folderUuid;
	}
	
	/**
	 * 
	 * @param folderUuid String Identifier for The Folder
	 */
	public void setFolderUuid(String folderUuid) {
		this.folderUuid = folderUuid;
	}
	/**
	 * 
	 * @return String Message For The E-Mail
	 */
	public String getEmailMessage() {
		return emailMessage;
	}
	
	/**
	 * 
	 * @param emailMessage String Message For The E-Mail
	 */
	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	/**
	 * Like the other sets in this class, this is null until set and is returned as the stored
	 * reference.
	 */
	public Set<String> getActiveDirectoryGroupsGuids() {
		return activeDirectoryGroupsGuids;
	}

	public void setActiveDirectoryGroupsGuids(Set<String> activeDirectoryGroupsGuids) {
		this.activeDirectoryGroupsGuids = activeDirectoryGroupsGuids;
	}

	/**
	 * Group names are held apart from the directory GUIDs; setting one leaves the other unchanged.
	 */
	public Set<String> getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(Set<String> groupNames) {
		this.groupNames = groupNames;
	}


    /**
     * The subject is null until set, like the message.
     */
    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }
}

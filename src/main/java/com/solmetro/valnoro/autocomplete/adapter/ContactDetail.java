/*
 * Holds one email recipient for the add-user list, with an optional name, Exchange and
 * distribution-list flags and a group string, and reports itself as a plain contact, never a group
 * or an all-members target. Identity, hashing, toString and the autocomplete text all come from
 * the email, so two details with the same email are equal whatever their names.
 */
package com.solmetro.valnoro.autocomplete.adapter;

public class ContactDetail implements HelpAddUserAdapter.AddUserItem {

	private String mEmail, mName;
	private boolean mIsExchangeContact;
	private boolean mIsDistributionList;
	private String mActiveDirectoryGroup;
	public boolean isSelected;

	public ContactDetail() {
		mName = "";
		mEmail = "";
	}

	public ContactDetail(String email, String name) {
		this.mEmail = email;
		this.mName = name;
		mIsExchangeContact = false;
	}

	public ContactDetail(String email, boolean isExchangeContact,
			boolean isDistributionList, String activeDirectoryGroup) {
		this.mEmail = email;
		this.mName = "";
		mIsExchangeContact = isExchangeContact;
		mIsDistributionList = isDistributionList;
		mActiveDirectoryGroup = activeDirectoryGroup;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public boolean isExchangeContact() {
		return mIsExchangeContact;
	}

	public void setIsExchangeContact(boolean isExchangeContact) {
		this.mIsExchangeContact = isExchangeContact;
	}

	public String getActiveDirectoryGroup() {
		return mActiveDirectoryGroup;
	}

	public void setActiveDirectoryGroup(String activeDirectoryGroup) {
		this.mActiveDirectoryGroup = activeDirectoryGroup;
	}

	@Override
	public boolean equals(Object o) {
		// A detail whose email is null equals nothing, not even another detail with a null email;
		// hashCode maps that case to 0.
		return o != null && mEmail != null && o instanceof ContactDetail
				&& mEmail.equals(((ContactDetail) o).getEmail());
	}

	@Override
	public int hashCode() {
		return mEmail != null ? mEmail.hashCode() : 0;
	}

	@Override
	public String toString() {
		return mEmail;
	}

	@Override
	public String getDisplayName() {
		return !"".equals(mName) ? mName + "<" + mEmail + ">" : mEmail;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public boolean isToAllGroups() {
		return false;
	}

	@Override
	public boolean isToAllPermitedMembers() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * HelpAddUserAdapter.itemClicked appends this text to the field, and when unchecking it
	 * matches this text against chip span emails.
	 */
	@Override
	public String getAutoCompleteName() {
		return mEmail;
	}

	@Override
	public boolean isDistributionList() {
		return mIsDistributionList;
	}

	public void setIsDistributionList(boolean distributionList) {
		mIsDistributionList = distributionList;
	}

}

/*
 * Groups the inputs of a permission revocation: the documents, selected by a filter and a GUID
 * set; the entities, as a list or the revokeAllEntities flag; and an optional personal note.
 * Values are only stored, with no cross-checks between the list and the flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class SdsRevokePermissionsJson extends BaseJson {
	private ApiDocumentFilter documentFilter;
	/**
	 * Being a Set, duplicate GUIDs collapse to one entry. It stays null unless set.
	 */
	private Set<String> documentGuids;
	/**
	 * Free text with no length or null check here.
	 */
	private String personalNote;
	/**
	 * Revoke permission to all entities instead of a specific set of entities
	 */
	private boolean revokeAllEntities = false;
	private List<PermittedEntityFromUserJson> permittedEntities;

	public Set<String> getDocumentGuids() {
		return documentGuids;
	}

	public void setDocumentGuids(Set<String> documentGuids) {
		this.documentGuids = documentGuids;
	}

	public ApiDocumentFilter getDocumentFilter() {
		return documentFilter;
	}

	public void setDocumentFilter(ApiDocumentFilter documentFilter) {
		this.documentFilter = documentFilter;
	}

	/**
	 * Primitive, defaulting to false, so a new request targets permittedEntities unless this flag
	 * is switched on.
	 */
	public boolean isRevokeAllEntities() {
		return revokeAllEntities;
	}

	public void setRevokeAllEntities(boolean revokeAllEntities) {
		this.revokeAllEntities = revokeAllEntities;
	}

	public String getPersonalNote() {
		return personalNote;
	}

	public void setPersonalNote(String personalNote) {
		this.personalNote = personalNote;
	}

	public List<PermittedEntityFromUserJson> getPermittedEntities() {
		return permittedEntities;
	}

	public void setPermittedEntities(List<PermittedEntityFromUserJson> permittedEntities) {
		this.permittedEntities = permittedEntities;
	}
}

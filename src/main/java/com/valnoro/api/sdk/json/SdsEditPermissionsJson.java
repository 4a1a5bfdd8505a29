/*
 * Groups the inputs of a permission edit: which documents, chosen by a filter and a set of GUIDs;
 * what to apply, as a permission set or template; and to whom, as an entity list or the
 * editAllEntities flag. The class only stores these values. Nothing here checks that the choices
 * agree, for example an entity list given while editAllEntities is true.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class SdsEditPermissionsJson  extends BaseJson{
	private ApiDocumentFilter documentFilter;
	/**
	 * A Set, so a GUID passed twice is kept once. It starts null when not set.
	 */
	private Set<String> documentGuids;
	private PermissionSetJson permissionSet;
	/**
	 * Edit all entities instead of a specific set of entities
	 */
	private boolean editAllEntities = false;
	/**
	 * Starts null. It is not consulted or cleared when editAllEntities is set.
	 */
	private List<PermittedEntityFromUserJson> permittedEntities;
	private PermissionsTemplateRequestJson permissionTemplate;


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

	public PermissionSetJson getPermissionSet() {
		return permissionSet;
	}

	public void setPermissionSet(PermissionSetJson permissionSet) {
		this.permissionSet = permissionSet;
	}

	/**
	 * Primitive, so it reads false unless setEditAllEntities(true) was called.
	 */
	public boolean isEditAllEntities() {
		return editAllEntities;
	}

	public void setEditAllEntities(boolean editAllEntities) {
		this.editAllEntities = editAllEntities;
	}

	public List<PermittedEntityFromUserJson> getPermittedEntities() {
		return permittedEntities;
	}

	public void setPermittedEntities(List<PermittedEntityFromUserJson> permittedEntities) {
		this.permittedEntities = permittedEntities;
	}

	public PermissionsTemplateRequestJson getPermissionTemplate() {
		return permissionTemplate;
	}

	public void setPermissionTemplate(PermissionsTemplateRequestJson permissionTemplate) {
		this.permissionTemplate = permissionTemplate;
	}
}

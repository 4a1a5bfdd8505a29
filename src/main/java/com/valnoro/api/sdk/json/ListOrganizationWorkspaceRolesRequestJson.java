package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Empty request body for listing organization workspace roles.
 */
public class ListOrganizationWorkspaceRolesRequestJson extends BaseJson {
}

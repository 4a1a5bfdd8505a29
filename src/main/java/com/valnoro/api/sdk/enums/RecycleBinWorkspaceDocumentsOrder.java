/*
 * Five sort keys for workspace documents in the recycle bin.
 */
package com.valnoro.api.sdk.enums;

public enum RecycleBinWorkspaceDocumentsOrder
{
    DISPLAY_NAME, DELETE_DATE, SIZE, UPLOADED_BY, WORKSPACE_NAME
}

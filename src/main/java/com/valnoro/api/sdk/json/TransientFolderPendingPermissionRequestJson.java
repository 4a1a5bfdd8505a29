package com.valnoro.api.sdk.json;

/** A pending request on a transient folder: the same fields as one on a workspace folder. */
public class TransientFolderPendingPermissionRequestJson extends FolderPendingPermissionRequestJson {
}

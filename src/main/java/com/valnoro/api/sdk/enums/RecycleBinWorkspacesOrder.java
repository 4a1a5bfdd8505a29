/*
 * Three sort keys for deleted workspaces: name, creation date, delete date.
 */
package com.valnoro.api.sdk.enums;

public enum RecycleBinWorkspacesOrder
{
    NAME, CREATION_DATE, DELETE_DATE
}

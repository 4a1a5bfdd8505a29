/*
 * Two entity kinds for single list data: document or folder.
 */
package com.valnoro.api.sdk.enums;

public enum SingleListDataEntityType
{
    DOCUMENT, FOLDER
}

/*
 * Four sort keys for exchange documents in the recycle bin.
 */
package com.valnoro.api.sdk.enums;

public enum RecycleBinExchangeDocumentsOrder
{
    DISPLAY_NAME, DELETE_DATE, UPLOADED_BY, MODIFIED_DATE
}

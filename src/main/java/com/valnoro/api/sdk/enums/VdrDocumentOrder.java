/*
 * Seven document sort keys covering name, sender, dates and size.
 */
package com.valnoro.api.sdk.enums;

public enum VdrDocumentOrder
{
    DOCUMENT_NAME, SENDER, SENDER_ADDRESS, LAST_UPDATED, LAST_VIEWED, SIZE, MODIFIED_DATE
}

/*
 * Two application choices, each a plain constant with no fields.
 */
package com.valnoro.api.sdk.enums;

public enum SREApplication {
   MICROSOFT_OFFICE,LIBRE_OFFICE;
}

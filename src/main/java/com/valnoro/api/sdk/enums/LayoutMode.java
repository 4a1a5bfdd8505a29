/*
 * Two layout modes, DOC with ordinal 0 and SLIDE with 1.
 */
package com.valnoro.api.sdk.enums;

public enum LayoutMode {

	DOC, SLIDE;

}

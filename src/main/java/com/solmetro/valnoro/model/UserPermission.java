package com.solmetro.valnoro.model;

/**
 * List of possible permissions which permission license can have
 */
public enum UserPermission {
    /**
     * Flags a license can carry. UserLicense tests OWNER and REQUIRES_PIN directly.
     */
    VIEW,
    PRINT,
    EDIT,
    EXTRACT_TEXT,
    NO_WATERMARK,
    HORIZONTAL_WATERMARK,
    REQUIRES_PIN,
    OWNER
}

/*
 * Room capabilities, each carrying a string equal to its constant name, which toString returns and
 * equalsName compares against.
 */
package com.solmetro.valnoro.model;

public enum RoomCapabilites {
    UPLOAD_DOCUMENT("UPLOAD_DOCUMENT"), CRU_FOLDERS("CRU_FOLDERS"),MOBILE_EDITING("MOBILE_EDITING");

    private String mCapability;

    RoomCapabilites(String capabilty) {
        mCapability = capabilty;
    }

    /**
     * Case-sensitive exact match; a null argument gives false instead of throwing.
     */
    public boolean equalsName(String otherName) {
        return otherName != null && mCapability.equals(otherName);
    }

    public String toString() {
        return this.mCapability;
    }
}

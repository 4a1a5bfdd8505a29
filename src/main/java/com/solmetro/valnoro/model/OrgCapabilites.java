/*
 * Lists organization capabilities, each holding a string equal to its constant name; toString
 * returns that string and equalsName matches it exactly, returning false for null.
 */
package com.solmetro.valnoro.model;

public enum OrgCapabilites {
    EDIT_APP_MAY_USE_MS_OFFICE("EDIT_APP_MAY_USE_MS_OFFICE"),
    EDIT_APP_MAY_USE_LIBRE_OFFICE("EDIT_APP_MAY_USE_LIBRE_OFFICE"),
    CREATE_ROOM_VDR("CREATE_ROOM_VDR");

    private String mCapability;

    OrgCapabilites(String mCapability) {
        this.mCapability = mCapability;
    }

    public boolean equalsName(String capability) {
        return (capability != null)
                && (this.mCapability.equals(capability));
    }

    @Override
    public String toString() {
        return this.mCapability;
    }
}

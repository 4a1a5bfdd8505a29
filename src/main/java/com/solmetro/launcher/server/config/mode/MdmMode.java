package com.solmetro.launcher.server.config.mode;

/**
 * The device management the container runs under, by its stored number.
 */
public enum MdmMode {
    MISSING(-1),
    NONE(0),
    ACCESS(1),
    UEM(2),
    THIRD_PARTY(3);

    private final int value;

    MdmMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown number reads as MISSING.
     */
    public static MdmMode fromValue(int value) {
        for (MdmMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return MISSING;
    }
}

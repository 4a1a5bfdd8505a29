package com.solmetro.valnoro.vfs;

public enum VFSSeekOrigin {
    /**
     * The beginning of the stream.
     */
    START,
    /**
     * Current position of the stream.
     */
    CURRENT,
    /**
     * The end of the stream.
     */
    END
}

/*
 * Checked exception for sealer failures; as an IOException subtype, IOException handlers also
 * catch it.
 */
package com.solmetro.valnoro.sealer;

import java.io.IOException;

public class SealerException extends IOException {
    private static final long serialVersionUID = 1L;

    public SealerException(String message) {
        super(message);
    }

    public SealerException(String message, Throwable cause) {
        super(message, cause);
    }
}

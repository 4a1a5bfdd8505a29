package com.solmetro.gt.MDMProvider;

import java.util.HashMap;

/**
 * Gets the key pair and certificate that MDMProviderControl makes ({0, 1: keys, 2: certificate}), or
 * null when they could not be made.
 */
public interface MDMProviderKeyCreationListener {
    void onKeyPairAndCertCreated(HashMap<Integer, byte[]> keyPairAndCert);
}

package com.solmetro.valnoro.utils;

import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * The app's cipher stream for API 23 and below; it decrypts as the platform's does.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream {

    public CipherInputStream(InputStream in, Cipher cipher) {
        super(in, cipher);
    }
}

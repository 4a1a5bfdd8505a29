/*
 * Holds one in-memory 2048-bit RSA key pair per instance, hands out its public key as Base64 text,
 * and decrypts Base64 ciphertext with the matching private key. The constructor creates the pair.
 * EncodeX509PublicKey assembles the public-key bytes that getPublicKey encodes, and decryptData
 * runs the private key through a Bouncy Castle RSA/OAEP cipher for getDecryptedData. Since the
 * pair lives only in the keyPair field, ciphertext can be decrypted only by the same instance
 * whose public key was sent out.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.util.Base64;

import com.solmetro.valnoro.WDLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang.ArrayUtils;

public class BouncyCastleCrypto {
    /**
     * Set once by the constructor and read by every key-using method; it stays null if key
     * generation fails.
     */
    private KeyPair keyPair = null;

    public BouncyCastleCrypto() {
        keyPair = generateKeys();
    }

    public String getPublicKey() {
        // NO_PADDING drops the trailing '=' characters, and replaceAll strips the line breaks
        // Android Base64 inserts without NO_WRAP, so the result is a single unpadded line.
        return Base64.encodeToString(EncodeX509PublicKey(), Base64.NO_PADDING).replaceAll("\n", "");
    }

    public String getDecryptedData(String data) {
        // Input is Base64 of the ciphertext, and the output is Base64 (newlines removed) of the
        // plaintext bytes, not the plaintext as text.
        byte[] srcString = Base64.decode(data, Base64.DEFAULT);
        byte[] decodedarray = null;
        try {
            decodedarray = decryptData(srcString);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        // Any failure inside decryptData arrives here as null, so callers get an empty string
        // rather than an exception.
        return decodedarray != null ? Base64.encodeToString(decodedarray, Base64.DEFAULT).replaceAll("\n", "") : "";
    }

    private KeyPair generateKeys() {
        KeyPair keyPair = null;
        try {
            final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            // The argument is the modulus length in bits; on a GeneralSecurityException the method
            // returns null and the instance has no keys.
            kpg.initialize(2048);
            final KeyPair kp = kpg.generateKeyPair();
            keyPair = kp;
        } catch (GeneralSecurityException e) {
            WDLog.getLog().debug(getClass(), "Security!", e);
        }
        return keyPair;
    }
    
    /**
     * Parses each pair of hex digits into one byte and then reverses the whole array, so "abcd"
     * yields {0xcd, 0xab}.
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        ArrayUtils.reverse(data);
        return data;
    }
    
    
    /**
     * Writes fixed header bytes, then the modulus length, the modulus and the exponent into one
     * buffer, in that order; any exception makes the method return null.
     */
    private byte[] EncodeX509PublicKey() {
        final RSAPublicKey pub = (RSAPublicKey) keyPair.getPublic();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {        
        byteArrayOutputStream.write(hexStringToByteArray("8230"));
        byteArrayOutputStream.write(hexStringToByteArray("2201"));
        byteArrayOutputStream.write(new byte[] { (byte) 0x30, (byte) 0x0d,
                (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48,
                (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01,
                (byte) 0x01, (byte) 0x01, (byte) 0x05 ,(byte) 0x00 });
        byteArrayOutputStream.write(hexStringToByteArray("8203"));
        byteArrayOutputStream.write(hexStringToByteArray("0f01"));
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(hexStringToByteArray("8230"));
        byteArrayOutputStream.write(hexStringToByteArray("0a01"));
        byteArrayOutputStream.write(hexStringToByteArray("8202"));
        // Turns the modulus byte count into a BigInteger and writes its bytes reversed; for a
        // 2048-bit modulus with its top bit set, toByteArray adds a sign byte, so the count is
        // 257, giving {0x01, 0x01}.
        BigInteger bigint = new BigInteger(String.valueOf(pub.getModulus().toByteArray().length),10);
        byte rb[] = bigint.toByteArray();
        ArrayUtils.reverse(rb);
        byteArrayOutputStream.write(rb);
        byteArrayOutputStream.write(pub.getModulus().toByteArray());
        byteArrayOutputStream.write(0x02);
        // The exponent's length goes out as a single byte ahead of its bytes; an exponent of 65537
        // gives length 3.
        byteArrayOutputStream.write((byte) pub.getPublicExponent().toByteArray().length);
        byteArrayOutputStream.write(pub.getPublicExponent().toByteArray());
        return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.toString();
        }
        return null;
        
    }
    

    private byte[] decryptData(byte[] data) throws IllegalBlockSizeException,
            BadPaddingException, IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException {
        final PrivateKey privkey = keyPair.getPrivate();
        try {
            // The "BC" provider is requested by name, so if no provider is registered under that
            // name getInstance throws and the method returns null.
            final Cipher mCipher = Cipher.getInstance(
                    "RSA/None/OAEPWithSHA1AndMGF1Padding", "BC");
            mCipher.init(Cipher.DECRYPT_MODE, privkey);
            // Ciphertext is cut into block-size chunks, and each chunk gets its own doFinal; with
            // a block size of 256 and 512 input bytes, the loop decrypts bytes 0–255, then
            // 256–511, and concatenates both plaintexts.
            final int blocksize = mCipher.getBlockSize();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                int offset = 0;
                while (offset < data.length) {
                    if (offset + blocksize < data.length) {
                        byteArrayOutputStream.write(mCipher.doFinal(data,offset,blocksize));
                    } else {
                        byteArrayOutputStream.write(mCipher.doFinal(data, offset, data.length - offset));
                    }
                    offset += blocksize;
                }
            } catch (Exception e) {
                e.toString();
                WDLog.getLog().printStackTrace(e);
                // The outer handler below catches this IOException, so the caller sees null
                // instead of the exception.
                throw new IOException(e);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

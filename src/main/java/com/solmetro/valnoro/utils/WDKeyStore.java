/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android Keystore under a
 * caller-chosen alias. The keystore is loaded lazily per instance; encryption creates the pair
 * when the alias is missing, while decryption expects it to exist. Text is UTF-8 encoded and cut
 * into chunks that each fit one RSA PKCS#1 block. Each chunk is encrypted on its own, and the
 * results are joined and Base64-encoded without padding or line breaks, with decryption reversing
 * these steps. Both directions log failures and return null.
 */
package com.solmetro.valnoro.utils;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.solmetro.valnoro.WDLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.security.auth.x500.X500Principal;

public class WDKeyStore {

    KeyStore keyStore = null;

    private void initKeyStore() {
        if (null != keyStore) {
            return;
        }
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }catch (Exception ex){
            WDLog.getLog().printStackTrace(ex);
        }
    }

    private void createNewKeysIfNeeded(String alias, Context MyContext) {
        try {
            // An existing pair is kept, so text encrypted earlier under the alias stays
            // decryptable.
            if (keyStore.containsAlias(alias)) {
                return;
            }

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate is valid from now for 100 years, with serial number 1.
            end.add(Calendar.YEAR, 100);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(MyContext)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=WDBB, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(spec);
            kpg.generateKeyPair();
        }
        catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }

    public String EncryptKeyStore(String alias, String encryptedText, Context MyContext) {
        initKeyStore();
        createNewKeysIfNeeded(alias, MyContext);

        try {
            // Only the public key from the certificate is used here; decryption needs the private
            // key.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

            // Empty text returns "" only after the key pair has been ensured.
            if (encryptedText.isEmpty())
                return "";

            byte[] bytes = encryptedText.getBytes(StandardCharsets.UTF_8);
            Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            bytes = blockCipher(inCipher, bytes, Cipher.ENCRYPT_MODE);

            return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
        }
        catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
        return null;
    }

    public String decryptString(String alias, String encryptedBytes) {
        initKeyStore();

        String decrypted = null;
        try {
            // For an unknown alias getKey returns null, cipher init then fails, and the method
            // returns null.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] bytes = Base64.decode(encryptedBytes, Base64.NO_PADDING | Base64.NO_WRAP);

            bytes = blockCipher(output, bytes, Cipher.DECRYPT_MODE);

            decrypted = new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);

        }
        catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
        return decrypted;
    }

    public void DeleteAlias(String alias) {
        initKeyStore();
        try {
            keyStore.deleteEntry(alias);
        }
        catch (KeyStoreException e) {
           WDLog.getLog().printStackTrace(e);
        }
    }

    private byte[] blockCipher(Cipher cipher, byte[] bytes, int mode) throws BadPaddingException, IllegalBlockSizeException {
        byte[] buffer = new byte[0];
        byte[] crypt;
        byte[] cryptBuf;

        // 245 is the 256-byte block of a 2048-bit key minus 11 bytes of PKCS#1 v1.5 padding; every
        // ciphertext block is 256 bytes, so decryption reads 256 bytes at a time.
        int blockSizeEnc = 245;

        int blockSizeDec = 256;
        int blockSize = mode==Cipher.ENCRYPT_MODE ? blockSizeEnc : blockSizeDec;

        // Input shorter than one block gets a buffer of exactly its length.
        cryptBuf = new byte[bytes.length < blockSize ? bytes.length : blockSize];

        int j = 0;

        // For example, 500 plaintext bytes make chunks of 245, 245 and 10, giving 768 bytes of
        // ciphertext, or 1024 Base64 characters.
        for (int i = 0; i < bytes.length; i++) {

            if (i > 0 && i % blockSize == 0) {
                crypt = cipher.doFinal(cryptBuf);
                buffer = append(buffer, crypt);
                // The last chunk is sized to the remainder: at i=490 of 500 bytes, 490+245 exceeds
                // 500, so the chunk holds 10 bytes.
                cryptBuf = new byte[i+blockSize > bytes.length ? bytes.length - i : blockSize];
                j = 0;
            }

            cryptBuf[j++] = bytes[i];
        }

        // Encrypts the final, possibly partial chunk, which the loop itself never flushes.
        crypt = cipher.doFinal(cryptBuf);
        buffer = append(buffer, crypt);

        return buffer;
    }

    /**
     * Returns a new array holding prefix then suffix; neither input is changed.
     */
    private byte[] append(byte[] prefix, byte[] suffix) {
        byte[] toReturn = new byte[prefix.length + suffix.length];
        for (int i=0; i< prefix.length; i++) {
            toReturn[i] = prefix[i];
        }
        for (int i=0; i< suffix.length; i++) {
            toReturn[i+prefix.length] = suffix[i];
        }
        return toReturn;
    }

}

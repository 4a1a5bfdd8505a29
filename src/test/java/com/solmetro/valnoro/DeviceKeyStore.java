package com.solmetro.valnoro;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's key store ("AndroidKeyStore", which Android installs in each app process and
 * Robolectric lacks), as the runner plays the device: RSA key pairs made for an alias through
 * KeyPairGeneratorSpec and kept in memory for the JVM. Only what the app calls (WDKeyStore).
 */
public final class DeviceKeyStore extends java.security.Provider {
    private static final Map<String, KeyStore.PrivateKeyEntry> KEYS = new ConcurrentHashMap<>();

    /** Installs the key store once per JVM; its keys outlive the app's processes, as on a device. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new DeviceKeyStore());
    }

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "the device's key store, in memory");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** A key pair's certificate: it carries the public key, which is what the app reads from it. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;
        KeyCertificate(PublicKey key) { super("X.509"); this.key = key; }
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String provider) { }
        @Override public String toString() { return "key certificate " + key.getAlgorithm(); }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private int size = 2048;

        @Override public void initialize(int keysize, SecureRandom random) { size = keysize; }

        /** Takes the alias and size of the android.security.KeyPairGeneratorSpec (by name: the class is the sandbox's). */
        @Override public void initialize(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int asked = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                if (asked > 0) size = asked;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(size);
                KeyPair pair = rsa.generateKeyPair();
                KEYS.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{new KeyCertificate(pair.getPublic())}));
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.containsKey(alias) ? KEYS.get(alias).getPrivateKey() : null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return KEYS.containsKey(alias) ? KEYS.get(alias).getCertificateChain() : null; }
        @Override public Certificate engineGetCertificate(String alias) { return KEYS.containsKey(alias) ? KEYS.get(alias).getCertificate() : null; }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) { return KEYS.get(alias); }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(java.io.OutputStream out, char[] password) { }
        @Override public void engineLoad(java.io.InputStream in, char[] password) { }
    }
}

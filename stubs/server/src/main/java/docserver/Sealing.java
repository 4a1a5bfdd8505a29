/*
 * Replacement document server (stubs/server): the cryptography. Key pairs for users, a domain and
 * everyone; private keys handed out RSA-OAEP-wrapped under the key the client sends to /users/keys;
 * protected PDFs sealed in the layout the app's sealer/Unsealer reads (AES content, publishing
 * licence, 16-byte index, magic), documents' encrypted copies for the offline store, and user licences whose
 * encrypted data LicenseParser decrypts.
 * The TLS certificate is made at start by the JDK's keytool. Written from the client code.
 */
package docserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Sealing {

    /** The magic that closes a sealed file (Unsealer.MAGIC_BYTES). */
    static final byte[] MAGIC = {
            (byte) 0xe6, 0x3a, 0x48, 0x46, (byte) 0xd2, (byte) 0xa4, 0x48, 0x3f,
            (byte) 0xea, (byte) 0xeb, (byte) 0xe6, (byte) 0xc2, (byte) 0x92, (byte) 0x91, 0x64, 0x49,
            0x2f, 0x29, 0x24, 0x65, (byte) 0xd3, (byte) 0xd6, 0x19, 0x79,
            0x2f, 0x31, (byte) 0x98, 0x2a, 0x4b, (byte) 0xc6, 0x53, (byte) 0xd3};
    static final String OAEP = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A 2048-bit pair as {base64 X.509 public, base64 PKCS#8 private}. The client strips trailing
     * zero bytes from an unwrapped private key, so a pair whose encoding ends in one is not used.
     */
    public static String[] newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        while (true) {
            KeyPair kp = g.generateKeyPair();
            byte[] priv = kp.getPrivate().getEncoded();
            if (priv[priv.length - 1] != 0)
                return new String[]{b64(kp.getPublic().getEncoded()), b64(priv)};
        }
    }

    public static String newContentKey() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        return b64(k);
    }

    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }
    static byte[] unb64(String s) { return Base64.getMimeDecoder().decode(s.trim()); }

    public static PublicKey publicKey(String b64) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(unb64(b64)));
    }

    /** RSA-OAEP(SHA-1) in blocks of at most keySize-42 bytes, each giving one keySize block. */
    public static byte[] wrap(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance(OAEP);
        c.init(Cipher.ENCRYPT_MODE, key);
        int keyBytes = (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        int chunk = keyBytes - 42;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += chunk)
            out.writeBytes(c.doFinal(data, i, Math.min(chunk, data.length - i)));
        return out.toByteArray();
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * The sealed file: content encrypted with AES in mode (CTR with a zero counter block, or ECB
     * over zero-padded blocks), the publishing licence XML, padding that keeps the trailer inside
     * the last 4096 bytes reachable, the index (content offset/size, licence offset/size, each
     * little-endian int) and the magic.
     */
    public static byte[] seal(byte[] plain, byte[] key, String mode, String docGuid, String docUrl, String issuer) throws GeneralSecurityException {
        byte[] content;
        if ("ECB".equals(mode)) {
            byte[] padded = new byte[(plain.length + 15) / 16 * 16];
            System.arraycopy(plain, 0, padded, 0, plain.length);
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            content = c.doFinal(padded);
        } else {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            content = c.doFinal(plain);
        }
        String pl = "<body><pl><documentId>" + xml(docGuid) + "</documentId><documenturl>" + xml(docUrl)
                + "</documenturl><issuer><name>" + xml(issuer) + "</name></issuer><blockCipherMode>" + mode
                + "</blockCipherMode></pl></body>";
        byte[] licence = ("<ValnoRoPDF><pl>" + xml(pl) + "</pl></ValnoRoPDF>").getBytes(StandardCharsets.UTF_8);
        int pad = Math.max(0, 4096 - (content.length + licence.length + 16 + MAGIC.length));
        ByteBuffer b = ByteBuffer.allocate(content.length + licence.length + pad + 16 + MAGIC.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(content).put(licence).put(new byte[pad]);
        b.putInt(0).putInt(content.length).putInt(content.length).putInt(licence.length);
        b.put(MAGIC);
        return b.array();
    }

    /** A document's copy for the app's offline store: AES-CBC with a zero IV and PKCS#5 padding under the content key. */
    public static byte[] encrypt(byte[] plain, byte[] key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(plain);
    }

    /**
     * The user licence: its data part names the user, the times (seconds since the epoch, 0 for
     * none) and the version; its encrypted data (UTF-16LE XML wrapped under the user's public key)
     * carries the content key and the permission attributes LicenseParser reads; watermarks (XML, may
     * be empty) follow the data part.
     */
    public static String licence(String email, String docGuid, String versionUuid, String contentKey,
                                 List<String> granted, long validUntil, long expiration, PublicKey userKey, String watermarks) throws GeneralSecurityException {
        StringBuilder perms = new StringBuilder("<permissions");
        for (String p : new String[]{"view", "print", "edit", "extract", "nowatermark", "horizontalwatermark", "requirespin", "owner"})
            perms.append(' ').append(p).append("='").append(granted.contains(p) ? "True" : "False").append('\'');
        String data = "<data><documentId>" + xml(docGuid) + "</documentId><content><contentkey>" + contentKey
                + "</contentkey></content>" + perms + "/></data>";
        byte[] enc = wrap(data.getBytes(StandardCharsets.UTF_16LE), userKey);
        return "<body><eul><data><issuedto>" + xml(email) + "</issuedto><validuntil>" + validUntil
                + "</validuntil><expirationtime>" + expiration + "</expirationtime><currentVersionId>" + xml(versionUuid)
                + "</currentVersionId><encrypteddata>" + b64(enc) + "</encrypteddata></data>" + watermarks + "</eul></body>";
    }

    /**
     * Makes a key pair and a self-signed certificate for localhost and the other names with keytool,
     * writes the certificate alone into the trust store trustFile (PKCS12, password "changeit") and returns
     * the server's TLS context.
     */
    public static SSLContext tls(File work, File trustFile, String... names) throws IOException, GeneralSecurityException, InterruptedException {
        work.mkdirs();
        File ks = new File(work, "server.p12"), cert = new File(work, "server.cer");
        ks.delete(); cert.delete(); trustFile.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath(), san = "SAN=dns:localhost";
        for (String name : names) san += ",dns:" + name;
        keytool(keytool, "-genkeypair", "-alias", "docserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", san, "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit");
        keytool(keytool, "-exportcert", "-alias", "docserver", "-keystore", ks.getPath(), "-storepass", "changeit", "-file", cert.getPath());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "docserver", "-file", cert.getPath(), "-keystore", trustFile.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (var in = new java.io.FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void keytool(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }
}

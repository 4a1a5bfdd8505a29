package com.solmetro.valnoro.sealer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A sealed document (encrypted content, publish licence, index and magic at its end) read back by Unsealer. */
@RunWith(RobolectricTestRunner.class)
public class UnsealerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private File seal(byte[] content, String mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/" + mode + "/NoPadding", "BC");
        if (mode.equals("CTR")) {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[16]));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        }
        byte[] encrypted = cipher.doFinal(content);
        String pl = "<body><pl><documentId>doc-42</documentId><documenturl>https://site.example/docs/doc-42?x=1</documenturl>"
                + "<issuer><name>Example Org</name></issuer><blockCipherMode>" + mode + "</blockCipherMode></pl></body>";
        byte[] licence = ("<ValnoRoPDF><pl>" + pl.replace("<", "&lt;").replace(">", "&gt;") + "</pl></ValnoRoPDF>")
                .getBytes(StandardCharsets.UTF_8);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encrypted);
        out.write(licence);
        out.write(new byte[5000]);
        out.write(new SealedDocumentIndexTable(new StorageDescriptor(0, encrypted.length),
                new StorageDescriptor(encrypted.length, licence.length)).getBytes());
        out.write(Unsealer.MAGIC_BYTES);
        File file = tmp.newFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out.toByteArray());
        }
        return file;
    }

    @Test
    public void sealedDocumentGivesItsInfoAndPlainContent() throws Exception {
        byte[] content = "%PDF-1.4 sealed content that spans more than one AES block".getBytes(StandardCharsets.US_ASCII);
        File sealed = seal(content, "CTR");

        Unsealer unsealer = new Unsealer();
        DocumentInfo info = unsealer.extractDocumentInfo(new RandomAccessFile(sealed, "r"));
        assertEquals("doc-42", info.getUuid());
        assertEquals("CTR", info.getBlockCipherMode());
        assertEquals("https://site.example/", info.getServerName());

        try (InputStream in = unsealer.getInputStream(new RandomAccessFile(sealed, "r"), KEY, 0, info.getBlockCipherMode())) {
            assertArrayEquals(content, IOUtils.toByteArray(in));
        }
    }

    @Test
    public void ecbSealedContentIsDecryptedBlockByBlock() throws Exception {
        byte[] content = "sixteen byte blk".getBytes(StandardCharsets.US_ASCII);
        File sealed = seal(content, "ECB");
        try (InputStream in = new Unsealer().getInputStream(new RandomAccessFile(sealed, "r"), KEY, 0, "ECB")) {
            assertArrayEquals(content, IOUtils.toByteArray(in));
        }
    }

    @Test
    public void fileWithoutTheMagicIsRefused() throws Exception {
        File plain = tmp.newFile();
        try (FileOutputStream fos = new FileOutputStream(plain)) {
            fos.write(new byte[8192]);
        }
        try {
            new Unsealer().extractToc(new RandomAccessFile(plain, "r"));
            fail("a file that is not sealed must be refused");
        } catch (SealerException expected) {
        }
    }
}

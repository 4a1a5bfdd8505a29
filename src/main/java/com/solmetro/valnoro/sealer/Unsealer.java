package com.solmetro.valnoro.sealer;

import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.input.BoundedInputStream;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Unsealer {

    static final byte[] MAGIC_BYTES = new byte[]{
    // sealed document magic
            (byte) 0xe6, (byte) 0x3a, (byte) 0x48, (byte) 0x46,
            (byte) 0xd2, (byte) 0xa4, (byte) 0x48, (byte) 0x3f,
            (byte) 0xea, (byte) 0xeb, (byte) 0xe6, (byte) 0xc2,
            (byte) 0x92, (byte) 0x91, (byte) 0x64, (byte) 0x49,
            (byte) 0x2f, (byte) 0x29, (byte) 0x24, (byte) 0x65,
            (byte) 0xd3, (byte) 0xd6, (byte) 0x19, (byte) 0x79,
            (byte) 0x2f, (byte) 0x31, (byte) 0x98, (byte) 0x2a,
            (byte) 0x4b, (byte) 0xc6, (byte) 0x53, (byte) 0xd3 };


    public DocumentInfo extractDocumentInfo(RandomAccessFile in) throws IOException {
        final SealedDocumentIndexTable toc = extractToc(in);
        final byte[] publishLicenseXmlBytes = new byte[toc.getLicenseDescriptor().getSize()];
        in.seek(toc.getLicenseDescriptor().getOffset());
        in.read(publishLicenseXmlBytes);
        String xml = new String(publishLicenseXmlBytes);
        final XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Document wdpDoc = XMLUtil.getDomDocument(xPath.evaluate("/ValnoRoPDF/pl", XMLUtil.getDomDocument(xml)));
            String documentId = xPath.evaluate("/body/pl/documentId", wdpDoc);
            String documentUrl = xPath.evaluate("/body/pl/documenturl", wdpDoc);
            String organizationName = xPath.evaluate("/body/pl/issuer/name", wdpDoc);
            documentUrl = Uri.parse(documentUrl).buildUpon().path("/").query("").fragment("").build().toString();
            String mode = xPath.evaluate("/body/pl/blockCipherMode", wdpDoc);
            return new DocumentInfo(documentId, documentUrl, organizationName, mode);
        } catch (SAXException e) {
            throw new SealerException("Could not extract or parse the publish license", e);
        } catch (XPathExpressionException e) {
            throw new SealerException("Could not extract or parse the publish license", e);
        }
    }

    public InputStream getInputStream(RandomAccessFile file, byte[] key, int readOffset, String mode) throws IOException {

        final SealedDocumentIndexTable toc = extractToc(file);

        final byte[] ivBytes = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        };

        Cipher cipher;

        try {
            cipher = Cipher.getInstance("AES/" + mode + "/NoPadding", "BC");
            if (mode.equals("ECB")) {
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            } else if (mode.equals("CTR")) {
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivBytes));
            } 
        } catch (GeneralSecurityException e) {
            throw new SealerException("Cipher initialization failed", e);
        }

        file.seek(toc.getContentDescriptor().getOffset() + readOffset);
        final InputStream boundedInputStream = new BoundedInputStream(Channels.newInputStream(file.getChannel()),
                toc.getContentDescriptor().getSize());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return new com.solmetro.valnoro.utils.CipherInputStream(boundedInputStream, cipher);
        } else {
            return new javax.crypto.CipherInputStream(boundedInputStream, cipher);
        }
    }

    public SealedDocumentIndexTable extractToc(RandomAccessFile file) throws IOException {
        // read from the end of the file and search for the magic header
        final byte[] chunk = new byte[4096];
        file.seek(file.length() - chunk.length);
        file.read(chunk);
        final int magicPos = KPM.indexOf(chunk, MAGIC_BYTES);
        if (magicPos < 0) {
            throw new SealerException("File format error: failed to find sealed file magic");
        }
        // the index entry should be 16 bytes before the magic start - read there
        final byte[] indexEntryBytes = new byte[16];
        file.seek(file.length() - (4096 - magicPos) - 16L);
        file.read(indexEntryBytes);
        return SealedDocumentIndexTable.fromBytes(indexEntryBytes);
    }
}

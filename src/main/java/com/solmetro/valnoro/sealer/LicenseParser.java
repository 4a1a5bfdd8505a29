/*
 * Turns a license XML string into a UserLicense. Plain fields such as the issued-to user, the
 * validity and expiration times and the version id are read from body/eul/data. The base64
 * encrypteddata is then RSA-decrypted with the caller's private key in fixed-size blocks. The
 * decrypted bytes are read as UTF-16 little-endian text, stripped of trailing NULs and parsed
 * again as XML, yielding the document id, content key and permission flags.
 */
package com.solmetro.valnoro.sealer;

import android.util.Base64;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.model.UserPermission;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LicenseParser {
    private final XPath xpath = XPathFactory.newInstance().newXPath();

    /**
     * RSA with OAEP padding built on SHA-1 and MGF1, requested below from the provider named BC.
     */
    private static final String LICENSE_ENCRYPTION_CIPHER = "RSA/None/OAEPWithSHA1AndMGF1Padding";

    /**
     * Each key is an XPath test on the inner document that holds only when data/permissions
     * carries that attribute with the exact text 'True'; 'true' or '1' would not match.
     */
    private static final Map<String, UserPermission> permissionXPathExpressions = new HashMap<String, UserPermission>();

    static {
        permissionXPathExpressions.put("data/permissions" +
                "[@view='True']", UserPermission.VIEW);

        permissionXPathExpressions.put("data/permissions" +
                "[@print='True']", UserPermission.PRINT);

        permissionXPathExpressions.put("data/permissions" +
                "[@edit='True']", UserPermission.EDIT);

        permissionXPathExpressions.put("data/permissions" +
                "[@extract='True']", UserPermission.EXTRACT_TEXT);

        permissionXPathExpressions.put("data/permissions" +
                "[@nowatermark='True']", UserPermission.NO_WATERMARK);

        permissionXPathExpressions.put("data/permissions" +
                "[@horizontalwatermark='True']", UserPermission.HORIZONTAL_WATERMARK);

        permissionXPathExpressions.put("data/permissions" +
                "[@requirespin='True']", UserPermission.REQUIRES_PIN);

        permissionXPathExpressions.put("data/permissions" +
                "[@owner='True']", UserPermission.OWNER);
    }


    public UserLicense parseLicense(String licenseXmlString, PrivateKey pk) throws IOException, SAXException, XPathExpressionException, GeneralSecurityException, NumberFormatException {
        Document domDocument = XMLUtil.getDomDocument(licenseXmlString);

        // XPath returns an empty string for a missing node. A missing validuntil or expirationtime
        // therefore makes Long.valueOf throw NumberFormatException, while missing text fields just
        // come back empty.
        String userId = xpath.evaluate("body/eul/data/issuedto", domDocument);
        long validUntil = Long.valueOf(xpath.evaluate("body/eul/data/validuntil", domDocument));
        long expirationTime = Long.valueOf(xpath.evaluate("body/eul/data/expirationtime", domDocument));
        String documentVersionId = xpath.evaluate("body/eul/data/currentVersionId", domDocument);

        String base64Licence = xpath.evaluate("body/eul/data/encrypteddata", domDocument);
        // Flag 0 is Base64.DEFAULT.
        byte[] encryptedBytes = Base64.decode(base64Licence, 0);

        byte[] licenseBytes = decryptLicenseData(encryptedBytes, pk);

        // UnicodeLittleUnmarked is UTF-16 little-endian with no byte-order mark.
        String licString = new String(licenseBytes, "UnicodeLittleUnmarked");
        // Removes a run of NUL characters at the end of the decoded text before it is parsed as
        // XML.
        String licensePadding = "\0+$";
        licString = licString.replaceAll(licensePadding, "");
        Document licenseDomDocument = XMLUtil.getDomDocument(licString);

        String rootID = xpath.evaluate("data/documentId", licenseDomDocument);
        String base64ContentKey = xpath.evaluate("data/content/contentkey", licenseDomDocument);

        byte[] contentKey = Base64.decode(base64ContentKey, 0);

        Set<UserPermission> permissions = new HashSet<UserPermission>();
        for (Map.Entry<String, UserPermission> permissionXpath : permissionXPathExpressions.entrySet()) {
            // A BOOLEAN result is true when the expression selects at least one node, so each
            // matching attribute adds its permission and an absent one adds nothing.
            boolean isPermissionSet = (Boolean) xpath.evaluate(permissionXpath.getKey(), licenseDomDocument, XPathConstants.BOOLEAN);
            if (isPermissionSet) {
                permissions.add(permissionXpath.getValue());
            }
        }

        return new UserLicense(rootID, userId, contentKey, permissions, documentVersionId, expirationTime, validUntil);
    }

    /**
     * Decrypts the license data block by block with the given RSA private key.
     */
    private byte[] decryptLicenseData(byte[] encryptedLicenseData, PrivateKey pk) throws IllegalBlockSizeException, BadPaddingException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(LICENSE_ENCRYPTION_CIPHER, "BC");
        } catch (NoSuchProviderException e) {
            WDLog.getLog().printStackTrace(e);
        }
        cipher.init(Cipher.DECRYPT_MODE, pk);

        // Input is cut into blockSize pieces and each piece is decrypted by its own doFinal, with
        // the plaintexts appended in order; input twice the block size gives two calls.
        int blockSize = cipher.getBlockSize();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int j = 0;

        while (j < encryptedLicenseData.length) {
            baos.write(cipher.doFinal(encryptedLicenseData, j, blockSize));
            j += blockSize;
        }

        return baos.toByteArray();
    }
}

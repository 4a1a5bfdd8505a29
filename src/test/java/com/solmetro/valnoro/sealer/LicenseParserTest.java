package com.solmetro.valnoro.sealer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.model.UserPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** The user's licence of a sealed document: its encrypted part opened with the user's private key. */
@RunWith(RobolectricTestRunner.class)
public class LicenseParserTest {

    @Test
    public void licenceGivesTheContentKeyPermissionsAndTimes() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        byte[] contentKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

        String data = "<data><documentId>doc-42</documentId><content><contentkey>"
                + Base64.encodeToString(contentKey, Base64.NO_WRAP) + "</contentkey></content>"
                + "<permissions view='True' print='True' edit='False' requirespin='True'/></data>";
        byte[] plain = data.getBytes("UTF-16LE");
        Cipher rsa = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding", "BC");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += 200) {
            encrypted.write(rsa.doFinal(plain, i, Math.min(200, plain.length - i)));
        }
        String licence = "<body><eul><data><issuedto>ann@example.com</issuedto><validuntil>1900000000</validuntil>"
                + "<expirationtime>0</expirationtime><currentVersionId>v7</currentVersionId><encrypteddata>"
                + Base64.encodeToString(encrypted.toByteArray(), Base64.NO_WRAP) + "</encrypteddata></data></eul></body>";

        UserLicense license = new LicenseParser().parseLicense(licence, keys.getPrivate());

        assertEquals("doc-42", license.getGuid());
        assertEquals("ann@example.com", license.getUserAddress());
        assertEquals("v7", license.getCurrentVersionId());
        assertEquals(1900000000L, license.getValidUntil());
        assertArrayEquals(contentKey, license.getContentKey());
        assertTrue(license.hasPermission(UserPermission.VIEW));
        assertTrue(license.hasPermission(UserPermission.PRINT));
        assertTrue(license.hasPermission(UserPermission.REQUIRES_PIN));
        assertFalse(license.hasPermission(UserPermission.EDIT));
        assertFalse(license.isOwner());
    }
}

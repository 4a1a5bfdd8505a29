package com.solmetro.valnoro.sealer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.DocumentStorage;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** A licence kept for offline use is checked before the document opens: one past its valid-until time is refused. */
@RunWith(RobolectricTestRunner.class)
public class LicenceExpiryTest {

    @Test
    public void expiredLicenceIsRefusedAndCurrentOneAccepted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b7d2468");
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, "ann@example.com", "https://site.example");
        WDAndroidAccountManager.get(context).addAccountExplicitly(account, null, null);
        ValnoRoAccountManager.setActiveAccount(account, context);
        ValnoroSecureDataCrypter.getInstance().init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
        long now = System.currentTimeMillis() / 1000;

        // As BackgroundUpdateManager keeps the licence acquired for a cached document.
        DocumentStorage.saveLicense(context, account, licence(keys, "doc-old", now - 3600), "doc-old");
        DocumentStorage.saveLicense(context, account, licence(keys, "doc-new", now + 3600), "doc-new");

        assertFalse(ValnoRoAPIClientImpl.isLicenseValidForDoc(context, account, "doc-old", "v7", privateKey));
        assertTrue(ValnoRoAPIClientImpl.isLicenseValidForDoc(context, account, "doc-new", "v7", privateKey));
    }

    private static String licence(KeyPair keys, String guid, long validUntil) throws Exception {
        String data = "<data><documentId>" + guid + "</documentId><content><contentkey>"
                + Base64.encodeToString("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP)
                + "</contentkey></content><permissions view='True'/></data>";
        byte[] plain = data.getBytes("UTF-16LE");
        Cipher rsa = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding", "BC");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += 200) {
            encrypted.write(rsa.doFinal(plain, i, Math.min(200, plain.length - i)));
        }
        // The server's answer to the licence request, as it is kept.
        return "{\"license\":\"<body><eul><data><issuedto>ann@example.com</issuedto><validuntil>" + validUntil + "</validuntil>"
                + "<expirationtime>0</expirationtime><currentVersionId>v7</currentVersionId><encrypteddata>"
                + Base64.encodeToString(encrypted.toByteArray(), Base64.NO_WRAP) + "</encrypteddata></data></eul></body>\",\"latestVersion\":1}";
    }
}

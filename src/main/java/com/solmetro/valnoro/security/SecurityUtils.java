package com.solmetro.valnoro.security;

import android.content.Context;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoRoDocumentLoadException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class SecurityUtils {
	public static byte[] createDTGKey(String key){
		return Arrays.copyOfRange(key.getBytes(),0,32);
	}
	
    public static Cipher createDTGEncryptCipher(byte[] keyBytes) throws IOException {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final byte[] ivBytes = new byte[16];
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
            return cipher;
        } catch (Exception e) {
            throw new IOException("createDTGEncryptCipher failed", e);
        }
    }

    public static Cipher createDTGEncryptCipher(String key) throws IOException {
		return createDTGEncryptCipher(createDTGKey(key));
	}
    
	public static Cipher createDTGDecryptCipher(byte[] keyBytes) throws IOException {
        try {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return cipher;
        } catch (Exception e) {
        	throw new IOException("createDTGDecryptCipher failed", e);
        }
       
    }
	
    public static Cipher createDTGDecryptCipher(String key) throws IOException {
		return createDTGDecryptCipher(createDTGKey(key));
	}
    
    public static UserLicense getUserLicense(ValnoRoAPIClient client, String licenseId)
            throws ValnoroServerException, ValnoRoAccountException, IOException, XPathExpressionException, SAXException, GeneralSecurityException {
        String base64EncodedPrivateKey = client.getPrivateKey();
        String base64EncodedRSAKeyContainer = client.getLicense(licenseId);
        return client.generateUserLicense(base64EncodedRSAKeyContainer, base64EncodedPrivateKey);
    }

    public static byte[] getDocumentKeyAndCheckPin(ValnoRoAPIClient client, String licenseId, boolean checkPin, Context context)
            throws ValnoroServerException, ValnoRoAccountException, IOException, XPathExpressionException,
            SAXException, GeneralSecurityException, ValnoRoDocumentLoadException {
        UserLicense userLicense = getUserLicense(client, licenseId);
        if(checkPin && context != null && userLicense.isPinRequired(context) && !ValnoRoAccountManager.isPasscodeSet(context)){
            throw new ValnoRoDocumentLoadException(ResultCode.PASSCODE_REQUIRED);
        }
        return userLicense.getContentKey();
    }

    public static byte[] getDocumentKey(ValnoRoAPIClient client, String licenseId)
        throws ValnoroServerException, ValnoRoAccountException, IOException, XPathExpressionException,
        SAXException, GeneralSecurityException, ValnoRoDocumentLoadException {
        return getDocumentKeyAndCheckPin(client, licenseId, false, null);
    }

    public static Cipher createServerDecryptCipher(byte[] documentKey) throws IOException {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final byte[] ivBytes = new byte[16]; // zero IV
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(documentKey, "AES"), new IvParameterSpec(ivBytes));
            return cipher;
        } catch (Exception e) {
            throw new IOException("createServerDecryptCipher failed", e);
        }
    }

    public static Cipher createServerDecryptCipher(ValnoRoAPIClient client, String licenseUri) throws IOException {
        try {
            byte[] documentKey = getDocumentKey(client, licenseUri);
            return createServerDecryptCipher(documentKey);
        } catch (Exception e) {
            throw new IOException("createServerDecryptCipher failed", e);
        }
    }
}

/*
 * Provides hex MD5 and SHA-256 digests, conversions between strings and bytes in the platform
 * default charset, and a bcrypt hash of a passcode salt tied to the device's ANDROID_ID.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.mindrot.jbcrypt.BCrypt;

public class HashUtils {
	public static final String ADDITIONAL_SALT_FOR_STORING_PASSCODE="wdox";

	public static String getMD5HashHex(String input) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(input.getBytes());
		// BigInteger drops leading zero digits, so the loop pads back to the full 32 hex
		// characters of a 16-byte digest.
		String hashtext = new BigInteger(1, md.digest()).toString(16);
		while (hashtext.length() < 32) { //zero pad it
			hashtext = "0" + hashtext;
		}
		return hashtext;
	}

	public static String getMD5HashHexForDocGUID(String input) throws NoSuchAlgorithmException {
		// Wraps the input in fixed text before hashing, so the result differs from getMD5HashHex
		// of the bare input.
		String quirkedIdentifier = "_wdoxQuirk:" + input + ":0;";
		return getMD5HashHex(quirkedIdentifier);
	}
	
    public static byte[] getSHAHash(String str){
    	// Rejects empty input before hashing; the text is encoded with the platform default
    	// charset.
    	ParameterVerifier.verifyNonEmptyString(str, "Empty text cannot be hashed");
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        sha.reset();
        return sha.digest(str.getBytes());
    }

    public static String getSHAHashString(String str){
        return bin2hex(getSHAHash(str));
    }
    
    public static byte[] getBytesfromString(String str) {
    	
		byte[] bytes = null;
		// Null or empty input returns null rather than an empty array.
		if(!TextUtils.isEmpty(str)){
			try {
				bytes = str.getBytes(getCharSet());
			} catch (UnsupportedEncodingException e) {
			}
		}
    	return bytes;
    }
    
    public static String getStringFromBytes(byte[] bytes) {
    	
		String str = null;
		if(bytes!=null){
			try {
				str = new String(bytes,getCharSet());
			} catch (UnsupportedEncodingException e) {
			}
		}
    	return str;
    }

    private static String getCharSet(){
        return Charset.defaultCharset().name();
    }
    
    public static String bin2hex(byte[] data) {
        // The field width is twice the byte count, so leading zero bytes survive; a 32-byte
        // SHA-256 digest always gives 64 hex characters.
        return String.format("%0" + (data.length*2) + "x", new BigInteger(1, data));
    }



    @SuppressLint("HardwareIds")
    public static String getBcryptHash(byte[] passcodeSalt, Context context) {
        String saltBase64 = Base64.encodeToString(passcodeSalt, Base64.NO_PADDING);
        // The device id bytes are copied eight times at 16-byte offsets (0, 16, … 112) into a
        // 128-byte buffer whose other bytes stay zero.
        byte[] deviceIdSalt = new byte[128];
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final byte[] deviceIdBytes = deviceId.getBytes();
        for (int i = 0; i<8; i++) {
            for (int j = 0; j< deviceIdBytes.length; j++){
                deviceIdSalt[i*16+j] = deviceIdBytes[j];
            }
        }
        String deviceIdSaltBase64 = Base64.encodeToString(deviceIdSalt, Base64.NO_PADDING);
        // In bcrypt's "$2a$NN$" prefix, 04 is the cost, meaning 2^4 rounds. The Base64 device-id
        // buffer supplies the salt, and the Base64 passcode salt is the value that gets hashed.
        String fullySaltedSalt = "$2a$04$"+deviceIdSaltBase64;
        return BCrypt.hashpw(saltBase64, fullySaltedSalt);
    }

}

/*
 * Derives the identifiers an OAuth client sends: a 12-character hex device ID hashed from the
 * Wi-Fi MAC address, a per-account random device code kept in account user data, and a fixed
 * client ID, secret and redirect path. All members are static, and the only stored state is the
 * device code held through the account manager.
 */
package com.solmetro.valnoro.authenticator.oauth;

import android.accounts.Account;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OAuthClientIdentity {
    
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String DUMMY_DEVICE_ID = "1a2b3c445e6f";
    
    private static final String REDIRECT_URI="/android/oauth/redirect";


    public static String getDeviceID(Context context){
		WifiManager wifiMan = (WifiManager) context.getSystemService(
		        Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();
		String deviceId = null;
		
		if (!TextUtils.isEmpty(macAddr) && macAddr.contains(":")){
			// Colons are stripped, then the MAC text is SHA-256 hashed and printed as upper-case
			// hex, which gives 64 characters; only the first 12 are kept.
			deviceId = bin2hex(getHash(TextUtils.join("", macAddr.split(":"))));
			
			if (deviceId.length() > 12){
				deviceId = deviceId.substring(0, 12);
			}
		}
		
		// An empty or colon-free MAC address falls back to DUMMY_DEVICE_ID, so a non-empty ID is
		// returned.
		if (TextUtils.isEmpty(deviceId)){
			deviceId = DUMMY_DEVICE_ID;
		}
		
		return deviceId;
    }

    public static String getDeviceCode(final Context context, final WDAndroidAccountManager accountManager, Account account){
        String deviceCode = null;
        if (account!=null){
        	deviceCode = accountManager.getUserData(account, "oauth_device_code");
            // A missing or empty stored code is replaced by a new random UUID saved under
            // "oauth_device_code", so later calls for the same account return the same value; a
            // null account yields null.
            if(TextUtils.isEmpty(deviceCode)){
            	deviceCode = UUID.randomUUID().toString();
                accountManager.setUserData(account, "oauth_device_code", deviceCode);
            }
        }
        return deviceCode;
    }
    
    private static byte[] getHash(String str) {
    	MessageDigest digest = null;
    	try {
    		digest = MessageDigest.getInstance("SHA-256");
    	} catch (NoSuchAlgorithmException e1) {
    	    e1.printStackTrace();
    	}
        digest.reset();
        return digest.digest(str.getBytes());
    }
    
    private static String bin2hex(byte[] data) {
        // The width pads to two hex digits per byte, keeping leading zero bytes that BigInteger
        // drops; {0x00, 0x0F} formats with "%04X" as "000F".
        return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
    }
    

    public static String getClientID(){
    	return CLIENT_ID;
    }

    public static String getClientSecret(){
        return CLIENT_SECRET;
    }

    public static String getRedirecturi(){
        return REDIRECT_URI;
    }

    
    
}

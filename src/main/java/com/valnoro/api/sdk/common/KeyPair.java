/*
 * Holds a public and a private key string in a Pair, with the public key as left and the private
 * key as right.
 */
package com.valnoro.api.sdk.common;

public class KeyPair {
	Pair<String, String> keys;
	public KeyPair(String publicKey, String privateKey){
		keys = new Pair<String, String>(publicKey, privateKey);
	}
	
	public String getPublicKey(){
		return keys.getLeft();
	}
	
	public String getPrivateKey(){
		return keys.getRight();
	}
}

/*
 * Encrypts and decrypts app data with a random 256-bit AES content key. That key is kept on disk,
 * itself encrypted under a key derived from the passphrase or PIN given to init. A lazily created
 * singleton holds the passphrase, the cached content key and the two Cipher objects that the
 * static encrypt and decrypt overloads share under separate locks. The first instance-level
 * encrypt or decrypt after init derives the passphrase key and decrypts the stored content key, or
 * creates and stores one when no stored key exists. The string, integer and ContentValues helpers
 * layer default-charset conversion, Base64 and per-column encryption or hashing on top;
 * resetDataCrypter deletes the stored key and drops the singleton and cached IV.
 */
package com.solmetro.valnoro.security;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.storage.SecureStorageUtils;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Note: use <b>{@link #init(Context, byte[])}</b> method to initialize crypter with passphrase.
 *    <p>ValnoroSecureDataCrypter encrypts and decrypts data using an explicit passphrase.</p>
 *    
 */
public class ValnoroSecureDataCrypter{

    //when true, encryption and decryption pass data through unchanged
    final private static boolean DEV_PLAIN_TEXT = false;
    
    //synchronization dummy objects
    final private static Object mLoadContentKeyLock = new Object();
    /**
     * mLoadContentKeyLock guards both singleton creation and content-key loading, while the
     * encrypt and decrypt locks each guard one shared Cipher, so an encryption and a decryption
     * can run at the same time but two encryptions cannot.
     */
    final private static Object mEncryptContentKeyLock = new Object();
    final private static Object mDecryptContentKeyLock = new Object();

    /**
     * Both ciphers belong to the singleton and are reused by every static encrypt/decrypt call;
     * mContentCryptKey stays null until a load succeeds, and a null mPassphraseOrPIN is what
     * isInitialized treats as not initialized.
     */
    private Cipher mEncryptCipher, mDecryptCipher;
    private Key mContentCryptKey = null;
    private byte [] mPassphraseOrPIN = null;
    
    /**
     * Not final because the constructor rewrites it on API level 8 and below; the same string is
     * also passed as the algorithm name when raw key bytes are wrapped in SecretKeySpec.
     */
    static String CIPHER_MODE_PADDING = "AES/CBC/PKCS7Padding";
    /**
     * Volatile so the double-checked null test in getInstance sees a fully constructed instance.
     */
    private static volatile ValnoroSecureDataCrypter mDataCrypter;
    /**
     * IV built once from the device salt and reused for every CBC operation in the process until
     * resetDataCrypter clears it.
     */
    private static IvParameterSpec ivParameterSpec;
    /**
     * Static and set to false on the first content-key load of the process, so the fallback to the
     * older key derivation is tried at most once per process, even across a reset.
     */
    private static boolean bIsFirstRunForAlgorithmChangeCheck = true;
    private static final String TAG = ValnoroSecureDataCrypter.class.getCanonicalName (); 
    
    /**
     * Picks the transformation for the platform and creates both ciphers; on failure the exception
     * is only logged and the cipher fields stay null.
     */
    private ValnoroSecureDataCrypter() {
        try {
            if (ValnoroSecureDataCrypter.getAndroidSDKVersion() <= 8)
            {
                // On old platforms ECB with zero-byte padding is used, which needs no IV; encrypt
                // and decrypt follow the same check and init the cipher with a plain "AES" key and
                // no IV.
                CIPHER_MODE_PADDING = "AES/ECB/ZeroBytePadding";
            }

            mEncryptCipher = Cipher.getInstance( CIPHER_MODE_PADDING );
            mDecryptCipher = Cipher.getInstance( CIPHER_MODE_PADDING );
        } catch (NoSuchAlgorithmException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (NoSuchPaddingException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from each building one.
     */
    public static ValnoroSecureDataCrypter getInstance()
    {
        if( mDataCrypter == null)
        {
            synchronized (mLoadContentKeyLock)
            {
                if( mDataCrypter == null)
                {
                    mDataCrypter = new ValnoroSecureDataCrypter();
                }
            }
        }
        return mDataCrypter;
    }

    /**
     * Initialization of crypter. Once initialized it can be used for encrypting and decrypting data.
     * @param context
     * @param passphraseOrPIN - Passphrase or PIN in byte array format , Pass null to reset ValnoroSecureDataCrypter 
     * @return true if initialization succeeded, otherwise false
     */
    public boolean init(Context context, byte[] passphraseOrPIN)
    {
        // The array is stored by reference, so later changes the caller makes to it are seen here;
        // a content key already cached by an earlier load is kept even if a different passphrase
        // is passed now.
        mPassphraseOrPIN = passphraseOrPIN;
        if( mPassphraseOrPIN != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    

    /**
     * Derives the passphrase key, then decrypts the stored content key (or creates one) through
     * getContentKey, caching the result; the inner re-check stops a second thread from repeating
     * the work after waiting on the lock.
     */
    private boolean loadContentKey( Context context )
    {
        if( mContentCryptKey == null )
        {
            synchronized (mLoadContentKeyLock)
            {
                if( mContentCryptKey != null )
                {
                    return true;
                }
                Key key = generateKeyFromPassCode(context, mPassphraseOrPIN);
                mContentCryptKey = getContentKey(context, key);
                // On the first attempt getContentKey returns null instead of creating a key, so a
                // stored key written under the plain PBKDF2 derivation can still be opened here;
                // the flag is cleared first so this retry is allowed to create a new key when
                // nothing is stored.
                if (bIsFirstRunForAlgorithmChangeCheck)
                {
                    bIsFirstRunForAlgorithmChangeCheck = false;
                    if (mContentCryptKey == null)
                    {
                        key = generateKeyFromPassCode( context, mPassphraseOrPIN, false );
                        mContentCryptKey = getContentKey(context, key);
                    }
                }
            }
        }
        return (mContentCryptKey != null);
    }    
    
    
    /**
     * Returns the decrypted stored key when possible. If decryption fails, it returns null while
     * the first-run flag is set, and also returns null whenever a stored key file exists, so a key
     * stored under another passphrase is not overwritten. Only when nothing is stored does it
     * create a fresh key and store it under the given key; a NoSuchAlgorithmException leaves the
     * result null.
     */
    private static Key getContentKey(Context context, Key key){
    	Key contentKey = loadContentKey(context, key);
        if (contentKey == null){
        	if (bIsFirstRunForAlgorithmChangeCheck)
        	{
        		return null;
        	}
        	if (getContentKeyFromStore(context) != null)
        	{
        		return null;
        	}
        	try {
				contentKey = generateNewContentKey();
				storeContentKey(context, key, contentKey);
			} catch (NoSuchAlgorithmException e) {
			} 

        }
        return contentKey;
    }
    
    /**
     * True only means a passphrase was set; it says nothing about whether the content key can be
     * decrypted with it.
     */
    public boolean isInitialized()
    {
        return mPassphraseOrPIN != null;
    }

    /**
     * Re-wraps the existing content key under a key derived from newPasscode and overwrites the
     * stored file, so data already encrypted with the content key stays readable. The content key
     * must first load with the current passphrase; if that fails, nothing is written and the
     * passphrase is left unchanged.
     */
    public boolean onPasscodeChanged(Context context, byte[] oldPasscode, byte[] newPasscode)
    {
        ParameterVerifier.verifyNotNull(oldPasscode, "Earlier passcode cannot be null");
        ParameterVerifier.verifyNotNull(newPasscode, "New passcode cannot be null");
        Key key = generateKeyFromPassCode(context, newPasscode);
        if (!loadContentKey(context))
        {
            return false;
        }
        boolean bSuccess = storeContentKey(context, key, mContentCryptKey);
        // The passphrase is switched even when storing returned false.
        mPassphraseOrPIN = newPasscode;
        return bSuccess;
    }



    /**
     * Encrypts the content key's encoded bytes with the static encrypt, using the same shared
     * cipher and IV as data encryption, under the passphrase-derived key. It then writes the
     * result; any failure, including the IllegalBlockSizeException that encrypt rethrows for every
     * error, turns into false.
     */
    private static boolean storeContentKey(Context context, Key key, Key contentKey) {
        boolean result = true;
        try {
            byte[] encryptedContentKey = encrypt(context, contentKey.getEncoded(), key);
            result = putContentKeyInStore(context, encryptedContentKey);
        } catch (InvalidKeyException e) {
            result = false;
        } catch (NoSuchAlgorithmException e) {
            result = false;
        } catch (IllegalBlockSizeException e) {
            result = false;
        } catch (BadPaddingException e) {
            result = false;
        } catch (NoSuchPaddingException e) {
            result = false;
        }
        return result;
    }



    /**
     * When isGoodFSSupported is true the bare file name is passed on unchanged; otherwise it
     * becomes an absolute path under the app's files directory.
     */
    private static String getContentKeyFilePath(Context context) {
        String filename = "raw.asc";
        if (!ValnoroSDKUtils.isGoodFSSupported())
        {
            filename = context.getFilesDir() + File.separator + filename;
        }
        return filename;
    }
    
    
    /**
     * Writes the whole byte array and closes the stream in finally; a null stream means nothing is
     * written but true is still returned, and only an IOException gives false.
     */
    private static boolean putContentKeyInStore(Context context, byte[] encryptedContentKey) {
        boolean result=true;

        try
        {
            String filePath =  getContentKeyFilePath(context);
            OutputStream out = SecureStorageUtils.createOutputStream(ValnoroSDKUtils.isGoodFSSupported(), filePath);

            if(out != null)
            {
                try
                {
                    out.write(encryptedContentKey);
                }
                finally
                {
                    out.close();
                }
            }
        }
        catch(IOException e) 
        {
            WDLog.getLog().printStackTrace(e);
            result=false;
        }   
        return result;
    }



    /**
     * Reads the stored bytes and decrypts them with the passphrase key. A wrong key usually makes
     * decrypt return null rather than throw, so this returns null quietly. The checked exceptions
     * caught below also open the security exception screen; a missing file returns null.
     */
    private static Key loadContentKey(Context context, Key key) {
        Key ccKey = null;
        Key contentKey = getContentKeyFromStore(         context );

        try
        {
            if( contentKey != null)
            {
                // The stored bytes arrive wrapped in a SecretKeySpec by getContentKeyFromStore, so
                // getEncoded just hands back the file contents.
                byte [] rawContentKey = decrypt(context, contentKey.getEncoded(), key);

                if( rawContentKey == null){
                    return null;
                }

                // The raw content key is wrapped under the transformation name as algorithm;
                // Cipher.init only uses its encoded bytes.
                ccKey = new SecretKeySpec( rawContentKey, CIPHER_MODE_PADDING );
            }
        }
        catch (InvalidKeyException e1)
        {
            onExceptionInCrypter(context);
            WDLog.getLog().printStackTrace(e1);
        }
        catch (NoSuchAlgorithmException e1)
        {
            onExceptionInCrypter(context);
            WDLog.getLog().printStackTrace(e1);
        }
        catch (NoSuchPaddingException e1)
        {
            onExceptionInCrypter(context);
            WDLog.getLog().printStackTrace(e1);
        }
        catch (IllegalBlockSizeException e1)
        {
            onExceptionInCrypter(context);
            WDLog.getLog().printStackTrace(e1);
        }
        catch (BadPaddingException e1)
        {
            onExceptionInCrypter(context);
            WDLog.getLog().printStackTrace(e1);
        }
        return ccKey;
    }    



    /**
     * Fresh 256-bit AES key drawn from a new SecureRandom, used once per stored key file.
     */
    private static Key generateNewContentKey() throws NoSuchAlgorithmException
    {
        SecureRandom random = new SecureRandom();
        KeyGenerator keyGen = KeyGenerator.getInstance( "AES" );
        int num = 256; 
        keyGen.init( num, random );
        Key ccKey = keyGen.generateKey();
        return ccKey;
    }

    /**
     * Returns the key file's contents wrapped in a SecretKeySpec, or null when the file is
     * missing, the stream is null or reading throws. The SecretKeySpec serves only as a byte
     * holder for the encrypted key.
     */
    private static Key getContentKeyFromStore(Context context){
        int len=0;
        byte[] buf = null;
        String filePath =  getContentKeyFilePath(context);
        File privateKeyFile = SecureStorageUtils.createFile(ValnoroSDKUtils.isGoodFSSupported(), filePath);

        if( privateKeyFile.exists() )
        {
            try{
                InputStream in = SecureStorageUtils.createInputStream(ValnoroSDKUtils.isGoodFSSupported(), privateKeyFile);

                if(in == null){
                    return null;
                }

                try {
                    // The length comes from available() on the secure filesystem and from
                    // File.length() otherwise; the buffer is filled by a single read call.
                    if( ValnoroSDKUtils.isGoodFSSupported() ) {
                        len = in.available();
                    }
                    else {
                        len = (int) privateKeyFile.length();
                    }
                    buf = new byte[len];
                    in.read(buf);
                } finally {
                    in.close();
                }
            }catch (FileNotFoundException fe) {
                WDLog.getLog().printStackTrace(fe);
            } catch (IOException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        Key key = null;
        if( buf != null ) 
        {
            key = new SecretKeySpec(buf, CIPHER_MODE_PADDING );
        }   
        return key;
    }


    /**
     * Removes the stored encrypted content key at the same path used for reading and writing.
     */
    private static void deleteContentKey(Context context){
        String filePath =  getContentKeyFilePath(context);
        SecureStorageUtils.delete(ValnoroSDKUtils.isGoodFSSupported(), filePath);
    }

    /**
     * Encrypting the data byte array using
     * Passphrase/PIN set during crypter initialization.
     *
     * @param  context Instance of Context.
     * @param  dataBuffer The data buffer to be encrypted
     * @return the encrypted data.
     * <p>Fails if ValnoroSecureDataCrypter is not initialized using <b>{@link #init(Context, byte[])}</b></p>
     */
    public byte[] encrypt( Context context, byte[] dataBuffer ) throws NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException {
        // A failed load leaves mContentCryptKey null, which then reaches the null check in the
        // static overload instead of being reported here.
        ParameterVerifier.verifyBooleanTrue(isInitialized(), "Initialize using init before calling encrypt");
        loadContentKey(context);
        return encrypt( context, dataBuffer, mContentCryptKey );
    }

    /**
     * Runs the shared singleton cipher under the encrypt lock: CBC with the device-derived IV on
     * newer platforms, ECB without an IV on API 8 and below. Because the constant above is false,
     * the plaintext is never returned unchanged. Any failure opens the security exception screen
     * and is rethrown as IllegalBlockSizeException with the original message.
     */
    public static byte [] encrypt( Context context, byte[] dataBuffer, Key ccKey ) throws NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException {
        ParameterVerifier.verifyNotNull(ccKey, "Key cannot be null");

        byte[] encodedData = dataBuffer;


        if( !DEV_PLAIN_TEXT)
        {
            synchronized (mEncryptContentKeyLock)
            {               
                // getInstance creates a new singleton with fresh ciphers if resetDataCrypter has
                // cleared the old one.
                Cipher encryptCipher = ValnoroSecureDataCrypter.getInstance().mEncryptCipher;
                try
                {
                    if (ValnoroSecureDataCrypter.getAndroidSDKVersion() <= 8)
                    { 
                        encryptCipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec(ccKey.getEncoded(), "AES" ) );
                    }
                    else
                    {
                        encryptCipher.init( Cipher.ENCRYPT_MODE, ccKey,  getIvParameterSpec(context));
                    }
                    encodedData = encryptCipher.doFinal( dataBuffer );
                }
                catch ( Exception e )
                {
                    encodedData = null;
                    onExceptionInCrypter(context);
                    WDLog.getLog().printStackTrace(e);
                    throw new IllegalBlockSizeException(e.getMessage());
                }   
            }
        }
        return encodedData;
    }

    /**
     * Built lazily on first use and then cached; the IV depends only on the device salt, so every
     * CBC call in the process uses the same IV.
     */
    private static IvParameterSpec getIvParameterSpec(Context context){
        if( ivParameterSpec == null){
            ivParameterSpec =  new IvParameterSpec( getIvByte(context));
        }
        return ivParameterSpec;
    }

    /**
     * Starts from a fixed 16-byte base and ORs in up to the first 16 salt bytes, so bits can only
     * be set, never cleared. For example, a base byte 0x01 with salt byte 0x30 gives 0x31. A salt
     * shorter than 16 bytes leaves the later base bytes unchanged, and salt bytes past 16 are
     * ignored.
     */
    private static byte[] getIvByte(Context context){
        byte[] iv = {-32,79,-48,32,-22,58,105,16,-94,-40,8,0,43,48,48,-99};
        byte[] saltArray = getSaltForPasscode(context);

        for (int i=0;i<saltArray.length&&i<16;i++)
        {
            iv[i] |=  saltArray[i];
        }

        return iv;
    }

    /**
     * Decrypting the data byte array using Passphrase/PIN set during crypter initialization.
     * @param context Instance of Context
     * @param dataBuffer the data buffer to be decrypted
     * @return the decrypted data
     */
    public byte[] decrypt( Context context, byte[] dataBuffer ) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Like encrypt, the result of loading the content key is not checked here; a null key is
        // caught by the overload's null check.
        ParameterVerifier.verifyBooleanTrue(isInitialized(), "Initialize using init before calling decrypt");
        loadContentKey(context);
        return decrypt( context, dataBuffer, mContentCryptKey );
    }

    /**
     * Mirrors encrypt with the decrypt cipher and lock. Unlike encrypt, any failure is only logged
     * at debug level and null is returned, with no exception and no security screen. Callers must
     * test for null, as decryptString and loadContentKey do.
     */
    public static byte [] decrypt( Context context, byte[] dataBuffer, Key ccKey ) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        ParameterVerifier.verifyNotNull(ccKey, "Key cannot be null");

        byte[] decodedData = dataBuffer;
        if( !DEV_PLAIN_TEXT)
        {   
            synchronized (mDecryptContentKeyLock)
            {

                Cipher decryptCipher =ValnoroSecureDataCrypter.getInstance().mDecryptCipher;
                try
                {
                    if(ValnoroSecureDataCrypter.getAndroidSDKVersion() <= 8)
                    {
                        decryptCipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec(ccKey.getEncoded(), "AES" ) );
                    }
                    else
                    {
                        decryptCipher.init( Cipher.DECRYPT_MODE, ccKey, getIvParameterSpec(context) );
                    }

                    decodedData = decryptCipher.doFinal( dataBuffer );
                }
                catch ( Exception e )
                {
                    decodedData = null;
                    WDLog.getLog().debug(ValnoroSecureDataCrypter.class, "Could not dec " +e.getMessage() );
                }
            }
        }
        return decodedData;
    }


    /**
     * Crypter method to encrypt any string value.
     * @param context Instance of Context
     * @param data String needs to be encrypted
     * @return Encrypted String
     */
    public String encryptString( Context context, String data ) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // Plaintext bytes and the Base64 text both use the platform default charset, so
        // decryptString must run with the same default charset to get the original string back.
        ParameterVerifier.verifyNotNull(context, "Context cannot be passed null");
        ParameterVerifier.verifyNonEmptyString(data, "Empty value cannot be encrypted");
        byte[] encryptedData = encrypt(context, data.getBytes(getCharSet()));
        // Base64.DEFAULT may insert line breaks into the output; decryptString decodes with the
        // same flag.
        byte[] encodedBytes  = Base64.encode(encryptedData, Base64.DEFAULT);
        return new String(encodedBytes, getCharSet());
    }

    /**
     * Crypter method to decrypt any string value.
     *
     * @param context Instance of Context
     * @param data String needs to be decrypted
     * @return Decrypted String
     */
    public String decryptString( Context context, String data ) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        ParameterVerifier.verifyNotNull(context, "Context cannot be passed null");
        ParameterVerifier.verifyNonEmptyString(data, "Empty value cannot be decrypted");
        // Base64 decoding comes first, so input that is not valid Base64 fails before any
        // decryption is tried.
        byte[] encryptedData = Base64.decode(data.getBytes(getCharSet()),  Base64.DEFAULT);
        byte[] decryptedData = decrypt(context, encryptedData);
        // A null from decrypt is turned into BadPaddingException here, so string callers always
        // get an exception instead of a null result.
        if (decryptedData == null)
        {
            throw new BadPaddingException("Could not decrypt data");
        }
        return new String(decryptedData, getCharSet());
    }

    /**
     * Crypter method to encrypt any integer value passed.
     * @param context Instance of Context
     * @param data Integer value needs to encrypt as string
     * @return encrypted Integer value as String
     */
    public String encryptInteger(Context context, int data) throws Exception {
        // The integer is stored as its decimal text, for example -42 becomes "-42", and then goes
        // through encryptString.
        ParameterVerifier.verifyNotNull(context, "Context cannot be passed null");
        String integerStringValue = convertIntToString(data);
        return encryptString(context, integerStringValue);
    }


    /**
     * Crypter method to decrypt any integer value passed.
     *
     * @param context Instance of Context
     * @param data Integer value needs to decrypt as string
     * @return decrypted Integer value
     */
    public int decryptInteger(Context context, String data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // Decrypted text that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        ParameterVerifier.verifyNotNull(context, "Context cannot be passed null");
        ParameterVerifier.verifyNonEmptyString(data, "Empty value cannot be decrypted");
        String decryptedData = decryptString(context, data);
        return convertStringToInteger(decryptedData);
    }

    private int convertStringToInteger(String data) {
        return Integer.parseInt(data);
    }

    private String convertIntToString(int data) {
        return String.valueOf(data);
    }

    /**
     * The default charset is read on every call, so all string conversions in this class follow
     * the current platform setting.
     */
    private String getCharSet(){
        return Charset.defaultCharset().name();
    }

    /**
     * The default derivation mixes in the bcrypt hash; only the first-run fallback in
     * loadContentKey asks for the plain variant.
     */
    private static Key generateKeyFromPassCode(Context context, byte[] rawKey){
        return generateKeyFromPassCode(context, rawKey, true);
    }

    /**
     * On API 8 and below, the key depends on the passphrase only through the seed given to
     * SecureRandom and is 128 bits. Otherwise it is PBKDF2 with 10000 iterations and a 256-bit
     * output, salted with the ANDROID_ID bytes. Any exception yields null, which makes the
     * following content-key load fail.
     */
    private static Key generateKeyFromPassCode(Context context, byte[] rawKey, boolean bEnableBCrypt){
        Key key = null;
        KeyGenerator kgen = null;

        try
        {
            if (ValnoroSecureDataCrypter.getAndroidSDKVersion() <= 8)
            {
                kgen = KeyGenerator.getInstance("AES");
                SecureRandom secRand = new SecureRandom();
                secRand.setSeed(rawKey);
                kgen.init( 128, secRand );
                SecretKey skey = kgen.generateKey();
                key = skey;
            }
            else
            {
                byte[] saltBytes = getSaltForPasscode(context);
                if (!bEnableBCrypt)
                {
                    SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // The passphrase bytes become text through new String with the default charset
                    // before PBKDF2.
                    KeySpec keySpec = new PBEKeySpec(new String(rawKey).toCharArray(), saltBytes, 10000, 256);
                    SecretKey sk = skf.generateSecret(keySpec);
                    key = new SecretKeySpec(sk.getEncoded(), "AES");
                }
                else
                {
                    SecretKeyFactory skf;
                    // The factory name is chosen by API level, so the same passphrase goes through
                    // a different SecretKeyFactory algorithm on KitKat and later than on older
                    // platforms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
                    }
                    else
                    {
                        skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    }

                    // The passphrase text with its bcrypt hash from HashUtils appended forms the
                    // PBKDF2 password, so both inputs must be reproducible to derive the same key
                    // again.
                    String bcrypt = HashUtils.getBcryptHash(rawKey, context);
                    String strPassAndBCrypt = new String(rawKey) + bcrypt;
                    KeySpec keySpec = new PBEKeySpec(strPassAndBCrypt.toCharArray(), saltBytes, 10000, 256);
                    SecretKey sk = skf.generateSecret(keySpec);
                    key = new SecretKeySpec(sk.getEncoded(), "AES");
                }
            }

        } catch (Exception e)
        {
            key = null;
        }     
        return key;
    }

    /**
     * The salt is the device's ANDROID_ID in the default charset; the same bytes feed both key
     * derivation and the IV, so stored keys and data are tied to that value.
     */
    private static byte[] getSaltForPasscode(Context context){
        String secureId= Settings.Secure.getString(
                context.getContentResolver(),Settings.Secure.ANDROID_ID
        );
        return secureId.getBytes();
    }


    /**
     * This method is internally used by application for creating content value for background tasks. It is not part of
     * application developer API.
     *
     * @param context Instance of Context
     * @param contentValues content value over the encryption is to perform
     * @return Encrypted Content Value
     */
    public ContentValues encryptContentValueForBackgroundTask( Context context, ContentValues contentValues) throws Exception {
        // Replaces each of the five extra columns that is present with its encrypted Base64
        // string, modifying and returning the same object. It returns null without touching the
        // values when no passphrase is set; each value still goes through encryptString's
        // non-empty check.
        ParameterVerifier.verifyNotNull(context, "context cannot be null");

        if(!isInitialized())
        {
            return null;
        }

        if( contentValues.containsKey( "extra_1"))
        {
            String extra1Value = contentValues.getAsString("extra_1");
            String encExtra1 = encryptString( context, extra1Value);
            contentValues.put("extra_1", encExtra1);
        }
        if( contentValues.containsKey( "extra_2"))
        {
            String extra2Value = contentValues.getAsString("extra_2");
            String encExtra2 = encryptString( context, extra2Value);
            contentValues.put("extra_2", encExtra2);
        }
        if( contentValues.containsKey( "extra_3"))
        {
            String extra3Value = contentValues.getAsString("extra_3");
            String encExtra3 = encryptString( context, extra3Value);
            contentValues.put("extra_3", encExtra3);
        }
        if( contentValues.containsKey( "extra_4"))
        {
            String extra4Value = contentValues.getAsString("extra_4");
            String encExtra4 = encryptString( context, extra4Value);
            contentValues.put("extra_4", encExtra4);
        }
        if( contentValues.containsKey( "extra_5"))
        {
            String extra5Value = contentValues.getAsString("extra_5");
            String encExtra5 = encryptString( context, extra5Value);
            contentValues.put("extra_5", encExtra5);
        }
        return contentValues;
    }

    /**
     * This method is internally used by application for creating content value for saving user details. It is not part of
     * application developer API.
     *
     * @param context Instance of Context
     * @param contentValues content value over the encryption is to perform
     * @return Encrypted Content Value
     */
    public ContentValues encryptContentValueForUserDetails(Context context, ContentValues contentValues) throws Exception {
        // Encrypts the email, json and user_private_key columns in place when present; returns
        // null when not initialized.
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        if( !isInitialized())
        {
            return null;
        }

        if( contentValues.containsKey( "email" ))
        {
            String email = contentValues.getAsString("email");
            String encryptedEmail = encryptString( context, email);
            contentValues.put("email", encryptedEmail);
        }
        if( contentValues.containsKey( "json" ))
        {
            String json = contentValues.getAsString("json");
            String encryptedJson = encryptString( context, json);
            contentValues.put("json", encryptedJson);
        }
        if( contentValues.containsKey( "user_private_key" ))
        {
            String privateKey = contentValues.getAsString("user_private_key");
            String encryptedPrivateKey = encryptString( context, privateKey);
            contentValues.put("user_private_key", encryptedPrivateKey);
        }
        return contentValues;
    }


    /**
     * This method is internally used by application for creating content value for saving entity. It is not part of
     * application developer API.
     *
     * @param context Instance of Context
     * @param contentValues content value over the encryption is to perform
     * @return Encrypted Content Value
     */
    public ContentValues encryptContentValueForEntity(Context context, ContentValues contentValues) throws Exception
    {
        // Encrypts the name and json columns in place when present; returns null when not
        // initialized.
        ParameterVerifier.verifyNotNull(context, "context cannot be null");

        if( !isInitialized()){
            return null;
        }

        if( contentValues.containsKey( "name" ))
        {
            String name = contentValues.getAsString("name");
            String encryptedName = encryptString( context, name);
            contentValues.put("name", encryptedName);
        }

        if( contentValues.containsKey( "json" ))
        {
            String json = contentValues.getAsString("json");
            String encryptedJson = encryptString( context, json);
            contentValues.put("json", encryptedJson);
        }
        return contentValues;
    }


    /**
     * This method is used by application to reset the data crypter instance. It will lead to removal of crypter raw.asc key
     * file holding the encrypted content key used to encrypt and decrypt the Valnoro application data.
     *
     * @param context Instance of Context
     */
    public static void resetDataCrypter(Context context)
    {
        // After this, the next getInstance builds fresh ciphers with no passphrase, so init is
        // needed again. Because the stored key is gone and the first-run flag stays cleared, the
        // next load creates a new content key, and data encrypted under the old key can no longer
        // be decrypted.
        deleteContentKey(context);
        mDataCrypter = null;
        ivParameterSpec = null;
    }

    private static void onExceptionInCrypter(Context context){
        // FLAG_ACTIVITY_NEW_TASK lets the screen start from a non-Activity context such as an
        // application context; CLEAR_TOP removes activities above an existing instance in its
        // task.
        Intent intent = new Intent( context, SecurityExceptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static int getAndroidSDKVersion()
    {
        int sdkVersion;
        sdkVersion=Build.VERSION.SDK_INT;
        return sdkVersion;
    }

    /**
     * Encrypts annoter_id but replaces guid with its SHA hash string, which cannot be decrypted; a
     * stored guid can only be matched by hashing a value the same way.
     */
    public ContentValues encryptContentValueForDocumentAnnotationUser(Context context, ContentValues cValues) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");

        if(!isInitialized())
        {
            return null;
        }

        if( cValues.containsKey( "annoter_id"))
        {
            String encUserID= cValues.getAsString("annoter_id");
            encUserID =  encryptString( context, encUserID);
            cValues.put("annoter_id", encUserID);
        }
        if( cValues.containsKey( "guid"))
        {
            String guid = cValues.getAsString("guid");
            guid = HashUtils.getSHAHashString(guid);
            cValues.put("guid", guid);
        }

        return cValues;
    }

    /**
     * Hashes guid and encrypts annotation_json and extra1 in place when present; returns null when
     * not initialized.
     */
    public ContentValues encryptContentValueForDocumentAnnotation(Context context, ContentValues contentValues) throws Exception
    {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");

        if(!isInitialized())
        {
            return null;
        }
        if (contentValues.containsKey("guid")) {
            String guid = contentValues.getAsString("guid");
            guid = HashUtils.getSHAHashString(guid);
            contentValues.put("guid", guid);
        }
        if (contentValues.containsKey("annotation_json")) {
            String json = contentValues.getAsString("annotation_json");
            json = encryptString(context, json);
            contentValues.put("annotation_json", json);
        }
        if (contentValues.containsKey("extra1")) {
            String extra = contentValues.getAsString("extra1");
            extra = encryptString(context, extra);
            contentValues.put("extra1", extra);
        }
        return contentValues;
    }
    /**
     * This method is used by application to get the encryption key used for account database encryption which used the
     * AES algorithm
     *
     * @param context Instance of Context
     * @return
     * base64 encoded key string, empty if database encryption is disabled, null on failure
     */
    public String getKeyForDB(Context context)
    {
        // The encrypt_db string resource switches this on. A failed load leaves the key null, so
        // getEncoded throws, is caught and gives null; flag 0 is Base64.DEFAULT, and an empty
        // string means database encryption is off.
        if(context.getString(R.string.encrypt_db).equals("true")) {
            try {
                if (mContentCryptKey == null)
                    loadContentKey(context);
                return Base64.encodeToString(mContentCryptKey.getEncoded(), 0);
            }
            catch (Exception e)
            {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        }
        return "";
    }
}

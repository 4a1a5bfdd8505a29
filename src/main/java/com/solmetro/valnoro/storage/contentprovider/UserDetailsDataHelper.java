/*
 * Keeps the user-details table as one record and reads the private key back out of it.
 * insertOrUpdateUserDetails updates the first row if one exists and inserts otherwise;
 * getPrivateKey decrypts the first row's stored key with ValnoroSecureDataCrypter and parses it as
 * KeysWrapper JSON. Failures come back as false or null.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solmetro.valnoro.model.KeysWrapper;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.watchdoxapi.utils.JSONMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UserDetailsDataHelper {

    public static boolean insertOrUpdateUserDetails(Context context, ContentValues contentValues) {
        boolean isSuccess = false;
        Uri allUserDetailsUri = UserDetailsDataContract.getContentUri();

        // Only _id is projected because the row is just being located; a null cursor means nothing
        // is written and false is returned.
        Cursor cursor = context.getContentResolver().query(allUserDetailsUri, UserDetailsDataContract.USER_DETAIL_ID_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                // Only the first row is touched, even if several exist. Example: a first row with
                // _id 7 gives an update with selection _id=? and argument 7, which succeeds when
                // at least one row changes.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex(UserDetailsDataContract.UserDetailColumns._ID));
                    int i = context.getContentResolver().update(allUserDetailsUri, contentValues, UserDetailsDataContract.UserDetailColumns._ID + "=?", new String[]{String.valueOf(id)});
                    isSuccess = i > 0;
                } else {
                    Uri insert = context.getContentResolver().insert(allUserDetailsUri, contentValues);
                    isSuccess = insert != null;
                }
            } finally {
                cursor.close();
            }

        }
        return isSuccess;
    }

    public static String getPrivateKey(Context context) {

        Uri allUserDetailsUri = UserDetailsDataContract.getContentUri();
        // A null projection is needed because getUserPrivateKey looks up user_private_key by name,
        // and USER_DETAIL_ID_PROJECTION lacks that column.
        Cursor cursor = context.getContentResolver().query(allUserDetailsUri, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String userPrivetdetails = UserDetailsDataContract.CursorHelper.getUserPrivateKey(cursor);
                    if (!TextUtils.isEmpty(userPrivetdetails)) {
                        String decryptPrivateKey = ValnoroSecureDataCrypter.getInstance().decryptString(context, userPrivetdetails);

                        if (!TextUtils.isEmpty(decryptPrivateKey)) {
                            try {
                                // An IOException from parsing is swallowed and falls through to
                                // the null at the end.
                                KeysWrapper keysWrapper = (KeysWrapper) JSONMapper.getObjectFromJsonData(decryptPrivateKey, KeysWrapper.class);
                                if (keysWrapper != null) {
                                    // Returns whatever KeysWrapper.toString produces, rather than
                                    // the decrypted JSON string.
                                    return keysWrapper.toString();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (UnsupportedEncodingException e) {
        } finally {
            // Runs on every exit, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached for a null cursor, an empty table, an empty stored or decrypted value, a failed
        // parse, or any of the caught crypto and encoding exceptions.
        return null;
    }

}

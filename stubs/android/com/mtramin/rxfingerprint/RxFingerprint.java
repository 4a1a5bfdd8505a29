// Replacement for RxFingerprint (the library is not served). It answers as a device without a
// fingerprint sensor: fingerprint authentication is never available, and encrypting or decrypting
// a value with it ends in an error, so the app keeps to its lock code.
package com.mtramin.rxfingerprint;

import android.content.Context;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import com.mtramin.rxfingerprint.data.FingerprintDecryptionResult;
import com.mtramin.rxfingerprint.data.FingerprintEncryptionResult;

import io.reactivex.Observable;

public final class RxFingerprint {

    private RxFingerprint() {
    }

    public static boolean isAvailable(Context context) {
        return false;
    }

    public static Observable<FingerprintEncryptionResult> encrypt(EncryptionMethod method, Context context,
                                                                  String keyName, String toEncrypt) {
        return Observable.error(unavailable());
    }

    public static Observable<FingerprintDecryptionResult> decrypt(EncryptionMethod method, Context context,
                                                                  String keyName, String encrypted) {
        return Observable.error(unavailable());
    }

    /** Whether the error tells that the key was invalidated (e.g. new fingerprints enrolled). */
    public static boolean keyInvalidated(Throwable throwable) {
        return throwable instanceof KeyPermanentlyInvalidatedException;
    }

    private static Exception unavailable() {
        return new IllegalStateException("Fingerprint authentication is not available on this device");
    }
}

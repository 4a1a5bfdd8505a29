// Replacement for RxFingerprint's EncryptionMethod (the library is not served): the cipher that a
// fingerprint-protected value is kept with.
package com.mtramin.rxfingerprint;

public enum EncryptionMethod {
    AES,
    RSA
}

// Replacement for RxFingerprint's FingerprintResult (the library is not served): the outcome of one
// fingerprint read.
package com.mtramin.rxfingerprint.data;

public enum FingerprintResult {
    FAILED,
    HELP,
    AUTHENTICATED
}

// Replacement for RxFingerprint's FingerprintEncryptionResult (the library is not served): a read's
// outcome, its help message, and the value encrypted after a successful read.
package com.mtramin.rxfingerprint.data;

public class FingerprintEncryptionResult {
    private final FingerprintResult result;
    private final String message;
    private final String encrypted;

    public FingerprintEncryptionResult(FingerprintResult result, String message, String encrypted) {
        this.result = result;
        this.message = message;
        this.encrypted = encrypted;
    }

    public FingerprintResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getEncrypted() {
        return encrypted;
    }
}

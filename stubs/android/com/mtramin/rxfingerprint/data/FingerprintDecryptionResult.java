// Replacement for RxFingerprint's FingerprintDecryptionResult (the library is not served): a read's
// outcome, its help message, and the value decrypted after a successful read.
package com.mtramin.rxfingerprint.data;

public class FingerprintDecryptionResult {
    private final FingerprintResult result;
    private final String message;
    private final String decrypted;

    public FingerprintDecryptionResult(FingerprintResult result, String message, String decrypted) {
        this.result = result;
        this.message = message;
        this.decrypted = decrypted;
    }

    public FingerprintResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getDecrypted() {
        return decrypted;
    }
}

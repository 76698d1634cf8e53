/*
 * Checked exception that wraps failures from decrypting bundled bitmap and HTML content.
 */
package com.norrofen.lantingxu.main;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String message, Throwable throwable) {
        super(message, throwable);
    }
}

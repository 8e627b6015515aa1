package com.lorlenor.model;

/**
 * Result of a fingerprint authentication.
 */
public interface FingerPrintListener {
    void fingerAuthSuccess();

    void fingerAuthFailed();
}

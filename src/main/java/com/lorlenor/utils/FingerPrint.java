/*
 * Authentication begins in the constructor, so creating an instance is the only call needed.
 * Results arrive through the anonymous callback, which forwards a match to fingerAuthSuccess and a
 * non-matching finger to fingerAuthFailed. Error and help messages are not forwarded.
 */
package com.lorlenor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.lorlenor.model.FingerPrintListener;

/**
 * Starts fingerprint authentication as soon as it is made and reports the match to the listener.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerPrint {

    public FingerPrint(Context context, final FingerPrintListener listener) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            // With a null handler, the framework delivers the callbacks on the main thread.
            manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.fingerAuthSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    listener.fingerAuthFailed();
                }
            }, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Callbacks that pass on fingerprint authentication outcomes, with failure reasons, error codes
 * and help messages.
 */
package com.belvinor.utils;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintListener {
    void onAuthenticationFailed(String failedReason);
    void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);
    void onAuthenticationError(int errMsgId, CharSequence errString);
    void onAuthenticationHelp(int helpMsgId, CharSequence helpString);
}

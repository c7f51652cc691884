/*
 * Callback fired once an email has been sent.
 */
package com.belvinor.utils;

public interface EmailSentListener {
    void onEmailSent();
}

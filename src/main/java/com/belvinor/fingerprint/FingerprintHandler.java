/*
 * Drives fingerprint unlock for a screen that implements FingerprintListener. The calls go in
 * order: generateKey creates the key, cipherInit loads it into an AES/CBC/PKCS7 cipher, and the
 * caller wraps getCipher() in a CryptoObject and passes it to startAuth. Each system callback is
 * then forwarded to the listener. cipherInit needs keyStore set by generateKey; if called first,
 * the null store throws, the RuntimeException is caught and false is returned. stopAuth cancels
 * the request that startAuth began.
 */
package com.belvinor.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.belvinor.utils.FingerprintListener;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Fingerprint unlock: an AES key in the Android key store that needs the user's finger, a cipher
 * on it, and an authentication whose outcome goes to the FingerprintListener (the context).
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private static final String TAG = "FingerprintHandler";
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "app_lock_fingerprint_key";

    private final FingerprintListener listener;
    private KeyStore keyStore;
    private Cipher cipher;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context context) {
        // The cast fails at construction with a ClassCastException if the context does not
        // implement FingerprintListener.
        listener = (FingerprintListener) context;
    }

    public void generateKey() {
        try {
            keyStore = KeyStore.getInstance(KEY_STORE);
            // A key store must be loaded before use; the Android key store takes null, as it needs
            // no stream or password.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
            // Because user authentication is required, the key works only through a CryptoObject
            // that a fingerprint authentication has unlocked.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            // Generating again under the same KEY_NAME replaces the earlier key.
            keyGenerator.generateKey();
        } catch (GeneralSecurityException | java.io.IOException e) {
            Log.e(TAG, "No fingerprint key", e);
        }
    }

    /** Inits the cipher with the key; false when there is no usable key. */
    public boolean cipherInit() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyStore.load(null);
            // A key the system has invalidated, as after a new fingerprint is enrolled, fails here
            // with a GeneralSecurityException, so the method returns false.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            return true;
        } catch (GeneralSecurityException | java.io.IOException | RuntimeException e) {
            Log.e(TAG, "Cipher not ready", e);
            return false;
        }
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        // Flags are 0, and a null handler puts the callbacks on the main looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /** Gives the sensor back; the screen starts a new authentication when it resumes. */
    public void stopAuth() {
        // Null until startAuth has run once, so stopping before the first start does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // After an error this authentication is over; only a new startAuth brings more callbacks.
        listener.onAuthenticationError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        listener.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // The system gives no text for a finger that doesn't match, so a fixed message is passed
        // on.
        listener.onAuthenticationFailed("Fingerprint not recognised.");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onAuthenticationSucceeded(result);
    }
}

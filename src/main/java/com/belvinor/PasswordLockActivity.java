/*
 * Shows a full-screen lock that asks for a four-digit PIN or a drawn pattern, and optionally a
 * fingerprint, before letting the user into another app (started with an "app" extra) or into this
 * app itself (an "applock" extra). PIN, pattern and fingerprint input all end in a validate method
 * that checks the entry, records the unlock and finishes. Every failure raises one shared counter,
 * and the third failure starts CameraService. While the screen is in the foreground, an
 * "image_receiver" broadcast stores an image string under the target package name, and the next
 * unlock shows FullScreenDialog for it before finishing. A forgot-password dialog stores a
 * generated recovery code and runs SendMail; when the user types the code back, both secrets are
 * cleared and CreatePasswordActivity opens.
 */
package com.belvinor;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anbillon.widget.lock.LockPatternView;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.belvinor.bean.AppInfo;
import com.belvinor.bean.SendInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.fingerprint.FingerprintHandler;
import com.belvinor.mailsender.SendMail;
import com.belvinor.services.CameraService;
import com.belvinor.utils.EmailSentListener;
import com.belvinor.utils.FingerprintListener;
import com.belvinor.utils.MyBounceInterpolator;
import com.belvinor.utils.PreferencesUtils;

import java.util.regex.Pattern;

import static com.belvinor.AppLockedClass.showLockScreen;
import static com.belvinor.utils.Utils.REQUEST_ACCOUNT_PICKER;
import static com.belvinor.utils.Utils.VibratePattern;
import static com.belvinor.utils.Utils.appIcon;
import static com.belvinor.utils.Utils.getFirebaseData;
import static com.belvinor.utils.Utils.getRecoveryCode;
import static com.belvinor.utils.Utils.getUserEmail;
import static com.belvinor.utils.Utils.isNetworkAvailable;
import static com.belvinor.utils.Utils.isValidEmail;
import static com.belvinor.utils.Utils.isWriteStoragePermissionGranted;

/**
 * Implements both listener interfaces so this activity can be handed to SendMail and
 * FingerprintHandler, which both take it as their constructor argument.
 */
public class PasswordLockActivity extends AppCompatActivity implements EmailSentListener, FingerprintListener {

    public static final String TAG = "PasswordLockActivity";

    private Context mContext;

    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    private LockPatternView mPatternView;
    /**
     * True when the stored lock type is pattern. It is the inverse of the "lock_lock_type"
     * preference, which defaults to true and so to PIN. It also decides whether validatePassword
     * compares against the "pattern" or the "password" preference.
     */
    private boolean patternLock;
    private TextView pas_title, tvForgotpass;
    private ImageView image_app_icon, fingerprint;
    ImageView pass_clear;
    Vibrator vibe;
    Animation shake;
    Animation bounce;
    private SendInfo info;
    /**
     * Acquired in onCreate with no timeout and released only in onDestroy, so the screen stays on,
     * dimmed, for the whole life of the lock screen.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * True when the lock guards this app itself. On unlock it causes MainActivity to be started,
     * and in finishActivity it skips the fade transition.
     */
    boolean openLock = false;
    private DatabaseHelper databaseHelper;
    Dialog emailDialog;
    private EditText emailPicker;
    FingerprintHandler fingerprintHandler;
    /**
     * Shared by PIN, pattern and fingerprint failures: two wrong PINs followed by one rejected
     * finger make 3. The checks compare with == 3, so only the third failure reacts, and a fourth
     * or later one does nothing extra.
     */
    private int invalidPassCount = 0;
    /**
     * onComplete fires once the view holds the configured number of digits (four, set in onCreate)
     * and passes the whole PIN to validatePassword.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            validatePassword(pin);
        }

        @Override
        public void onEmpty() {
            Log.d(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_password_lock);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        this.mWakeLock.acquire();
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pas_title = findViewById(R.id.pas_title);
        fingerprint = findViewById(R.id.fingerprint);
        mPinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        mPinLockView.setPinLength(4);
        mPatternView = findViewById(R.id.lock_pattern_view);
        // The preference defaults to true, so a fresh install gets the PIN view and patternLock is
        // false.
        patternLock = !PreferencesUtils.getBoolean(mContext, "lock_lock_type", true);
        // Only one input is visible. The pattern listener is attached only in pattern mode, so a
        // hidden view never calls validatePassword.
        if (patternLock) {
            mPinLockView.setVisibility(View.GONE);
            mIndicatorDots.setVisibility(View.GONE);
            mPatternView.setOnPatternCompleteListener(new LockPatternView.OnPatternCompleteListener() {
                @Override
                public void onPatternComplete(String pattern) {
                    validatePassword(pattern);
                }
            });
        } else {
            mPatternView.setVisibility(View.GONE);
        }
        image_app_icon = findViewById(R.id.image_app_icon);
        tvForgotpass = findViewById(R.id.tv_frogot_password);
        pass_clear = findViewById(R.id.pas_clear);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 8);
        bounce.setInterpolator(interpolator);

        // The "app" extra is a Bundle holding a serialized SendInfo under the same key. The icon
        // comes from the shared Utils.appIcon field, not from the intent.
        if (getIntent().hasExtra("app")) {
            openLock = false;
            Bundle b = getIntent().getBundleExtra("app");
            info = (SendInfo) b.getSerializable("app");
            image_app_icon.setImageDrawable(appIcon);
            pas_title.setText(info.appname);
        } else if (getIntent().hasExtra("applock")) {
            openLock = true;
            image_app_icon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            info = new SendInfo();
            info.appname = getString(R.string.app_name);
            info.packagename = getPackageName();
        }

        tvForgotpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendEmailDialog();
            }
        });

        pass_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Hidden by default. onResume shows it only on API 23 and later, and only when the
        // "finger_print" preference is set.
        fingerprint.setVisibility(View.GONE);
    }


    /**
     * Looks up the stored secret for the current mode and compares it with the entry using exact
     * string equality. On a match for another app, it records the last opened app, writes the
     * app's row with show_lock_dialog false and clears any pending recovery code. When the image
     * string stored for the package is present, FullScreenDialog is shown and its dismiss handler
     * finishes. Otherwise the activity finishes at once.
     */
    private void validatePassword(String enterPassword) {
        String password = PreferencesUtils.getString(mContext, patternLock ? "pattern" : "password", "");

        if (password.equals(enterPassword)) {
            if (!openLock) {
                PreferencesUtils.addLastOpenedApp(mContext, info.packagename);
                databaseHelper = new DatabaseHelper(mContext);
                AppInfo appInfo = new AppInfo();
                appInfo.packagename = info.packagename;
                appInfo.appname = info.appname;
                appInfo.islock = info.islock;
                appInfo.show_lock_dialog = false;
                databaseHelper.updateApp(appInfo);
                // Clearing the recovery code means the next forgot-password dialog opens in "Send"
                // mode again instead of "Recover".
                PreferencesUtils.putString(mContext, "recovery_password", "");
            } else {
                // When an image string is stored for this package, starting MainActivity is left
                // to the dialog's dismiss handler, so it is not started twice.
                if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, info.packagename, ""))) {
                    // Clears the shared AppLockedClass flag before opening MainActivity;
                    // onBackPressed sets it back to true.
                    showLockScreen = false;
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    PreferencesUtils.putString(mContext, "recovery_password", "");
                }
            }

            if (info == null) {
                finishActivity();

                invalidPassCount = 0;
            } else {
                // Holds the image string that mMessageReceiver stored under the package name while
                // this screen was showing.
                String s = PreferencesUtils.getString(mContext, info.packagename, "");

                if (!TextUtils.isEmpty(s)) {

                    // The dialog gets the app name and package. On dismiss it erases the stored
                    // image so the dialog appears only once, opens MainActivity when this app was
                    // locked, and then finishes.
                    FullScreenDialog dialog = new FullScreenDialog();
                    Bundle dialogBundle = new Bundle();
                    dialogBundle.putString("name", info.appname);
                    dialogBundle.putString("packageName", info.packagename);
                    dialog.setArguments(dialogBundle);
                    dialog.setOnDismissListener(new FullScreenDialog.onDismissListener() {
                        @Override
                        public void onDismiss() {
                            try {
                                PreferencesUtils.putString(mContext, info.packagename, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (openLock) {
                                showLockScreen = false;
                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                            }
                            finishActivity();
                        }
                    });
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    dialog.show(ft, "FullScreenDialog");

                } else {
                    finishActivity();

                    invalidPassCount = 0;
                }
            }
        } else {
            // Failure path: bounce and shake animations, a vibration (repeat index -1 plays
            // VibratePattern once without repeating), and a reset so the next attempt starts with
            // no digits entered.
            invalidPassCount++;
            mPinLockView.startAnimation(bounce);
            vibe.vibrate(VibratePattern, -1);
            mIndicatorDots.startAnimation(shake);
            mPinLockView.resetPinLockView();

            // Only on the third failure, and only when write-storage permission is granted,
            // CameraService starts after a 500 ms delay on the main thread's Handler.
            if (invalidPassCount == 3) {
                if (isWriteStoragePermissionGranted(mContext)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startService(new Intent(mContext, CameraService.class));
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Does the same as validatePassword, but the boolean result comes from the fingerprint
     * callbacks and a match does not clear the recovery code. A failure only shakes the
     * fingerprint icon, with no vibration or PIN reset, yet it still raises the shared counter.
     */
    private void validateFingerPrint(boolean enterPassword) {

        if (enterPassword) {
            if (!openLock) {
                PreferencesUtils.addLastOpenedApp(mContext, info.packagename);
                databaseHelper = new DatabaseHelper(mContext);
                AppInfo appInfo = new AppInfo();
                appInfo.packagename = info.packagename;
                appInfo.appname = info.appname;
                appInfo.islock = info.islock;
                appInfo.show_lock_dialog = false;
                databaseHelper.updateApp(appInfo);
            } else {
                if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, info.packagename, ""))) {
                    showLockScreen = false;
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                }
            }

            if (info == null) {
                finishActivity();

                invalidPassCount = 0;
            } else {
                String s = PreferencesUtils.getString(mContext, info.packagename, "");

                if (!TextUtils.isEmpty(s)) {

                    FullScreenDialog dialog = new FullScreenDialog();
                    Bundle dialogBundle = new Bundle();
                    dialogBundle.putString("name", info.appname);
                    dialogBundle.putString("packageName", info.packagename);
                    dialog.setArguments(dialogBundle);
                    dialog.setOnDismissListener(new FullScreenDialog.onDismissListener() {
                        @Override
                        public void onDismiss() {
                            try {
                                PreferencesUtils.putString(mContext, info.packagename, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (openLock) {
                                showLockScreen = false;
                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                            }
                            finishActivity();
                        }
                    });
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    dialog.show(ft, "FullScreenDialog");

                } else {
                    finishActivity();
                    invalidPassCount = 0;
                }
            }
        } else {
            invalidPassCount++;

            fingerprint.startAnimation(shake);

            if (invalidPassCount == 3) {
                if (isWriteStoragePermissionGranted(mContext)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startService(new Intent(mContext, CameraService.class));
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Opens a bottom dialog that works in two modes. With no pending recovery code it shows
     * "Send": it validates the email, stores a new code, runs SendMail, then switches in place to
     * "Recover". With a pending code it shows "Recover" plus a code field. Because it is not
     * cancelable, back presses do not close it; only the Cancel button, onBackPressed of the
     * activity or onDestroy dismiss it.
     */
    private void showSendEmailDialog() {

        emailDialog = new Dialog(mContext, R.style.bottom_dialog);
        View view = getLayoutInflater().inflate(R.layout.forgot_password_dialog, null);
        emailDialog.setContentView(view);
        emailDialog.setCancelable(false);
        emailDialog.getWindow().setGravity(Gravity.BOTTOM);
        emailDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        emailDialog.show();

        if (isNetworkAvailable(mContext)) {
            getFirebaseData(mContext);
        }

        Button btnCancelDialog = emailDialog.findViewById(R.id.btn_email_cancel);
        final Button btnSendEmail = emailDialog.findViewById(R.id.btn_email_send);
        final EditText edtEnterEmail = emailDialog.findViewById(R.id.edt_email);
        final EditText edtCode = emailDialog.findViewById(R.id.edt_code);

        // This snapshot only sets the mode when the dialog opens. The click handler reads the
        // preference again, because the Send path stores a code and switches mode without
        // reopening.
        final String recoveryCode = PreferencesUtils.getString(mContext, "recovery_password", "");

        btnSendEmail.setText("Send");
        edtCode.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(recoveryCode)) {
            edtCode.setVisibility(View.VISIBLE);
            btnSendEmail.setText("Recover");
        }

        // A stored email takes priority. Otherwise getUserEmail fills the field, and emailPicker
        // keeps a reference so onActivityResult can later put in an account the user picks.
        String email = PreferencesUtils.getString(mContext, "email");

        if (!TextUtils.isEmpty(email)) {
            edtEnterEmail.setText(PreferencesUtils.getString(mContext, "email"));
        } else {
            emailPicker = edtEnterEmail;
            edtEnterEmail.setText(getUserEmail(this));
        }

        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailDialog.dismiss();
            }
        });
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String recoveryCode = PreferencesUtils.getString(mContext, "recovery_password", "");
                if (!TextUtils.isEmpty(recoveryCode)) {
                    String code = edtCode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(mContext, "Please enter recovery code.", Toast.LENGTH_SHORT).show();
                    } else if (!code.equals(recoveryCode)) {
                        Toast.makeText(mContext, "Please enter valid recovery code.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A correct code clears the code, both the PIN and pattern secrets, and
                        // forces PIN mode, so CreatePasswordActivity starts from a clean slate.
                        PreferencesUtils.putString(mContext, "recovery_password", "");
                        PreferencesUtils.putString(mContext, "password", "");
                        PreferencesUtils.putString(mContext, "pattern", "");
                        PreferencesUtils.putBoolean(mContext, "lock_lock_type", true);


                        if (emailDialog != null && emailDialog.isShowing()) {
                            emailDialog.dismiss();
                        }

                        Intent intent = new Intent(PasswordLockActivity.this, CreatePasswordActivity.class);
                        // After a new secret is created, this app's lock goes on to MainActivity
                        // and another app's lock returns to this lock screen.
                        if (openLock) {
                            intent.putExtra("redirect", MainActivity.class);
                        } else {
                            intent.putExtra("redirect", PasswordLockActivity.class);
                        }

                        // CLEAR_TASK with NEW_TASK starts CreatePasswordActivity in a fresh task
                        // and removes the activities already in it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);


                        finishActivity();
                    }
                } else {
                    String email = edtEnterEmail.getText().toString().trim();
                    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

                    if (TextUtils.isEmpty(email)) {
                        Toast.makeText(mContext, "Please enter email.", Toast.LENGTH_SHORT).show();
                    } else if (!email.matches(emailPattern) && !isValidEmail(email)) {
                        Toast.makeText(mContext, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                    } else {

                        if (isNetworkAvailable(mContext)) {

                            getFirebaseData(mContext);

                            // Sending goes ahead only when a "dev_email" preference is present,
                            // read right after getFirebaseData is called again. If it is absent,
                            // the user is asked to retry.
                            String devEmail = PreferencesUtils.getString(PasswordLockActivity.this, "dev_email", "");

                            if (!TextUtils.isEmpty(devEmail)) {
                                // The new code is stored before SendMail runs and replaces any
                                // earlier one, so only the latest code is accepted in Recover
                                // mode.
                                generateRecoveryKey();

                                new SendMail(PasswordLockActivity.this).execute();

                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edtEnterEmail.getWindowToken(), 0);

                                edtCode.setVisibility(View.VISIBLE);
                                btnSendEmail.setText("Recover");

                            } else {
                                Toast.makeText(mContext, "Could not reach the mail service. Please try again.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "No internet connection available.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }


    /**
     * Handles the account picker result. It does nothing when the result is not RESULT_OK, checks
     * the account name against Patterns.EMAIL_ADDRESS, and fills the field only when emailPicker
     * was set, meaning no email was stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT_PICKER) {
            if (resultCode == RESULT_OK) {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                String emailAddress = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (!TextUtils.isEmpty(emailAddress)) {
                    if (emailPattern.matcher(emailAddress).matches()) {
                        if (emailPicker != null) {
                            emailPicker.setText(emailAddress);
                        }
                    } else {
                        Toast.makeText(this, "Please choose valid email.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Please choose valid email.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void generateRecoveryKey() {
        String recoveryCode = getRecoveryCode();
        PreferencesUtils.putString(mContext, "recovery_password", recoveryCode);
    }


    /**
     * Stops fingerprint listening and unregisters the image receiver. Paired with onResume, both
     * are active only while this screen is in the foreground.
     */
    @Override
    protected void onPause() {
        if (fingerprintHandler != null) {
            fingerprintHandler.stopAuth();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Fingerprint APIs need API 23. Setup exceptions are caught so the PIN or pattern still
        // works when setup fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PreferencesUtils.getBoolean(mContext, "finger_print", false)) {
                fingerprint.setVisibility(View.VISIBLE);
                try {
                    initializeFingerPrint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("image_receiver"));
        super.onResume();
    }

    /**
     * Stores the broadcast's "image" extra under the target package name. For example, a broadcast
     * while locking a given package saves the image under that package's key, and the next
     * successful unlock shows FullScreenDialog for it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String strImage = intent.getStringExtra("image");

            PreferencesUtils.putString(context, info.packagename, strImage);
        }
    };

    @Override
    public void onDestroy() {
        this.mWakeLock.release();
        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Backing out finishes without unlocking and sets the shared flag back to true, the
        // reverse of what a successful unlock does.
        showLockScreen = true;
        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }

        finishActivity();
    }

    @Override
    public void onEmailSent() {
        Toast.makeText(this, "Email sent successfully.", Toast.LENGTH_LONG).show();

    }

    /**
     * Checks in turn for sensor hardware, the USE_FINGERPRINT permission, at least one enrolled
     * finger and a secure keyguard. The first check that fails is logged and stops setup, leaving
     * the icon visible with no authentication running. Otherwise it generates a key, initialises
     * the cipher and starts authentication with it. A new handler is made on every resume and
     * stopped in onPause.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initializeFingerPrint() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        fingerprintHandler = new FingerprintHandler(this);

        if (!fingerprintManager.isHardwareDetected()) {
            Log.e(TAG, "Your Device does not have a Fingerprint Sensor");
        } else {
            // Checks whether the fingerprint permission is granted
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Fingerprint authentication permission not enabled");
            } else {
                // Check whether at least one fingerprint is registered
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Log.e(TAG, "Register at least one fingerprint in Settings");
                } else {
                    // Checks whether lock screen security is enabled or not
                    if (!keyguardManager.isKeyguardSecure()) {
                        Log.e(TAG, "Lock screen security not enabled in Settings");
                    } else {
                        fingerprintHandler.generateKey();

                        if (fingerprintHandler.cipherInit()) {
                            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(fingerprintHandler.getCipher());
                            fingerprintHandler.startAuth(fingerprintManager, cryptoObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Errors and hints from the fingerprint handler appear as short Snackbars anchored to the
     * forgot-password text.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Snackbar.make(tvForgotpass, errString, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Snackbar.make(tvForgotpass, helpString, Snackbar.LENGTH_SHORT).show();

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        validateFingerPrint(true);
    }

    /**
     * The failure is counted first. The handler's message is shown only when that count has just
     * reached exactly 3, the same failure that can start CameraService.
     */
    @Override
    public void onAuthenticationFailed(String string) {
        validateFingerPrint(false);

        if (invalidPassCount == 3) {
            Snackbar.make(tvForgotpass, string, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The fade transition applies only when another app was locked. When this app was locked, the
     * default transition is used.
     */
    private void finishActivity() {
        finish();

        if (!openLock) {
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }
}

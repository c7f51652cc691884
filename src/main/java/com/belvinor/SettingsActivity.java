/*
 * Settings screen for an app-locking feature. onCreate binds the views, loads a banner ad and an
 * interstitial ad, and sets the toggles from stored preferences and the app database. Its
 * listeners write back to PreferencesUtils keys such as "active_lock", "finger_print",
 * "show_hide", "hide_password", "lock_when_device_lock" and "email". onResume matches the
 * "active_lock" toggle to the usage-access permission and starts LockService when it is needed.
 * Bottom dialogs handle lock timing, lock type, the hidden-icon code, the usage-access prompt and
 * the recovery email, and the email dialog shares the emailPicker field with onActivityResult.
 */
package com.belvinor;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvinor.bean.AppInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.services.LockService;
import com.belvinor.utils.PreferencesUtils;
import com.belvinor.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Both context fields are set to this in onCreate, right after initAds, and every later
     * listener and dialog uses them as the activity context.
     */
    private Context mContext;
    private Activity activity;
    private DatabaseHelper databaseHelper;
    private ToggleButton togglebtnActiveApplocked;
    private ImageView imgShare, imgRate, imgContactUs;
    private ToggleButton toggleBtnLockAllApp, togglebtnHideApp;
    private TextView tvChangePassword, tvHideAppIcon, tvAppVersion, tvLockSetting;
    private TextView tvLockType, tvAddRecoverEmail, tvfingerprint;
    private ToggleButton togglebtnFinger;
    /**
     * Set only when the email dialog opens with no stored recovery email. onActivityResult writes
     * a picked account name into it when it is non-null, and it keeps pointing at that dialog's
     * field after the dialog closes.
     */
    private EditText emailPicker;
    /**
     * The same request code goes with both PROCESS_OUTGOING_CALLS requests: the direct one and the
     * one from the rationale dialog.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Created and loaded in onCreate. The listener set in initAds shows it as soon as it loads,
     * but only while "active_lock" is true.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id_live));
        AdView mAdView = findViewById(R.id.adView);
        // The banner requests an ad only when a network is available. Otherwise it is set to GONE
        // so it takes no layout space. The interstitial below loads in either case.
        if (Utils.isNetworkAvailable(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.intertitial_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // initAds reads mInterstitialAd, so it has to run after the InterstitialAd is constructed.
        initAds();
        mContext = this;
        activity = this;
        // Used by the lock-all toggle and by isAllappLocked, which both read every row through
        // getAllApps.
        databaseHelper = new DatabaseHelper(mContext);

        // The up arrow is handled in onOptionsItemSelected, which routes it to onBackPressed and
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvChangePassword = findViewById(R.id.tvChangePass);
        tvHideAppIcon = findViewById(R.id.tv_hideapp);
        tvfingerprint = findViewById(R.id.tvfingerprint);
        togglebtnActiveApplocked = findViewById(R.id.togglebtnActiveApplocked);
        toggleBtnLockAllApp = findViewById(R.id.togglebtnLock);
        togglebtnHideApp = findViewById(R.id.togglebtnHideApp);
        togglebtnFinger = findViewById(R.id.togglebtnFinger);
        tvAppVersion = findViewById(R.id.tvAppVersion);
        tvLockSetting = findViewById(R.id.tvLockSettings);
        tvLockType = findViewById(R.id.tvLockType);
        tvAddRecoverEmail = findViewById(R.id.tvAddRecoveryEmail);
        imgContactUs = findViewById(R.id.imgContactUs);
        imgShare = findViewById(R.id.imgShare);
        imgRate = findViewById(R.id.imgRate);

        // The same version text appears in the contact email's subject and body, so all three have
        // to change together.
        tvAppVersion.setText("Version 1.0.4");
        if (PreferencesUtils.getString(mContext, "email", null) != null) {
            tvAddRecoverEmail.setText("Change recovery email");
        }

        // The checked state is seeded before the listener is attached further down. Because of
        // that order, this setChecked does not rewrite every app row. isAllappLocked returns true
        // for an empty database, so the toggle then starts checked.
        if (isAllappLocked()) {
            toggleBtnLockAllApp.setChecked(true);
        }

        // As with lock-all, the stored value is applied before the listener exists, so nothing is
        // written back here.
        if (PreferencesUtils.getBoolean(mContext, "finger_print", false)) {
            togglebtnFinger.setChecked(true);
        }

        // FingerprintManager exists only from API 23. Without the service or its hardware, or on
        // older versions, the toggle is disabled and dimmed to half alpha, but any stored
        // "finger_print" value is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                togglebtnFinger.setEnabled(true);
                tvfingerprint.setAlpha(1);
                togglebtnFinger.setAlpha(1);
            } else {
                togglebtnFinger.setEnabled(false);
                tvfingerprint.setAlpha(0.5f);
                togglebtnFinger.setAlpha(0.5f);
            }
        } else {
            togglebtnFinger.setEnabled(false);
            tvfingerprint.setAlpha(0.5f);
            togglebtnFinger.setAlpha(0.5f);
        }

        // Turning the toggle on stores the flag and then either shows the usage-access dialog or
        // starts LockService. Turning it off stops the service if it runs. onResume also calls
        // setChecked on this toggle, which fires the listener whenever the state actually changes.
        togglebtnActiveApplocked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    PreferencesUtils.putBoolean(mContext, "active_lock", true);
                    requestUsageStatsPermission();

                } else {
                    PreferencesUtils.putBoolean(mContext, "active_lock", false);

                    if (Utils.isServiceRunning(SettingsActivity.this)) {
                        stopService(new Intent(mContext, LockService.class));
                    }
                }
            }
        });

        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "lock_lock_type" defaults to true, which selects the numeric password screen.
                // False selects the pattern screen. This is the same mapping that
                // showLockTypeDialog uses to pick the bold entry.
                if (PreferencesUtils.getBoolean(mContext, "lock_lock_type", true)) {
                    startActivity(new Intent(mContext, CreatePasswordActivity.class));
                } else {
                    startActivity(new Intent(mContext, CreatePatternActivity.class));
                }
            }
        });

        tvLockSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockSettingDialog();
            }
        });
        tvLockType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockTypeDialog();
            }
        });
        tvAddRecoverEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddEmailDialog(SettingsActivity.this);
            }
        });
        // Writes isChecked to every stored app, one updateApp call per row. With three rows,
        // checking the toggle makes three updates that each set islock to true. Result code 1000
        // is set even when the list is empty, and the launching activity receives it once this one
        // finishes.
        toggleBtnLockAllApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ArrayList<AppInfo> list = databaseHelper.getAllApps();
                for (int i = 0; i < list.size(); i++) {
                    AppInfo appInfo = list.get(i);
                    appInfo.islock = isChecked;
                    databaseHelper.updateApp(appInfo);
                }
                setResult(1000);
            }
        });
        // Cases with the permission granted: if no hide code is stored and the toggle is being
        // checked, the code-setup dialog opens. If a code exists, the icon is hidden or shown and
        // "show_hide" is stored. Unchecking with no code does nothing. Without the permission,
        // only checking triggers a request, and "show_hide" is left unchanged.
        togglebtnHideApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isTelephonePermissionGranted()) {
                    if (PreferencesUtils.getString(mContext, "hide_password", null) == null && isChecked) {
                        showHideDialerDialog();
                    } else if (PreferencesUtils.getString(mContext, "hide_password", null) != null) {
                        if (isChecked) {
                            Utils.hideAppIcon(mContext);
                        } else {
                            Utils.unhideAppIcon(mContext);
                        }
                        PreferencesUtils.putBoolean(mContext, "show_hide", isChecked);
                    }
                } else {
                    if (isChecked) {
                        requestPhoneCallPermission();
                    }
                }

            }
        });
        // With the permission granted and a code already stored, a long press reopens the dialog
        // so the code can be changed. Returning false leaves the long press unconsumed, so the
        // click listener's toast can still fire on release.
        tvHideAppIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isTelephonePermissionGranted()) {
                    if (PreferencesUtils.getString(mContext, "hide_password", null) != null) {
                        showHideDialerDialog();
                    }
                }
                return false;
            }
        });
        togglebtnFinger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Written on every change. It only takes effect on devices where onCreate enabled
                // the toggle.
                PreferencesUtils.putBoolean(mContext, "finger_print", b);
            }
        });
        tvHideAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint only appears once a hide code exists, because before that there is
                // nothing to change with a long press.
                if (PreferencesUtils.getString(mContext, "hide_password", null) != null) {
                    Toast.makeText(mContext, "Long click to change password for Applocked hide icon.", Toast.LENGTH_LONG).show();
                }

            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraAndStorage();
            }
        });
        imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                try {
                    // The market: scheme is tried first. If no installed app handles it,
                    // ActivityNotFoundException falls back to the web store URL for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        imgContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "dev_email" defaults to an empty string, so the recipient array always has one
                // element even when nothing is stored.
                String developerEmail = PreferencesUtils.getString(SettingsActivity.this, "dev_email", "");
                String country = SettingsActivity.this.getResources().getConfiguration().locale.getCountry();
                // The leading blank lines leave space for the user's message above the separator
                // and the device details.
                String text = "\n\n\n\n\n---------------------"
                        + "\nSDK.VERSION : " + Build.VERSION.SDK_INT
                        + "\nBRAND : " + Build.BRAND
                        + "\nMANUFACTURER : " + Build.MANUFACTURER
                        + "\nMODEL : " + Build.MODEL
                        + "\nCOUNTRY : " + country
                        + "\nVERSION : 1.0.4";

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{developerEmail});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Version 1.0.4");
                emailIntent.setType("plain/text");
                // setData after setType clears the type, so the chooser resolves on the mailto:
                // scheme alone.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });
    }

    /**
     * Opens a bottom dialog with two relock choices and shows the current one in bold.
     * "lock_when_device_lock" defaults to true, meaning relock after screen off. Each choice
     * stores its value, confirms with a toast and closes the dialog. Cancel closes it without
     * writing anything.
     */
    private void showLockSettingDialog() {
        final Dialog dialog = new Dialog(this, R.style.bottom_dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.lock_settings_dialog, null);
        dialog.setContentView(dialogView);
        dialog.show();
        TextView tvDeviceLock = dialog.findViewById(R.id.tv_device_lock);
        TextView tvDeviceLockExitApp = dialog.findViewById(R.id.tv_device_lock_exit_app);
        TextView tvDialogCancel = dialog.findViewById(R.id.tv_cancel);

        if (PreferencesUtils.getBoolean(mContext, "lock_when_device_lock", true)) {
            tvDeviceLock.setTypeface(null, Typeface.BOLD);
        } else {
            tvDeviceLockExitApp.setTypeface(null, Typeface.BOLD);
        }
        tvDeviceLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean(mContext, "lock_when_device_lock", true);
                Toast.makeText(mContext, "Relock after screen off", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        tvDeviceLockExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean(mContext, "lock_when_device_lock", false);
                Toast.makeText(mContext, "Always when open app", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        tvDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a bold mark on the current lock type only if a numeric password or a pattern is
     * stored. For example, with both stored as empty strings, neither entry is bold. Picking an
     * entry opens the matching creation screen and closes the dialog. This dialog does not write
     * "lock_lock_type" itself.
     */
    private void showLockTypeDialog() {
        final Dialog lockTypeDialog = new Dialog(this, R.style.bottom_dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.lock_type_dialog, null);
        lockTypeDialog.setContentView(dialogView);
        lockTypeDialog.show();
        TextView tvLockTypeNumeric = lockTypeDialog.findViewById(R.id.tv_LockType_NumberDialog);
        TextView tvLockTypePattern = lockTypeDialog.findViewById(R.id.tv_LockType_Pattern);
        TextView tvDialogCancelLockType = lockTypeDialog.findViewById(R.id.tv_cancel_locktype);

        String password = PreferencesUtils.getString(mContext, "password", "");
        String pattern = PreferencesUtils.getString(mContext, "pattern", "");
        if (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(pattern)) {
            if (PreferencesUtils.getBoolean(mContext, "lock_lock_type", true)) {
                tvLockTypeNumeric.setTypeface(null, Typeface.BOLD);
            } else {
                tvLockTypePattern.setTypeface(null, Typeface.BOLD);

            }
        }
        tvLockTypeNumeric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CreatePasswordActivity.class));
                lockTypeDialog.dismiss();
            }
        });
        tvLockTypePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CreatePatternActivity.class));
                lockTypeDialog.dismiss();
            }
        });
        tvDialogCancelLockType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockTypeDialog.dismiss();
            }
        });

    }

    /**
     * Runs on return from the system settings screens. Both setChecked calls here fire their
     * listeners when the state changes. For example, if "active_lock" is false while the toggle is
     * on, unchecking it reaches the off branch, which stops LockService if it is running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        togglebtnHideApp.setChecked(PreferencesUtils.getBoolean(mContext, "show_hide", false));
        if (PreferencesUtils.getBoolean(mContext, "active_lock", false)) {
            // On API 21 and above, the lock needs usage access. If access is missing, the prompt
            // reappears on every resume until the user grants it or cancels, and cancelling clears
            // "active_lock".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Utils.hasUsageStatsPermission(SettingsActivity.this)) {
                    togglebtnActiveApplocked.setChecked(true);
                    if (!Utils.isServiceRunning(SettingsActivity.this)) {
                        ContextCompat.startForegroundService(SettingsActivity.this,
                                new Intent(mContext, LockService.class));
                    }

                } else {
                    requestUsageStatsPermission();
                }
            } else {
                // Below API 21 no usage-access check applies, so the toggle is checked and the
                // service is started directly.
                togglebtnActiveApplocked.setChecked(true);
                if (!Utils.isServiceRunning(SettingsActivity.this)) {
                    ContextCompat.startForegroundService(SettingsActivity.this,
                            new Intent(mContext, LockService.class));
                }

            }

        } else {
            togglebtnActiveApplocked.setChecked(false);

        }
    }

    /**
     * Has two modes, chosen by whether "hide_password" exists. With a code stored, Save only
     * replaces the code. Without one, Save hides the icon, stores the code and sets "show_hide" to
     * true. A trimmed empty entry, such as "   ", shows a toast and leaves the dialog open.
     */
    private void showHideDialerDialog() {
        final Dialog hideDialerDialog = new Dialog(this, R.style.bottom_dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.custom_dialog, null);
        hideDialerDialog.setContentView(dialogView);
        hideDialerDialog.show();

        Button btn_cancel_hide_icon = hideDialerDialog.findViewById(R.id.btn_cancel_hide_icon);
        Button btn_save_hide_icon = hideDialerDialog.findViewById(R.id.btn_save_hide_icon);
        final EditText edtHideCode = hideDialerDialog.findViewById(R.id.edit1);
        btn_cancel_hide_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialerDialog.dismiss();
            }
        });
        // Closing the dialog without "show_hide" set unchecks the toggle, which undoes a cancelled
        // first-time setup. The resulting unchecked event finds no stored code, so the hide
        // listener does nothing.
        hideDialerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!PreferencesUtils.getBoolean(mContext, "show_hide", false)) {
                    togglebtnHideApp.setChecked(false);
                }
            }
        });
        btn_save_hide_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edtHideCode.getText().toString().trim();

                if (PreferencesUtils.getString(mContext, "hide_password", null) != null) {
                    if (!TextUtils.isEmpty(password)) {
                        PreferencesUtils.putString(mContext, "hide_password", password);
                        hideDialerDialog.dismiss();

                    } else {
                        Toast.makeText(mContext, "Please enter code.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!TextUtils.isEmpty(password)) {
                        Utils.hideAppIcon(mContext);
                        PreferencesUtils.putString(mContext, "hide_password", password);
                        PreferencesUtils.putBoolean(mContext, "show_hide", true);
                        Toast.makeText(mContext, "Application icon hidden.", Toast.LENGTH_LONG).show();
                        hideDialerDialog.dismiss();
                    } else {
                        Toast.makeText(mContext, "Please enter code.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Stops at the first unlocked app and returns false. An empty list returns true.
     */
    private boolean isAllappLocked() {
        boolean allLocked = true;
        ArrayList<AppInfo> list = databaseHelper.getAllApps();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).islock) {
                allLocked = false;
                break;
            }
        }
        return allLocked;
    }

    /**
     * The home item returns true after finishing the activity. Every other item falls through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHome = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                isHome = super.onOptionsItemSelected(item);
                break;
        }
        return isHome;
    }


    /**
     * Shows the usage-access dialog only on API 21 and above when access is missing. In every
     * other case it starts LockService if it is not already running. ContextCompat uses
     * startForegroundService on API 26 and above and plain startService below that.
     */
    private void requestUsageStatsPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Utils.hasUsageStatsPermission(this)) {
            permissionDialog();
        } else {
            if (!Utils.isServiceRunning(SettingsActivity.this)) {
                ContextCompat.startForegroundService(SettingsActivity.this, new Intent(mContext, LockService.class));
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so the user has to pick a button. Cancel unchecks the
     * toggle, which also runs the toggle's off branch, and stores false. Settings opens the
     * usage-access screen, and onResume checks the permission again when the user returns.
     */
    private void permissionDialog() {
        final Dialog usageDialog = new Dialog(this, R.style.bottom_dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.permission_dialog, null);
        usageDialog.setContentView(dialogView);
        usageDialog.setCancelable(false);
        usageDialog.show();

        Button btnCancel = usageDialog.findViewById(R.id.btn_cancel);
        Button btnSettings = usageDialog.findViewById(R.id.btn_settings);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglebtnActiveApplocked.setChecked(false);
                PreferencesUtils.putBoolean(mContext, "active_lock", false);
                usageDialog.dismiss();

            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                usageDialog.dismiss();
            }
        });

    }

    /**
     * Rationale dialog for PROCESS_OUTGOING_CALLS. Cancel unchecks the hide toggle and stores
     * "show_hide" as false. Settings asks for the permission again through the system request.
     */
    private void permissionHideIconDialog() {
        final Dialog hideIconDialog = new Dialog(this, R.style.bottom_dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.permission_dialog_hide_icon, null);
        hideIconDialog.setContentView(dialogView);
        hideIconDialog.show();

        Button btnCancel = hideIconDialog.findViewById(R.id.btn_cancel_hideIcon_dialog);
        Button btnSettings = hideIconDialog.findViewById(R.id.btn_settings_hideIcon_dialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglebtnHideApp.setChecked(false);
                PreferencesUtils.putBoolean(mContext, "show_hide", false);
                hideIconDialog.dismiss();

            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(SettingsActivity.this.activity, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, PERMISSION_REQUEST_CODE);
                hideIconDialog.dismiss();
            }
        });

    }

    /**
     * The runtime check applies only above API 21. At API 21 and below the method reports the
     * permission as granted. Note that requestPhoneCallPermission uses a different threshold, API
     * 23.
     */
    public boolean isTelephonePermissionGranted() {
        boolean isTelPermissionGranted = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission", "Permission is granted");
            } else {
                Log.v("Permission", "Permission is revoked");
                isTelPermissionGranted = false;
            }
        } else {
            //permission is treated as granted on sdk<=21
            Log.v("Permission", "Permission is granted");
            isTelPermissionGranted = true;
        }
        return isTelPermissionGranted;
    }

    /**
     * Returns true only when the permission is already granted or the device is below API 23. When
     * it is missing, the rationale dialog is shown if the system asks for one, and otherwise the
     * system request opens at once.
     */
    private boolean requestPhoneCallPermission() {

        boolean isTelPermissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {

                // If we should give explanation of requested permissions
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                    permissionHideIconDialog();


                    // We can request permission.
                } else {
                    ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, PERMISSION_REQUEST_CODE);
                }
            } else {
                isTelPermissionGranted = true;

            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            isTelPermissionGranted = true;

        }
        return isTelPermissionGranted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful account-picker result. The name is copied into emailPicker
        // only if it is non-empty, matches Patterns.EMAIL_ADDRESS and emailPicker is set. Any
        // other name shows a toast.
        if (requestCode == Utils.REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK) {
            Pattern emailPatterncheck = Patterns.EMAIL_ADDRESS;
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (!TextUtils.isEmpty(accountName) && emailPatterncheck.matcher(accountName).matches()) {
                if (emailPicker != null) {
                    emailPicker.setText(accountName);
                }
            } else {
                Toast.makeText(SettingsActivity.this, "Please choose valid email.", Toast.LENGTH_LONG).show();
            }
            Log.e("EMAIL", accountName + " was chosen");
        }
    }

    /**
     * Prefills the stored recovery email. When none exists, it prefills from Utils.getUserEmail
     * and stores the field in emailPicker so an account-picker result can replace the text. The
     * activity parameter shadows the field of the same name.
     */
    private void showAddEmailDialog(Activity activity) {
        final Dialog addEmailDialog = new Dialog(activity, R.style.bottom_dialog);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.add_recovery_email_dialog, null);
        addEmailDialog.setContentView(dialogView);
        addEmailDialog.show();

        Button btnEmailCancel = addEmailDialog.findViewById(R.id.btn_email_cancel_email);
        Button btnEmailSave = addEmailDialog.findViewById(R.id.btn_email_save_email);
        final EditText edtAddEmail = addEmailDialog.findViewById(R.id.edtex_enter_email);
        if (PreferencesUtils.getString(activity, "email", null) != null) {
            edtAddEmail.setText(PreferencesUtils.getString(activity, "email"));
        } else {
            emailPicker = edtAddEmail;
            edtAddEmail.setText(Utils.getUserEmail(activity));
        }
        btnEmailCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmailDialog.dismiss();
            }
        });
        btnEmailSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtAddEmail.getText().toString().trim();
                String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
                // An empty trimmed entry shows a toast and keeps the dialog open, with no
                // validation tried.
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(activity, "Please enter email.", Toast.LENGTH_SHORT).show();
                } else {
                    if (!email.matches(emailPattern)) {
                        if (!Utils.isValidEmail(email)) {
                            Toast.makeText(activity, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                        } else {
                            tvAddRecoverEmail.setText("Change recovery email");
                            PreferencesUtils.putString(activity, "email", email);
                            Toast.makeText(activity, "Email saved successfully.", Toast.LENGTH_SHORT).show();
                            addEmailDialog.dismiss();
                        }
                    } else {
                        tvAddRecoverEmail.setText("Change recovery email");
                        PreferencesUtils.putString(activity, "email", email);
                        Toast.makeText(activity, "Email saved successfully.", Toast.LENGTH_SHORT).show();
                        addEmailDialog.dismiss();
                    }
                }

            }
        });

    }

    /**
     * Only onAdLoaded does anything. It shows the interstitial as soon as it loads, but only while
     * "active_lock" is true. A failed load leaves nothing shown, and the empty callbacks ignore
     * opened, left and closed events.
     */
    private void initAds() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    if (PreferencesUtils.getBoolean(mContext, "active_lock", false)) {
                        mInterstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Finishes directly, so the up arrow and the back key both end the activity with whatever
     * result the lock-all toggle last set.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    public void requestCameraAndStorage() {
        Permissions.check(SettingsActivity.this, Utils.PERMISSIONS, getString(R.string.permission), new Permissions.Options().setRationaleDialogTitle("Permissions"), new PermissionHandler() {
            @Override
            public void onGranted() {

                String shareText = "Hey guys,\n" +
                        "Look at awesome AppLock App\n" +
                        "https://play.google.com/store/apps/details?id=" + getPackageName();
                Uri imageUri = null;
                try {
                    imageUri = Utils.getImageUri(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                if (imageUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
                intent.setType("image/*");
                SettingsActivity.this.startActivity(Intent.createChooser(intent, "Share with..."));
            }
        });
    }
}

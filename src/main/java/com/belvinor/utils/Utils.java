package com.belvinor.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.belvinor.R;
import com.belvinor.services.LockService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Helpers shared by the screens and services.
 */
public class Utils {
    /** Vibration for a wrong PIN: wait, buzz, pause, buzz (milliseconds). */
    public static final long[] VibratePattern = {0, 200, 100, 200};
    /** What sharing the app's image needs. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The icon of the app that LockService is asking the PIN for. */
    public static Drawable appIcon;

    /**
     * The account picker's answer is matched on this code in onActivityResult.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 3214;
    /**
     * One SecureRandom is shared by all recovery codes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Reads the app's remote settings (node "settings") and stores them in preferences: the
     * account that sends recovery mail ("dev_email", "dev_password") and its SMTP server
     * ("smtp_host", "smtp_port"). The answer arrives on the main thread after this returns.
     */
    public static void getFirebaseData(final Context context) {
        FirebaseDatabase.getInstance().getReference("settings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Keys missing from the snapshot keep whatever is already stored.
                for (String key : new String[]{"dev_email", "dev_password", "smtp_host", "smtp_port"}) {
                    String value = snapshot.child(key).getValue(String.class);
                    if (value != null) {
                        PreferencesUtils.putString(context, key, value);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A fresh six-digit code. */
    public static String getRecoveryCode() {
        // nextInt(1000000) gives 0 to 999999, and %06d pads with zeros, so 42 becomes "000042".
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }

    /**
     * The device's first account whose name is an email address; with none, an Activity opens the
     * account picker, whose answer comes back to its onActivityResult as REQUEST_ACCOUNT_PICKER.
     */
    public static String getUserEmail(Context context) {
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (isValidEmail(account.name)) {
                return account.name;
            }
        }
        // When the picker opens, "" is still returned here, and the address arrives only in
        // onActivityResult.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, null, null, null, null), REQUEST_ACCOUNT_PICKER);
        }
        return "";
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isWriteStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isServiceRunning(Context context) {
        return LockService.isRunning();
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted, and MODE_DEFAULT does not.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Disables the launcher entry (the manifest's LauncherAlias); MainActivity itself stays. */
    public static void hideAppIcon(Context context) {
        setLauncherEntry(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void unhideAppIcon(Context context) {
        setLauncherEntry(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void setLauncherEntry(Context context, int state) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, context.getPackageName() + ".LauncherAlias"), state,
                PackageManager.DONT_KILL_APP);
    }

    /** The app's icon, put in the shared images, as a content Uri to share. */
    public static Uri getImageUri(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Each call inserts another copy into the shared images. insertImage returns null when it
        // fails, and Uri.parse then throws.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), icon,
                context.getString(R.string.app_name), null);
        return Uri.parse(path);
    }
}

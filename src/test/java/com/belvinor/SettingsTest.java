package com.belvinor;

import static com.belvinor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.belvinor.bean.AppInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.services.LockService;
import com.belvinor.utils.PreferencesUtils;
import com.belvinor.utils.Utils;
import com.nabinbhandari.android.permissions.Permissions;
import com.nabinbhandari.android.permissions.PermissionsActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity activity;

    @Before
    public void setUp() {
        // Each test starts from a fresh application, so no setting is stored yet.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void activatingTheLockAsksForUsageAccessThenStartsTheService() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT leaves usage access not granted, so activating shows the request dialog.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        ToggleButton active = activity.findViewById(R.id.togglebtnActiveApplocked);
        click(active);
        click(shownDialog().findViewById(R.id.btn_cancel));
        // Cancelling the dialog leaves the toggle off and stores active_lock as false.
        assertFalse(active.isChecked());
        assertFalse(PreferencesUtils.getBoolean(app(), "active_lock", true));

        // With usage access allowed, activating starts LockService directly.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        click(active);
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockAllAppsLocksEveryRow() {
        DatabaseHelper db = new DatabaseHelper(app());
        for (String name : new String[]{"com.example.a", "com.example.b"}) {
            AppInfo app = new AppInfo();
            app.packagename = name;
            db.addApps(app);
        }
        // Rebuilt after the rows exist, so the activity works on them.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity.findViewById(R.id.togglebtnLock));
        for (AppInfo app : db.getAllApps()) {
            assertTrue(app.islock);
        }
        // MainActivity reloads its list on this result code.
        assertEquals(1000, shadowOf(activity).getResultCode());
    }

    @Test
    public void relockRuleAndLockTypeDialogs() {
        click(activity.findViewById(R.id.tvLockSettings));
        // This choice turns off relocking on screen off.
        click(shownDialog().findViewById(R.id.tv_device_lock_exit_app));
        assertFalse(PreferencesUtils.getBoolean(app(), "lock_when_device_lock", true));

        click(activity.findViewById(R.id.tvLockType));
        // Choosing the pattern type opens CreatePatternActivity to draw one.
        click(shownDialog().findViewById(R.id.tv_LockType_Pattern));
        assertEquals(CreatePatternActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recoveryEmailIsCheckedBeforeItIsSaved() {
        click(activity.findViewById(R.id.tvAddRecoveryEmail));
        Dialog dialog = shownDialog();
        EditText email = dialog.findViewById(R.id.edtex_enter_email);
        email.setText("");
        click(dialog.findViewById(R.id.btn_email_save_email));
        // An empty address and a malformed one give different messages.
        assertEquals("Please enter email.", ShadowToast.getTextOfLatestToast());
        email.setText("owner@");
        click(dialog.findViewById(R.id.btn_email_save_email));
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        // Neither refused address is stored.
        assertNull(PreferencesUtils.getString(app(), "email", null));
        email.setText("owner@example.com");
        click(dialog.findViewById(R.id.btn_email_save_email));
        assertEquals("owner@example.com", PreferencesUtils.getString(app(), "email"));
        // A valid address is saved and the dialog closes.
        assertFalse(dialog.isShowing());
    }

    /** The user dials a number; returns the number the call goes on with, null if cancelled. */
    private static String dial(String number) {
        String[] dialed = new String[1];
        // An ordered broadcast carrying the number as result data; the final receiver reads what
        // the app's receiver left, and null means the call was cancelled.
        app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        dialed[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        idle();
        return dialed[0];
    }

    @Test
    public void hiddenIconIsShownAgainByTheToggleAndOpenedByDialingTheCode() {
        shadowOf(app()).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        // The launcher entry is this alias, so hiding the icon disables it.
        ComponentName launcher = new ComponentName(app(), "com.belvinor.LauncherAlias");
        PackageManager pm = app().getPackageManager();
        ToggleButton hide = activity.findViewById(R.id.togglebtnHideApp);
        click(hide);
        Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("4321");
        click(dialog.findViewById(R.id.btn_save_hide_icon));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals("4321", PreferencesUtils.getString(app(), "hide_password"));
        // Any other number goes on unchanged and opens nothing.
        assertEquals("1111", dial("1111"));
        assertNull(nextStarted());
        // The saved code cancels the call and opens MainActivity instead.
        assertNull(dial("4321"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A second click shows the icon again and clears show_hide.
        click(hide);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
        assertFalse(PreferencesUtils.getBoolean(app(), "show_hide", true));
    }

    @Test
    public void shareAsksForThePermissionsThenOpensTheChooserWithTextAndImage() {
        click(activity.findViewById(R.id.imgShare));
        // Sharing first starts the permissions library's activity to ask for Utils.PERMISSIONS.
        Intent ask = nextStarted();
        // Robolectric does not run started activities on its own, so the permission screen is
        // built from the recorded intent.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Utils.PERMISSIONS), Arrays.asList(asked));
        shadowOf(app()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The grant is reported with the library's own request code, so the library accepts it as
        // its answer.
        screen.onRequestPermissionsResult(Permissions.REQUEST_CODE, asked, granted);
        assertTrue(screen.isFinishing());
        // Only after every permission is granted does the chooser open.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app().getPackageName()));
        // The share carries the package name in its text and an image as its stream.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

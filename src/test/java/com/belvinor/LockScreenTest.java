/*
 * Tests PasswordLockActivity as the lock over another app. Each test stores PIN 1234, records
 * com.example.bank as a locked app, and builds the screen with the same intent shape
 * LockServiceTest unpacks from the service: a SendInfo inside a bundle. Unlocking is judged by the
 * app row's show_lock_dialog flag and by whether the activity finishes. The tests cover PIN,
 * pattern and fingerprint unlocks, the self-lock, and the intruder photo taken after three wrong
 * tries, whose dialog must still close after recreation.
 */
package com.belvinor;

import static com.belvinor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.anbillon.widget.lock.LockPatternView;
import com.belvinor.bean.AppInfo;
import com.belvinor.bean.SendInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.services.CameraService;
import com.belvinor.utils.PreferencesUtils;

import java.io.File;
import java.time.Duration;

import devicekeystore.DeviceKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private static final String APP = "com.example.bank";
    private final DatabaseHelper db = new DatabaseHelper(app());

    @Before
    public void setUp() {
        // Robolectric starts each test with a new application, but the support library's
        // LocalBroadcastManager would keep the first one's.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        storePin("1234");
        AppInfo bank = new AppInfo();
        bank.packagename = APP;
        bank.appname = "Bank";
        bank.islock = true;
        // Gives the lock screen a row for the bank app to update when it is unlocked.
        db.addApps(bank);
    }

    private static Intent lockIntent(String packageName) {
        SendInfo info = new SendInfo();
        info.packagename = packageName;
        info.appname = "Bank";
        info.islock = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", info);
        // The SendInfo sits under "app" inside a bundle that is itself the extra "app".
        return new Intent(app(), PasswordLockActivity.class).putExtra("app", bundle);
    }

    private static PasswordLockActivity lockScreenFor(String packageName) {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // PIN pad is in its content view.
        return Robolectric.buildActivity(PasswordLockActivity.class, lockIntent(packageName)).setup().get();
    }

    @Test
    public void rightPinUnlocksTheApp() {
        PasswordLockActivity activity = lockScreenFor(APP);
        typePin(content(activity), "1234");
        // show_lock_dialog false marks the app as unlocked for this visit, the same change
        // LockServiceTest's unlockBank makes by hand.
        assertFalse(db.getApps(APP).show_lock_dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPinUnlocksTheAppItself() {
        // Starts as true so the test can see the right PIN clear it.
        AppLockedClass.showLockScreen = true;
        Intent intent = new Intent(app(), PasswordLockActivity.class).putExtra("applock", true);
        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class, intent).setup().get();
        typePin(content(activity), "1234");
        assertFalse(AppLockedClass.showLockScreen);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void drawnPatternUnlocksWhenPatternIsTheLockType() {
        PreferencesUtils.putString(app(), "pattern", "1235");
        // lock_lock_type false selects the pattern view, which the test confirms by checking that
        // the PIN pad is gone.
        PreferencesUtils.putBoolean(app(), "lock_lock_type", false);
        PasswordLockActivity activity = lockScreenFor(APP);
        LockPatternView pattern = activity.findViewById(R.id.lock_pattern_view);
        assertEquals(View.GONE, activity.findViewById(R.id.pin_lock_view).getVisibility());
        // The stub pattern view reports each node as its number plus one. Nodes 0, 1, 4 give
        // "125", not the stored "1235", so the app stays locked; nodes 0, 1, 2, 4 give "1235" and
        // unlock it.
        draw(pattern, 0, 1, 4);
        assertTrue(db.getApps(APP).show_lock_dialog);
        assertFalse(activity.isFinishing());
        draw(pattern, 0, 1, 2, 4);
        assertFalse(db.getApps(APP).show_lock_dialog);
        assertTrue(activity.isFinishing());
    }

    /** The third wrong try starts CameraService; runs it and returns the photo's path. */
    private String thirdWrongTryTakesAPhoto() {
        // Advances the clock one second, so a delayed start of the service has happened before it
        // is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CameraService.class.getName(), started.getComponent().getClassName());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Robolectric reports no cameras until one is added; camera 0 is made front-facing for the
        // service to find.
        ShadowCamera.addCameraInfo(0, front);
        // Robolectric only records started services, so the service is built from that intent and
        // its start command is run by hand.
        Robolectric.buildService(CameraService.class, started).create().startCommand(0, 1);
        idle();
        // The photo's path is stored under the locked app's package name;
        // photoDialogRestoredAfterRotationStillCloses sets this key alone to get the dialog.
        return PreferencesUtils.getString(app(), APP);
    }

    @Test
    public void threeWrongPinsPhotographTheIntruderShownAfterTheNextUnlock() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PasswordLockActivity activity = lockScreenFor(APP);
        for (int i = 0; i < 3; i++) {
            typePin(content(activity), "9999");
            // A wrong PIN leaves the app locked and the screen open each time.
            assertTrue(db.getApps(APP).show_lock_dialog);
            assertFalse(activity.isFinishing());
        }
        String photo = thirdWrongTryTakesAPhoto();
        assertTrue(new File(photo).exists());

        typePin(content(activity), "1234");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
        assertTrue(dialog.getDialog().isShowing());
        click(dialog.getView().findViewById(R.id.btnCancel));
        // Cancelling clears the stored path, so the same photo is not shown on the next unlock,
        // and the screen finishes after it.
        assertEquals("", PreferencesUtils.getString(app(), APP));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoDialogRestoredAfterRotationStillCloses() throws Exception {
        PreferencesUtils.putString(app(), APP, File.createTempFile("intruder", ".jpg").getPath());
        ActivityController<PasswordLockActivity> controller = Robolectric.buildActivity(PasswordLockActivity.class,
                lockIntent(APP)).setup();
        typePin(content(controller.get()), "1234");
        // recreate destroys and rebuilds the activity as a rotation would. The dialog looked up
        // below is the one restored into the new instance, and its Cancel must still clear the
        // path and remove it.
        controller.recreate();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
        click(dialog.getView().findViewById(R.id.btnCancel));
        assertEquals("", PreferencesUtils.getString(app(), APP));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void fingerprintUnlocksAndThreeRejectionsCountAsWrongTries() throws Exception {
        DeviceKeyStore.install();
        PreferencesUtils.putBoolean(app(), "finger_print", true);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FingerprintManager sensor = (FingerprintManager) app().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager finger = Shadow.extract(sensor);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // The shadows report detected hardware, one enrolled finger and a secure keyguard.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);

        ActivityController<PasswordLockActivity> rejected = Robolectric.buildActivity(PasswordLockActivity.class,
                lockIntent(APP)).setup();
        for (int i = 0; i < 3; i++) {
            // Each rejection is delivered through the main looper, so the test idles after each
            // one before the next is counted.
            finger.authenticationFails();
            idle();
        }
        assertTrue(new File(thirdWrongTryTakesAPhoto()).exists());
        assertFalse(rejected.get().isFinishing());
        // The first screen is paused and the photo path cleared, so the second screen is a fresh
        // visit; with the path still set, the success would first bring up the photo dialog.
        rejected.pause();
        PreferencesUtils.putString(app(), APP, "");

        PasswordLockActivity activity = lockScreenFor(APP);
        finger.authenticationSucceeds();
        idle();
        assertFalse(db.getApps(APP).show_lock_dialog);
        assertTrue(activity.isFinishing());
    }
}

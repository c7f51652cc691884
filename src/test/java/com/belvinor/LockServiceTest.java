/*
 * Tests LockService's watch on the foreground app through Robolectric's usage-stats shadow.
 * bringToFront records a foreground event with a rising timestamp and lets two seconds of looper
 * time pass, so the service polls. lockedAppShown then takes the next started activity and returns
 * the package the lock screen was opened for, or null. setUp registers a locked bank app and an
 * unlocked notes app, both still asking for the PIN, then starts the service. The tests check one
 * prompt per arrival, a new prompt after leaving without unlocking, and relocking on screen off or
 * on leaving.
 */
package com.belvinor;

import static com.belvinor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvinor.bean.AppInfo;
import com.belvinor.bean.SendInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.services.LockService;
import com.belvinor.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private static final String BANK = "com.example.bank";
    private final DatabaseHelper db = new DatabaseHelper(app());
    private ServiceController<LockService> service;
    /** Usage events are stamped in the past, each later than the one before. */
    private long clock = System.currentTimeMillis() - 60_000;

    private void addApp(String packageName, boolean locked, boolean askPin) {
        AppInfo app = new AppInfo();
        app.packagename = packageName;
        app.appname = packageName;
        app.islock = locked;
        // askPin seeds show_lock_dialog, which stays true while the app still needs the PIN.
        app.show_lock_dialog = askPin;
        db.addApps(app);
    }

    @Before
    public void setUp() {
        addApp(BANK, true, true);
        addApp("com.example.notes", false, true);
        // startCommand runs onStartCommand, which begins the polling; tearDown destroys the
        // service to stop it.
        service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** The user brings an app to the foreground; the service's next polls see it. */
    private void bringToFront(String packageName) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setTimeStamp(++clock)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String lockedAppShown() {
        Intent started = nextStarted();
        // No lock screen started since the last call gives null.
        if (started == null) {
            return null;
        }
        assertEquals(PasswordLockActivity.class.getName(), started.getComponent().getClassName());
        return ((SendInfo) started.getBundleExtra("app").getSerializable("app")).packagename;
    }

    private void unlockBank() {
        AppInfo bank = db.getApps(BANK);
        bank.show_lock_dialog = false;
        // Has the effect of a right PIN on the lock screen, without running that screen.
        db.updateApp(bank);
    }

    @Test
    public void lockedAppAsksForThePinOncePerArrival() {
        assertTrue(LockService.isRunning());
        bringToFront("com.example.notes");
        bringToFront("com.example.unknown");
        // Neither the unlocked app nor the one missing from the database starts anything.
        assertNull(lockedAppShown());

        bringToFront(BANK);
        assertEquals(BANK, lockedAppShown());
        // Five more seconds with the bank still in front must not open a second lock screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(lockedAppShown());
    }

    @Test
    public void lockScreenLeftWithoutThePinAsksAgainUntilUnlocked() {
        bringToFront(BANK);
        assertEquals(BANK, lockedAppShown());
        // Going to this app's own package counts as leaving the bank, so coming back without
        // unlocking asks again.
        bringToFront(app().getPackageName());
        bringToFront(BANK);
        assertEquals(BANK, lockedAppShown());
        bringToFront(app().getPackageName());
        unlockBank();
        bringToFront(BANK);
        assertNull(lockedAppShown());
    }

    @Test
    public void screenOffRelocksUnlockedApps() {
        bringToFront(BANK);
        lockedAppShown();
        unlockBank();
        // lock_when_device_lock is left unset here, and screen off sets show_lock_dialog back to
        // true. The broadcast is handled on idle.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(db.getApps(BANK).show_lock_dialog);
        // The bank is still in front, so the next poll opens the lock screen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BANK, lockedAppShown());
    }

    @Test
    public void leavingTheAppRelocksItWhenScreenOffIsNotTheRule() {
        PreferencesUtils.putBoolean(app(), "lock_when_device_lock", false);
        bringToFront(BANK);
        lockedAppShown();
        unlockBank();
        bringToFront(app().getPackageName());
        // Going to this app's own package, where the lock screen lives, does not relock the bank,
        // but going to another app does.
        assertFalse(db.getApps(BANK).show_lock_dialog);
        bringToFront("com.example.notes");
        assertTrue(db.getApps(BANK).show_lock_dialog);
    }
}

/*
 * Helpers shared by the tests, all working on Robolectric's one application and its main looper.
 * app returns that application, and idle runs whatever is queued on the main looper. The input
 * helpers click, typePin and draw each end with idle, so the work a tap posted has run by the time
 * they return. storePin writes the PIN preference, nextStarted takes the next activity intent the
 * app started, and installApp registers an app with the package manager and as a launcher entry.
 */
package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.anbillon.widget.lock.LockPatternView;
import com.andrognito.pinlockview.PinLockView;
import com.belvinor.utils.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the app, the main looper, a user's taps. */
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Background tasks run in line, their results delivered when the main looper idles. */
    static void runTasksInLine() {
        // Only tasks executed after this call are affected, so tests call it before building
        // activities.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void typePin(View screen, String digits) {
        PinLockView pad = screen.findViewById(R.id.pin_lock_view);
        for (char digit : digits.toCharArray()) {
            // Each digit's key is found by a tag holding the digit as a string; if no key matches,
            // the click fails on null.
            click(pad.findViewWithTag(String.valueOf(digit)));
        }
    }

    /** The user draws a pattern through the given nodes (0 to 8, row by row) with one stroke. */
    static void draw(LockPatternView view, int... nodes) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            // The node's cell centre. Node 4 on a 300-pixel view is column 1, row 1, so x = 1.5 *
            // 300 / 3 = 150.
            float x = (nodes[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (nodes[i] / 3 + 0.5f) * view.getHeight() / 3;
            // The first node presses down and the rest move, all stamped with the same time, so
            // the whole pattern is one stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == nodes.length - 1) {
                // Lifting on the last node completes the pattern; a single node gets a down and
                // then an up.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    static void storePin(String pin) {
        // ForgotPinTest reads the same key back to see whether the PIN was kept or cleared.
        PreferencesUtils.putString(app(), "password", pin);
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static View content(android.app.Activity activity) {
        // The root of the activity's own layout is the first child of android.R.id.content;
        // typePin searches it for the pad.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Installs an app with a launcher entry, as the device's package manager would list it. */
    static void installApp(String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.name = label;
        // ApplicationInfo uses nonLocalizedLabel as the label when it is set, so the list shows it
        // as the title.
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = appInfo;
        resolveInfo.nonLocalizedLabel = label;
        // Each call adds one more result to the same MAIN/LAUNCHER query, which is how installed
        // apps are listed.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }
}

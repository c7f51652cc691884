/*
 * Tests MainActivity's start-up routing and its app list. With AppLockedClass.showLockScreen true,
 * the activity sends the user to create a PIN when none is stored and locks itself when one is.
 * openList turns the self-lock off and fills the package manager and the database, so the list,
 * the search and the lock toggles can be checked. Rows are found by title among the RecyclerView's
 * children after relayout.
 */
package com.belvinor;

import static com.belvinor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.bean.AppInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.utils.PreferencesUtils;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final DatabaseHelper db = new DatabaseHelper(app());

    @Before
    public void setUp() {
        runTasksInLine();
        // The flag is static, so each test sets it rather than relying on the value another test
        // left.
        AppLockedClass.showLockScreen = true;
    }

    @Test
    public void firstStartWithoutPinOpensCreatePassword() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = nextStarted();
        assertEquals(CreatePasswordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainActivity.class, started.getSerializableExtra("redirect"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithPinLocksTheAppItself() {
        storePin("1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = nextStarted();
        assertEquals(PasswordLockActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("applock"));
    }

    private RecyclerView openList() {
        storePin("1234");
        // With the self-lock off, MainActivity shows the list instead of starting the lock screen.
        AppLockedClass.showLockScreen = false;
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        AppInfo beta = new AppInfo();
        beta.packagename = "com.example.beta";
        beta.appname = "Beta";
        beta.islock = true;
        db.addApps(beta);
        AppInfo removed = new AppInfo();
        removed.packagename = "com.example.removed";
        // A database row whose package is not installed; the first list test expects loading the
        // list to remove it.
        db.addApps(removed);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.app_list);
        relayout(list);
        return list;
    }

    private static void relayout(RecyclerView list) {
        idle();
        // Measuring unconstrained and laying out at 480 by 2000 pixels makes the RecyclerView bind
        // a child view for each row, which getChildAt then reaches.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    private ToggleButton toggleOf(RecyclerView list, String title) {
        for (int row = 0; row < list.getChildCount(); row++) {
            if (title(list, row).equals(title)) {
                return list.getChildAt(row).findViewById(R.id.toggleButton1);
            }
        }
        // Only bound children are searched, so a row laid out off screen also ends up here.
        throw new AssertionError(title + " not listed");
    }

    private String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.main_lv_title)).getText().toString();
    }

    @Test
    public void listsInstalledAppsLockedFirstAndSearches() throws Exception {
        RecyclerView list = openList();
        // Beta is locked, so it is listed before Alpha, although it comes later in the alphabet.
        assertEquals("Beta", title(list, 0));
        assertEquals("Alpha", title(list, 1));
        assertFalse(db.isExist("com.example.removed"));

        // The filter's worker-thread step leaves what the list shows to the UI thread's step.
        Method worker = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        worker.setAccessible(true);
        worker.invoke(((Filterable) list.getAdapter()).getFilter(), "alp");
        // The count is still 2, because only the publishing step changes it.
        assertEquals(2, list.getAdapter().getItemCount());

        EditText search = ((android.app.Activity) list.getContext()).findViewById(R.id.edt_search);
        search.setText("alp");
        // Typing goes through the adapter's filter, and idle delivers the published result, which
        // leaves only Alpha.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void lockingARowStoresItWhenTheLockIsActive() {
        // With active_lock true, a toggle stores the lock at once.
        PreferencesUtils.putBoolean(app(), "active_lock", true);
        RecyclerView list = openList();
        click(toggleOf(list, "Alpha"));
        assertTrue(db.getApps("com.example.alpha").islock);
    }

    @Test
    public void lockingARowWithTheLockInactiveOpensSettingsInstead() {
        RecyclerView list = openList();
        click(toggleOf(list, "Alpha"));
        assertFalse(db.getApps("com.example.alpha").islock);
        relayout(list);
        // The refused toggle is shown unchecked again once the list rebinds.
        assertFalse(toggleOf(list, "Alpha").isChecked());
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Settings locked every app and answered 1000: the list reloads
        AppInfo alpha = db.getApps("com.example.alpha");
        alpha.islock = true;
        db.updateApp(alpha);
        // receiveResult pairs the started intent with its request and calls onActivityResult; the
        // changed row is only visible after the rebind.
        shadowOf((android.app.Activity) list.getContext()).receiveResult(settings, 1000, null);
        relayout(list);
        assertTrue(toggleOf(list, "Alpha").isChecked());
    }
}

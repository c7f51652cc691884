package com.belvinor;

import static com.belvinor.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.bean.AppInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.utils.PreferencesUtils;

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
        AppLockedClass.showLockScreen = false;
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        AppInfo beta = new AppInfo();
        beta.packagename = "com.example.beta";
        beta.appname = "Beta";
        beta.islock = true;
        db.addApps(beta);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.app_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.main_lv_title)).getText().toString();
    }

    @Test
    public void listsInstalledAppsLockedFirstAndSearches() {
        RecyclerView list = openList();
        assertEquals("Beta", title(list, 0));
        assertEquals("Alpha", title(list, 1));
        assertTrue(list.getAdapter().getItemCount() >= 2);

        EditText search = ((android.app.Activity) list.getContext()).findViewById(R.id.edt_search);
        search.setText("alp");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void lockingARowStoresItWhenTheLockIsActive() {
        PreferencesUtils.putBoolean(app(), "active_lock", true);
        RecyclerView list = openList();
        click(list.getChildAt(1).findViewById(R.id.toggleButton1));
        assertTrue(db.getApps("com.example.alpha").islock);
    }

    @Test
    public void lockingARowWithTheLockInactiveOpensSettingsInstead() {
        RecyclerView list = openList();
        ToggleButton toggle = list.getChildAt(1).findViewById(R.id.toggleButton1);
        click(toggle);
        assertFalse(db.getApps("com.example.alpha").islock);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

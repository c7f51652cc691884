/*
 * Decides on each start where the user goes, then builds the app list. With no saved PIN it opens
 * PIN creation, and while AppLockedClass.showLockScreen is set it opens the PIN screen; each of
 * these paths finishes this screen first. Otherwise the list is read from the database and read
 * again when AppsLoader reports its load done. The search text filters the list, and each row
 * toggle is written back through onClickItem. Settings is opened for a result, so a reported lock
 * change reloads the list.
 */
package com.belvinor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvinor.bean.AppAdapter;
import com.belvinor.bean.AppInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.utils.AppsLoader;
import com.belvinor.utils.ItemClickListener;
import com.belvinor.utils.PreferencesUtils;

/**
 * The launcher screen. Without a PIN it sends the user to create one; while the app is locked it
 * asks for the PIN first; else it lists the apps, locked first, each with its lock toggle.
 */
public class MainActivity extends AppCompatActivity implements ItemClickListener {
    /**
     * The request code shared by both startActivityForResult calls and the check in
     * onActivityResult; all three must use the same value.
     */
    private static final int REQUEST_SETTINGS = 100;
    private DatabaseHelper databaseHelper;
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty "password" counts as no PIN. This check runs before the lock check,
        // so a fresh install reaches PIN creation and not the PIN screen.
        if (TextUtils.isEmpty(PreferencesUtils.getString(this, "password", ""))) {
            Intent intent = new Intent(this, CreatePasswordActivity.class);
            // Per CreateLockTest, with "redirect" set the creation screen also asks for a recovery
            // email, then starts the named class.
            intent.putExtra("redirect", MainActivity.class);
            startActivity(intent);
            // The return matters: without it onCreate would go on to inflate and fill the list of
            // a screen that is already closing.
            finish();
            return;
        }
        if (AppLockedClass.showLockScreen) {
            Intent intent = new Intent(this, PasswordLockActivity.class);
            // Marks that the PIN is asked for this app itself, unlike LockService, which sends an
            // "app" bundle instead.
            intent.putExtra("applock", true);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        databaseHelper = new DatabaseHelper(this);
        // The adapter starts with the rows already in the database, so the list shows before the
        // loader finishes.
        adapter = new AppAdapter(this, databaseHelper.getAllApps());
        RecyclerView list = findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        AppsLoader appsLoader = new AppsLoader(this);
        appsLoader.setOnEventListener(new AppsLoader.OnEventListener() {
            @Override
            public void onLoadComplete() {
                // The fresh rows are read from the database again rather than taken from the
                // loader.
                adapter.updateList(databaseHelper.getAllApps());
            }
        });

        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters on the whole current text, not on the changed part only.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.img_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), REQUEST_SETTINGS);
            }
        });
    }

    @Override
    public void onClickItem(int position, AppInfo appInfo) {
        // The AppInfo is saved as the adapter passes it, with its lock flag already changed.
        databaseHelper.updateApp(appInfo);
    }

    @Override
    public void activeAppLock() {
        // The row stays unlocked: rebinding puts its toggle back.
        adapter.notifyDataSetChanged();
        Toast.makeText(this, "Please activate app lock first.", Toast.LENGTH_SHORT).show();
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000: Settings changed the lock state of the apps.
        if (requestCode == REQUEST_SETTINGS && resultCode == 1000) {
            // Reloads from the database so each row's toggle matches the lock state that Settings
            // wrote.
            adapter.updateList(databaseHelper.getAllApps());
        }
    }
}

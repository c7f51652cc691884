/*
 * Polls on the main looper every POLL_INTERVAL. Each poll reads the last app moved to the
 * foreground within the past hour, and checkForegroundApp acts only when that package differs from
 * lastArrival. foregroundApp keeps the last app other than this one, which tells a real switch
 * apart from a return through the app's own screens. relockApps sets show_lock_dialog on the apps
 * that getAllReLockedApps returns and drops them from the unlocked record. It runs on screen off
 * or on a switch, as "lock_when_device_lock" chooses.
 */
package com.belvinor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.belvinor.PasswordLockActivity;
import com.belvinor.R;
import com.belvinor.bean.AppInfo;
import com.belvinor.bean.SendInfo;
import com.belvinor.database.DatabaseHelper;
import com.belvinor.utils.PreferencesUtils;
import com.belvinor.utils.Utils;

/**
 * Foreground service that watches which app comes to the foreground and puts the PIN screen in
 * front of a locked app. Unlocked apps are locked again on screen off ("lock_when_device_lock",
 * the default) or else as soon as another app comes to the foreground.
 */
public class LockService extends Service {
    private static final String CHANNEL_ID = "lock_service";
    private static final int NOTIFICATION_ID = 1;
    /**
     * In milliseconds: a locked app can be in front for up to about half a second before the PIN
     * screen is started.
     */
    private static final long POLL_INTERVAL = 500;
    /**
     * Static so Utils.isServiceRunning can ask without binding; volatile so a read on any thread
     * sees the latest write.
     */
    private static volatile boolean running;

    /**
     * The poll and the screen-off receiver both run on the main thread, so the fields they share
     * are never touched at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DatabaseHelper databaseHelper;
    private String foregroundApp;
    private String lastArrival;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            // Reschedules itself after each check, so the loop runs until onDestroy removes it.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default, true, must match the one in checkForegroundApp, or the two lock modes
            // would both act, or neither would.
            if (PreferencesUtils.getBoolean(context, "lock_when_device_lock", true)) {
                relockApps();
                // the app in front is asked for again on the next poll
                lastArrival = null;
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        databaseHelper = new DatabaseHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Makes this a foreground service with a low-importance notification; on Android O and
        // later the channel must exist first.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("App lock is active")
                .build());
        // Screen-off broadcasts reach only receivers registered at runtime, so this receiver
        // cannot live in the manifest.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates a killed service; onCreate then starts the poll again.
        return START_STICKY;
    }

    /**
     * Acts once per arrival in the foreground. The app's own screens (the lock screen among them)
     * are passed over, but an app that comes back from them still locked is asked for again;
     * coming back does not count as leaving it.
     */
    private void checkForegroundApp() {
        String packageName = currentForegroundApp();
        // Null means no foreground event within the hour, or no usage access. A package equal to
        // lastArrival is still the same arrival.
        if (packageName == null || packageName.equals(lastArrival)) {
            return;
        }
        // Set before this app's own check. Example: a locked app X starts the lock screen (this
        // package), so lastArrival becomes this package. When X comes back it differs again and is
        // checked; foregroundApp is still X, so nothing is relocked, and X is asked for again if
        // still flagged.
        lastArrival = packageName;
        if (packageName.equals(getPackageName())) {
            return;
        }
        // foregroundApp is null on the first arrival, so nothing is relocked until a second app
        // comes to the front.
        if (foregroundApp != null && !packageName.equals(foregroundApp)
                && !PreferencesUtils.getBoolean(this, "lock_when_device_lock", true)) {
            relockApps();
        }
        foregroundApp = packageName;
        AppInfo app = databaseHelper.getApps(packageName);
        // The PIN screen opens only for an app that is locked and still has show_lock_dialog set;
        // relockApps sets that flag again.
        if (app != null && app.islock && app.show_lock_dialog) {
            showLockScreen(app);
        }
    }

    private String currentForegroundApp() {
        UsageStatsManager usageStats = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Events come in time order, so the last MOVE_TO_FOREGROUND within the hour wins. An app
        // in front for longer than the hour has no event left, so null is returned.
        UsageEvents events = usageStats.queryEvents(now - 60 * 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    private void showLockScreen(AppInfo app) {
        SendInfo info = new SendInfo();
        info.packagename = app.packagename;
        info.appname = app.appname;
        info.islock = app.islock;
        info.show_lock_dialog = app.show_lock_dialog;
        // The icon goes through the static Utils.appIcon, not into the bundle with the other
        // fields.
        Utils.appIcon = app.appicon;

        Bundle bundle = new Bundle();
        bundle.putSerializable("app", info);
        Intent intent = new Intent(this, PasswordLockActivity.class);
        intent.putExtra("app", bundle);
        // A service has no task of its own, so the activity needs NEW_TASK to start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Locks every unlocked app again. */
    private void relockApps() {
        for (AppInfo app : databaseHelper.getAllReLockedApps()) {
            app.show_lock_dialog = true;
            databaseHelper.updateApp(app);
            PreferencesUtils.removeLastOpenedApp(this, app.packagename);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the callback ends the poll; otherwise it would keep rescheduling itself after
        // the service is gone.
        handler.removeCallbacks(poll);
        unregisterReceiver(screenOffReceiver);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

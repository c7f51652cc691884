/*
 * Builds a list of launchable apps plus a few named system packages in a background task, then
 * brings the app database in line with that list. The constructor starts the task at once. The
 * task shows a non-cancelable progress dialog, fills mInitialItems off the main thread, copies it
 * into mItems, inserts missing packages and deletes records for packages no longer listed. Back on
 * the main thread it sorts mItems and, only if a listener is set by then, marks the load complete
 * and notifies it.
 */
package com.belvinor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.belvinor.R;
import com.belvinor.bean.AppInfo;
import com.belvinor.bean.AppTemp;
import com.belvinor.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppsLoader {
    DatabaseHelper databaseHelper;

    public interface OnEventListener {
        void onLoadComplete();
    }

    private final Context mContext;
    private final PackageManager mPm;
    /**
     * Set-based, so whether the same package collapses into one entry depends on AppTemp's equals
     * and hashCode.
     */
    private final Set<AppTemp> mInitialItems;
    private List<AppTemp> mItems;
    private boolean mLoadComplete;
    private OnEventListener mListener;

    public AppsLoader(Context context) {
        mContext = context;
        mPm = context.getPackageManager();
        mInitialItems = new HashSet<AppTemp>();
        mItems = new ArrayList<AppTemp>();
        databaseHelper = new DatabaseHelper(mContext);

        // The task runs from construction, so a listener set later may miss the completion
        // callback.
        new loadAllAppsTask().execute((Void[]) null);
    }


    public boolean isLoadComplete() {
        return mLoadComplete;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }


    private class loadAllAppsTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Loading applications");
            progressDialog.setTitle("Please wait");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The list must be built before updateDatabase, which reads mItems.
            loadAppsIntoList();
            updateDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            sort();

            // mLoadComplete stays false when no listener is attached at completion time.
            if (mListener != null) {
                mLoadComplete = true;
                mListener.onLoadComplete();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Example: list holds A and B, database holds A and C; B is inserted unlocked with
     * show_lock_dialog true, C is deleted, A is left untouched.
     */
    private void updateDatabase() {
        List<String> allApp = new ArrayList<>();

        for (AppTemp packageInfo : mItems) {
            allApp.add(packageInfo.packageName);

            if (!databaseHelper.isExist(packageInfo.packageName)) {
                AppInfo tmpInfo = new AppInfo();
                tmpInfo.appname = packageInfo.getLabel(mPm);
                tmpInfo.packagename = packageInfo.packageName;
                tmpInfo.appicon = packageInfo.getIcon(mPm);
                tmpInfo.islock = false;
                tmpInfo.show_lock_dialog = true;

                databaseHelper.addApps(tmpInfo);
            }
        }

        // Reopens databaseHelper, so the isExist and deleteApp calls below go through the new
        // helper.
        ArrayList<AppInfo> tmpList = getApplistDB(mContext);

        for (int i = 0; i < tmpList.size(); i++) {

            // allApp is a list, so each lookup scans every listed package.
            if (!allApp.contains(tmpList.get(i).packagename)) {
                if (databaseHelper.isExist(tmpList.get(i).packagename)) {
                    Log.e("delete", tmpList.get(i).packagename);
                    databaseHelper.deleteApp(tmpList.get(i).packagename);
                }
            }

        }


    }

    private ArrayList<AppInfo> getApplistDB(Context mContext) {
        // Replaces the shared helper field as a side effect, closing the one it replaces.
        databaseHelper.close();
        databaseHelper = new DatabaseHelper(mContext);
        return databaseHelper.getAllApps();
    }


    void loadAppsIntoList() {
        // Fixed system entries go in first; a HashSet keeps the existing element on a later equal
        // add, so their label and third argument win over a matching launcher entry.
        addImportantAndSystemApps(mInitialItems);

        final Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> ris = mPm.queryIntentActivities(i, 0);
        for (ResolveInfo ri : ris) {
            // Skips this app's own launcher activities.
            if (!mContext.getPackageName().equals(ri.activityInfo.packageName)) {
                final AppTemp ah = new AppTemp(ri.loadLabel(mPm).toString(),
                        ri.activityInfo, 1);

                mInitialItems.add(ah);
            }
        }
        // Replaces mItems with a fresh copy rather than filling the old list.
        mItems = new ArrayList<AppTemp>(mInitialItems);
    }


    private void addImportantAndSystemApps(Collection<AppTemp> apps) {
        final List<String> important = Arrays.asList(
                "com.android.vending",
                "com.android.settings"
        );

        final List<String> system = Arrays.asList(
                "com.android.dialer"
        );

        final PackageManager pm = mContext.getPackageManager();
        for (ApplicationInfo pi : pm.getInstalledApplications(0)) {
            // System UI and the package installer take labels from string resources instead of
            // their own, with values 4 and 6.
            if ("com.android.systemui".equals(pi.packageName)) {
                apps.add(new AppTemp(mContext.getString(R.string.applist_app_sysui), pi, 4));
            } else if ("com.android.packageinstaller".equals(pi.packageName)) {
                apps.add(new AppTemp(mContext.getString(R.string.applist_app_pkginstaller), pi, 6));
            }

            // The important list gets 6 and the system list 4, the same values as the entries
            // above.
            if (important.contains(pi.packageName)) {
                apps.add(new AppTemp(pi.loadLabel(pm).toString(), pi, 6));
            }

            if (system.contains(pi.packageName)) {
                apps.add(new AppTemp(pi.loadLabel(pm).toString(), pi, 4));
            }
        }
    }

    /**
     * Orders mItems by AppTemp's natural ordering; it is called from onPostExecute on the main
     * thread.
     */
    public void sort() {
        Collections.sort(mItems);
    }


}

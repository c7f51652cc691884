/*
 * Binds a list of AppInfo rows to RecyclerView items, each showing an icon, a name and a lock
 * toggle, and filters them by name. Two lists are kept: appList is the full set and
 * appListFiltered is what the rows display. Both point at the same list until a non-empty filter
 * runs. Toggle taps update the row's islock and report to the hosting context, which must
 * implement ItemClickListener. When the active_lock preference is off, turning a lock on instead
 * asks that context to enable locking first.
 */
package com.belvinor.bean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvinor.R;
import com.belvinor.utils.ItemClickListener;
import com.belvinor.utils.PreferencesUtils;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyHolder> implements Filterable {
    private Context mContext;
    private ArrayList<AppInfo> appList;
    private ArrayList<AppInfo> appListFiltered;
    private ItemClickListener clickListener;

    public AppAdapter(Context context, ArrayList<AppInfo> list) {
        // The cast throws ClassCastException unless the context passed in implements
        // ItemClickListener; both lock callbacks go through it.
        this.clickListener = (ItemClickListener) context;
        this.mContext = context;
        this.appList = list;
        this.appListFiltered = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_list_imp, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // position indexes appListFiltered, so while a filter is applied it does not match the
        // index in appList; the same value is passed to onClickItem.
        final AppInfo appInfo = appListFiltered.get(position);

        if (appInfo.appicon != null)
            holder.icon.setImageDrawable(appInfo.appicon);
        else
            holder.icon.setImageResource(R.drawable.no_icon);

        holder.title.setText(appInfo.appname);
        holder.onOff.setChecked(appInfo.islock);
        holder.onOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read after the tap has flipped the toggle, so checked here means
                // the user is turning the lock on; with active_lock off that request goes to
                // activeAppLock and islock is left unchanged.
                if (!PreferencesUtils.getBoolean(mContext, "active_lock", false) && holder.onOff.isChecked()) {
                    clickListener.activeAppLock();
                } else {
                    if (!holder.onOff.isChecked()) {
                        // Only unlocking clears the stored last-opened entry for this package.
                        PreferencesUtils.removeLastOpenedApp(mContext, appInfo.packagename);
                    }
                    if (holder.onOff.isChecked())
                        showToast("Locked: " + appInfo.appname);
                    else
                        showToast("UnLock: " + appInfo.appname);

                    // The filtered list holds the same AppInfo objects as appList, so this change
                    // is also seen in the unfiltered list.
                    appInfo.islock = holder.onOff.isChecked();
                    clickListener.onClickItem(position, appInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appListFiltered.size();
    }

    public void updateList(ArrayList<AppInfo> list) {
        this.appList = list;
        // Both fields point at the new list, so any previous filter is dropped until the filter
        // runs again.
        this.appListFiltered = appList;
        notifyDataSetChanged();
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's worker thread: appListFiltered is assigned only in
                // publishResults, on the UI thread, just before the list is notified.
                ArrayList<AppInfo> filteredList;
                // An empty query returns appList itself rather than a copy.
                if (charString.isEmpty()) {
                    filteredList = appList;
                } else {
                    filteredList = new ArrayList<>();
                    for (AppInfo row : appList) {
                        // Matching is a case-insensitive substring test: the query "MA" keeps
                        // "Gmail" because "gmail" contains "ma".
                        if (row.appname.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                appListFiltered = (ArrayList<AppInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's views once per inflated layout so onBindViewHolder does not look them up
     * again.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        TextView title, content;
        ImageView icon;
        ToggleButton onOff;

        public MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.main_lv_title);
            content = view.findViewById(R.id.main_lv_content);
            icon = view.findViewById(R.id.main_lv_icon);
            onOff = view.findViewById(R.id.toggleButton1);
        }
    }
}

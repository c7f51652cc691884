/*
 * Callbacks for clicking an app item and turning on app lock.
 */
package com.belvinor.utils;

import com.belvinor.bean.AppInfo;

public interface ItemClickListener {
    void onClickItem(int position, AppInfo appInfo);
    void activeAppLock();
}

/*
 * Plain serializable record of one app's package name, label, lock flags and optional icon; isApp
 * is true only for a non-empty package name.
 */
package com.belvinor.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public String packagename = "";
    public String appname = "";
    public boolean islock = false;
    public boolean show_lock_dialog = true;
    public Drawable appicon;

    {
        appicon = null;
    }

    public boolean isApp() {
        return packagename != null && packagename.length() > 0;
    }
}

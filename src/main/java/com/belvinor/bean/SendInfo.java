/*
 * Serializable record like AppInfo that also holds a version code and version name, with all
 * fields public and defaulted.
 */
package com.belvinor.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class SendInfo implements Serializable {
    public String packagename = "", appname = "";
    public boolean islock = false, show_lock_dialog = true;
    public int versionCode = 0;
    public String versionName = "";
    public Drawable appicon = null;
}

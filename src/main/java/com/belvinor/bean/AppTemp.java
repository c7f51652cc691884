package com.belvinor.bean;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * An app found while loading: its label, its package info and a priority (AppsLoader gives 6 to
 * important apps, 4 to system ones and 1 to launcher entries). Equal by package name, so a set
 * keeps one entry a package; sorts by priority, highest first, then by label.
 */
public class AppTemp implements Comparable<AppTemp> {
    public final String packageName;
    private final String label;
    private final PackageItemInfo info;
    private final int priority;

    /**
     * info must not be null, because packageName is read from it at once. label may be null, and
     * then getLabel loads it from the package manager on every call.
     */
    public AppTemp(String label, PackageItemInfo info, int priority) {
        this.label = label;
        this.info = info;
        this.priority = priority;
        this.packageName = info.packageName;
    }

    public String getLabel(PackageManager pm) {
        return label != null ? label : info.loadLabel(pm).toString();
    }

    public Drawable getIcon(PackageManager pm) {
        return info.loadIcon(pm);
    }

    @Override
    public int compareTo(@NonNull AppTemp other) {
        if (priority != other.priority) {
            // Higher priority sorts first: 6 against 1 gives -5.
            return other.priority - priority;
        }
        // String.valueOf turns a null label into "null", so it sorts as that word instead of
        // throwing.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(label), String.valueOf(other.label));
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the package, while ordering looks at priority and label.
        return o instanceof AppTemp && packageName.equals(((AppTemp) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}

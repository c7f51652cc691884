/*
 * In-memory stand-in for Firebase Realtime Database (not served here): a path in the tree.
 * Listeners are called on the main thread, after the call returns, as the real one does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The server's side: whoever fills the database. */
    public void setValue(Object value) {
        synchronized (database.values) {
            database.values.put(path, value);
        }
    }

    /**
     * Only this exact path is read; Firebase also resolves writes made at parent or child paths.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value;
        synchronized (database.values) {
            value = database.values.get(path);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}

/*
 * In-memory stand-in for Firebase Realtime Database (not served here): a read's callbacks.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

/*
 * In-memory stand-in for Firebase Realtime Database (not served here): a failed read. The
 * in-memory tree never fails, so nothing makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

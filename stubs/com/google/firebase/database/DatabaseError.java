// Stand-in for the Firebase Realtime Database client: a small working in-memory database, one tree per process.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    @Override
    public String toString() { return "DatabaseError: " + message; }
}

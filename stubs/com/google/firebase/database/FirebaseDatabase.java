// Stand-in for the Firebase Realtime Database client: a small working in-memory database, one tree per process.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() { }

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() { return new DatabaseReference(new String[0]); }

    public DatabaseReference getReference(String path) { return new DatabaseReference(Db.path(new String[0], path)); }
}

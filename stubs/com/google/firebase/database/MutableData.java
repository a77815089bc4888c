// Stand-in for the Firebase Realtime Database client: a small working in-memory database, one tree per process.
package com.google.firebase.database;

public class MutableData {
    Object value; // tree form

    MutableData(Object value) { this.value = value; }

    public <T> T getValue(Class<T> valueType) { return Db.fromTree(value, valueType); }

    public void setValue(Object value) { this.value = Db.toTree(value); }
}

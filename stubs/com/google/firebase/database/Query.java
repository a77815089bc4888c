// Stand-in for the Firebase Realtime Database client: a small working in-memory database, one tree per process.
package com.google.firebase.database;

public class Query {
    final String[] path;

    Query(String[] path) { this.path = path; }

    /** Calls back once, on the main looper, with the value as it is now. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot s = new DataSnapshot(Db.key(path), Db.get(path));
        Db.post(new Runnable() { public void run() { listener.onDataChange(s); } });
    }

    /** onDataChange now, and again after each change of the value here. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Db.addValue(path, listener);
        return listener;
    }

    /** onChildAdded for each child now, then an event for each later change of a child. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Db.addChild(path, listener);
        return listener;
    }

    /** Drops this listener's registration here. A single-value read is not kept registered (as in the
     *  real client, where a wrapper is registered), so one already asked for still arrives. */
    public void removeEventListener(ValueEventListener listener) { Db.remove(path, listener); }

    public void removeEventListener(ChildEventListener listener) { Db.remove(path, listener); }
}

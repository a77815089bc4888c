// Stand-in for the Firebase Realtime Database client: a small working in-memory database, one tree per process.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.Objects;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String[] path) { super(path); }

    public DatabaseReference child(String pathString) { return new DatabaseReference(Db.path(path, pathString)); }

    /** Stores a copy of value here (null deletes). */
    public Task<Void> setValue(Object value) {
        Db.write(new String[][]{path}, new Object[]{Db.toTree(value)});
        return done();
    }

    /** Writes every relative path of update at once (null deletes). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        String[][] paths = new String[update.size()][];
        Object[] values = new Object[update.size()];
        int i = 0;
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths[i] = Db.path(path, e.getKey());
            values[i++] = Db.toTree(e.getValue());
        }
        Db.write(paths, values);
        return done();
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        updateChildren(update);
        Db.post(new Runnable() { public void run() { listener.onComplete(null, DatabaseReference.this); } });
    }

    /** Runs doTransaction once on the current value and stores its result. Null or a throw aborts, and so
     *  does a write by this client to the path while doTransaction ran (the client's "overridden by set"). */
    public void runTransaction(final Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object now;
        synchronized (Db.LOCK) {
            Object before = Db.get(path);
            Transaction.Result result = null;
            try {
                result = handler.doTransaction(new MutableData(before));
            } catch (RuntimeException e) {
                error = new DatabaseError(e.toString());
            }
            if (error != null) {
            } else if (result == null) {
                error = new DatabaseError("Transaction returned null as result");
            } else if (!Objects.equals(before, Db.get(path))) {
                // a write by this client to the path while the handler ran overrides the transaction
                error = new DatabaseError("overriddenBySet");
            } else {
                Db.write(new String[][]{path}, new Object[]{result.value});
                committed = true;
            }
            now = Db.get(path);
        }
        final DatabaseError e = error;
        final boolean c = committed;
        final DataSnapshot s = new DataSnapshot(Db.key(path), now);
        Db.post(new Runnable() { public void run() { handler.onComplete(e, c, s); } });
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> t = new TaskCompletionSource<>();
        t.setResult(null);
        return t.getTask();
    }
}

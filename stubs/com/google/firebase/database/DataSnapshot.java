// Stand-in for the Firebase Realtime Database client: a small working in-memory database, one tree per process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // tree form, never changed

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() { return value != null; }

    public String getKey() { return key; }

    /** String, Long, Double, Boolean, or a HashMap<String, Object> for a node; null if absent. */
    public Object getValue() { return Db.plain(value); }

    public <T> T getValue(Class<T> valueType) { return Db.fromTree(value, valueType); }

    public DataSnapshot child(String path) {
        String[] p = Db.path(new String[0], path);
        return new DataSnapshot(p.length == 0 ? key : Db.key(p), Db.at(value, p));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : Db.kids(value).entrySet()) out.add(new DataSnapshot(e.getKey(), e.getValue()));
        return out;
    }

    public long getChildrenCount() { return Db.kids(value).size(); }
}

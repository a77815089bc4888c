// Stand-in for the Firebase Realtime Database client: the one in-memory tree per process behind it.
// Nodes are TreeMaps in Firebase key order, leaves String/Long/Double/Boolean; a stored node is never
// changed again (writes copy the path down to it), so snapshots can share it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps the database as one immutable tree replaced under LOCK, and sends each write to a plain
 * list of listener registrations by posting events to the main looper; unlike the real client
 * there is no server or disk, and onCancelled is never called.
 */
final class Db {
    static final Object LOCK = new Object();
    private static Object root;
    private static final List<Object[]> listeners = new ArrayList<>(); // {String[] path, Child- or ValueEventListener}

    // Keys that read as 32-bit integers sort first, by number; the rest as strings.
    static final Comparator<String> ORDER = new Comparator<String>() {
        public int compare(String a, String b) {
            Integer x = intKey(a), y = intKey(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})") || k.equals("-0")) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** base + rel, with empty segments (leading, trailing or doubled '/') dropped. */
    static String[] path(String[] base, String rel) {
        // Segments are taken as given, whereas the real client throws on a key containing '.',
        // '#', '$', '[' or ']'.
        List<String> out = new ArrayList<>(Arrays.asList(base));
        for (String s : rel.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String key(String[] p) { return p.length == 0 ? null : p[p.length - 1]; }

    static Object at(Object node, String[] p) {
        for (String s : p) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    static Object get(String[] p) { synchronized (LOCK) { return at(root, p); } }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> kids(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(ORDER);
    }

    // Copy of node with v at p[i..]; empty parents are dropped.
    private static Object with(Object node, String[] p, int i, Object v) {
        if (i == p.length) return v;
        if (v == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> m = new TreeMap<>(kids(node));
        Object c = with(m.get(p[i]), p, i + 1, v);
        if (c == null) m.remove(p[i]); else m.put(p[i], c);
        return m.isEmpty() ? null : m;
    }

    /** Writes all (path, tree value) pairs at once, then queues the child events they cause. */
    static void write(String[][] paths, Object[] values) {
        synchronized (LOCK) {
            Object old = root;
            for (int i = 0; i < paths.length; i++) root = with(root, paths[i], 0, values[i]);
            for (Object[] r : listeners) {
                String[] p = (String[]) r[0];
                if (r[1] instanceof ValueEventListener) valueEvent((ValueEventListener) r[1], p, at(old, p), at(root, p));
                else childEvents((ChildEventListener) r[1], at(old, p), at(root, p));
            }
        }
    }

    static void addChild(String[] p, ChildEventListener l) {
        synchronized (LOCK) {
            listeners.add(new Object[]{p, l});
            childEvents(l, null, at(root, p));
        }
    }

    static void addValue(String[] p, ValueEventListener l) {
        synchronized (LOCK) {
            listeners.add(new Object[]{p, l});
            valueEvent(l, p, new Object(), at(root, p));
        }
    }

    private static void valueEvent(final ValueEventListener l, String[] p, Object before, Object after) {
        if (Objects.equals(before, after)) return;
        final DataSnapshot s = new DataSnapshot(key(p), after);
        post(new Runnable() { public void run() { l.onDataChange(s); } });
    }

    static void remove(String[] p, Object l) {
        synchronized (LOCK) {
            for (int i = listeners.size() - 1; i >= 0; i--)
                if (listeners.get(i)[1] == l && Arrays.equals((String[]) listeners.get(i)[0], p)) listeners.remove(i);
        }
    }

    private static void childEvents(final ChildEventListener l, Object before, Object after) {
        if (Objects.equals(before, after)) return;
        TreeMap<String, Object> a = kids(before), b = kids(after);
        for (Map.Entry<String, Object> e : a.entrySet()) {
            if (b.containsKey(e.getKey())) continue;
            final DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            post(new Runnable() { public void run() { l.onChildRemoved(s); } });
        }
        String prev = null;
        for (Map.Entry<String, Object> e : b.entrySet()) {
            final String pk = prev;
            final DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            if (!a.containsKey(e.getKey())) post(new Runnable() { public void run() { l.onChildAdded(s, pk); } });
            else if (!e.getValue().equals(a.get(e.getKey())))
                post(new Runnable() { public void run() { l.onChildChanged(s, pk); } });
            prev = e.getKey();
        }
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** Deep copy of a caller's value into tree form: whole numbers become Long, POJOs maps. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> props = new HashMap<>();
        if (v instanceof Map) {
            // Any key is turned into a string here, while the real client rejects maps whose keys
            // are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) props.put(String.valueOf(e.getKey()), e.getValue());
        } else {
            try {
                for (Field f : v.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers())) props.put(f.getName(), f.get(v));
                // A List is not stored as index-keyed children as in the real client; it falls
                // through to this getter scan.
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    int k = n.startsWith("get") ? 3 : n.startsWith("is")
                            && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class) ? 2 : 0;
                    if (k == 0 || n.length() == k || g.getParameterTypes().length != 0
                            || Modifier.isStatic(g.getModifiers()) || g.getDeclaringClass() == Object.class) continue;
                    char[] c = n.substring(k).toCharArray(); // getFooBar -> fooBar, getuP -> uP
                    for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
                    props.put(new String(c), g.invoke(v));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        TreeMap<String, Object> m = new TreeMap<>(ORDER);
        for (Map.Entry<String, Object> e : props.entrySet()) {
            Object c = toTree(e.getValue());
            if (c != null) m.put(e.getKey(), c);
        }
        return m.isEmpty() ? null : m;
    }

    /** Tree value as the client hands it out: nodes as HashMap<String, Object>. */
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> e : kids(v).entrySet()) m.put(e.getKey(), plain(e.getValue()));
        return m;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object v, Class<T> c) {
        if (v == null) return null;
        Object r = v;
        if (c == Object.class) r = plain(v);
        else if (c == Double.class && v instanceof Number) r = ((Number) v).doubleValue();
        else if (v instanceof Map && c != String.class && !Number.class.isAssignableFrom(c) && c != Boolean.class) {
            try {
                r = c.getDeclaredConstructor().newInstance();
                for (Map.Entry<String, Object> e : kids(v).entrySet()) {
                    Field f;
                    // Only public fields are filled; the real client also uses setters, and logs a
                    // property it cannot match instead of silently skipping it.
                    try { f = c.getField(e.getKey()); } catch (NoSuchFieldException x) { continue; }
                    f.set(r, fromTree(e.getValue(), f.getType()));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        // A primitive target such as int or long, or an Integer asked of a stored Long, fails here
        // and throws, whereas the real client converts numbers to those types.
        if (!c.isInstance(r))
            throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
        return (T) r;
    }
}

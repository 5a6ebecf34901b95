package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the Firebase Realtime Database client (com.google.firebase.database), which is not
 * served. One tree is held in memory for the whole process: the URL's scheme and host are ignored
 * and only its path counts. Values read back the way Firebase returns them, children are ordered by
 * key as Firebase orders them, and every listener callback is posted to the main looper.
 */
public class FirebaseDatabase {
    /**
     * Integer-like keys come first, in numeric order, then all other keys as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String first, String second) {
            Integer firstNumber = asInteger(first);
            Integer secondNumber = asInteger(second);
            if (firstNumber != null && secondNumber != null) return firstNumber.compareTo(secondNumber);
            if (firstNumber != null) return -1;
            if (secondNumber != null) return 1;
            return first.compareTo(second);
        }
    };

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Object lock = new Object();
    /**
     * Maps on the tree are never changed in place: a write replaces the maps along its path, so an
     * old root still holds the data as it was before the write.
     */
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPushStamp;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        int schemeEnd = url.indexOf("://");
        String rest = schemeEnd < 0 ? url : url.substring(schemeEnd + 3);
        int pathStart = rest.indexOf('/');
        return new DatabaseReference(append(new ArrayList<String>(), pathStart < 0 ? "" : rest.substring(pathStart)));
    }

    /**
     * Empties the tree and drops every listener (for tests).
     */
    public static void reset() {
        synchronized (lock) {
            root = null;
            registrations.clear();
        }
    }

    static List<String> append(List<String> path, String childPath) {
        List<String> result = new ArrayList<>(path);
        for (String segment : childPath.split("/")) {
            if (!segment.isEmpty()) result.add(segment);
        }
        return result;
    }

    /**
     * Unique and increasing within the process, and never integer-like.
     */
    static String pushKey() {
        synchronized (lock) {
            lastPushStamp = Math.max(System.currentTimeMillis(), lastPushStamp + 1);
            return "-K" + lastPushStamp;
        }
    }

    /**
     * Writes value at path (null or an empty map deletes) and tells every listener whose data changed.
     */
    static void write(List<String> path, Object value) {
        synchronized (lock) {
            Object oldRoot = root;
            root = with(oldRoot, path, 0, normalise(value));
            for (Registration registration : registrations) {
                Object before = nodeAt(oldRoot, registration.path);
                Object after = nodeAt(root, registration.path);
                if (before == null ? after == null : before.equals(after)) continue;
                if (registration.listener instanceof ValueEventListener) {
                    postValue(registration.path, (ValueEventListener) registration.listener, after);
                } else {
                    postChildEvents((ChildEventListener) registration.listener, before, after);
                }
            }
        }
    }

    static void readOnce(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            postValue(path, listener, nodeAt(root, path));
        }
    }

    static void listen(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            registrations.add(new Registration(path, listener));
            postValue(path, listener, nodeAt(root, path));
        }
    }

    static void listen(List<String> path, ChildEventListener listener) {
        synchronized (lock) {
            registrations.add(new Registration(path, listener));
            postChildEvents(listener, null, nodeAt(root, path));
        }
    }

    private static void postValue(List<String> path, final ValueEventListener listener, Object node) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), toValue(node));
        post(() -> listener.onDataChange(snapshot));
    }

    /**
     * Removed children first, then added and changed ones in key order, each with the key before it.
     */
    private static void postChildEvents(final ChildEventListener listener, Object before, Object after) {
        Map<String, Object> oldChildren = children(before);
        Map<String, Object> newChildren = children(after);
        for (Map.Entry<String, Object> child : oldChildren.entrySet()) {
            if (newChildren.containsKey(child.getKey())) continue;
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), toValue(child.getValue()));
            post(() -> listener.onChildRemoved(snapshot));
        }
        String previousKey = null;
        for (Map.Entry<String, Object> child : newChildren.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), toValue(child.getValue()));
            final String previous = previousKey;
            Object oldValue = oldChildren.get(child.getKey());
            if (oldValue == null) {
                post(() -> listener.onChildAdded(snapshot, previous));
            } else if (!oldValue.equals(child.getValue())) {
                post(() -> listener.onChildChanged(snapshot, previous));
            }
            previousKey = child.getKey();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Map<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
    }

    private static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap) node).get(key);
        }
        return node;
    }

    /**
     * Returns a copy of node with value at path, copying only the maps along the path and
     * dropping maps left empty.
     */
    private static Object with(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? new TreeMap<String, Object>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(depth);
        Object child = with(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Maps and lists become key-ordered maps without null or empty children, whole numbers become
     * Long and other numbers Double.
     */
    private static Object normalise(Object value) {
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (value instanceof List) {
                List list = (List) value;
                for (int index = 0; index < list.size(); index++) {
                    Object child = normalise(list.get(index));
                    if (child != null) map.put(Integer.toString(index), child);
                }
            } else {
                for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                    Object child = normalise(entry.getValue());
                    if (child != null) map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == (long) number ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        return value;
    }

    /**
     * A fresh copy for the app: maps whose keys are 0..n-1 become an ArrayList, others a HashMap.
     */
    private static Object toValue(Object node) {
        if (!(node instanceof TreeMap)) return node;
        Map<String, Object> map = (TreeMap<String, Object>) node;
        boolean dense = true;
        int index = 0;
        for (String key : map.keySet()) {
            if (!key.equals(Integer.toString(index++))) dense = false;
        }
        if (dense) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(toValue(child));
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> child : map.entrySet()) result.put(child.getKey(), toValue(child.getValue()));
        return result;
    }

    private static Integer asInteger(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long number = Long.parseLong(key);
        return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? (Integer) (int) number : null;
    }

    private static class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}

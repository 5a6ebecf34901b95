package com.google.firebase.database;

import java.util.List;

/**
 * Stands in for Firebase's Query (com.google.firebase.database): the listener calls on a path of
 * the in-memory tree kept by FirebaseDatabase.
 */
public class Query {
    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    /**
     * Posts the current value once.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.readOnce(path, listener);
    }

    /**
     * Posts the current value now (null included) and again after every change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener);
        return listener;
    }

    /**
     * Posts onChildAdded for every existing child now, then an event for each child added,
     * changed or removed.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(path, listener);
        return listener;
    }
}

/*
 * The callbacks for changes to the children of a path; DatabaseError here has only a private
 * constructor, so no error object can be built for onCancelled.
 */
package com.google.firebase.database;

/**
 * Stands in for Firebase's ChildEventListener (com.google.firebase.database).
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}

package com.google.firebase.database;

/**
 * Stands in for Firebase's ValueEventListener (com.google.firebase.database).
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}

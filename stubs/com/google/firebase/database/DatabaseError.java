package com.google.firebase.database;

/**
 * Stands in for Firebase's DatabaseError (com.google.firebase.database). The in-memory tree never
 * cancels a listener, so none is ever made.
 */
public class DatabaseError {
    private DatabaseError() {
    }
}

package com.google.firebase.database;

/**
 * Stands in for Firebase's DataSnapshot (com.google.firebase.database): a key and the value found
 * under it when the event was raised.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}

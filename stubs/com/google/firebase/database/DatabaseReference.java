package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Stands in for Firebase's DatabaseReference (com.google.firebase.database): a path of the
 * in-memory tree kept by FirebaseDatabase. Writes complete at once.
 */
public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path);
    }

    /**
     * The path may hold several segments separated by "/".
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.append(path, pathString));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}

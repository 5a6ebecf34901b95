package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Realm's ColumnInfo: the column index of each field of one model.
 */
public abstract class ColumnInfo {
    private final Map<String, Long> indices;

    protected ColumnInfo(int columnCount) {
        this.indices = new HashMap<>(columnCount);
    }

    protected ColumnInfo(ColumnInfo src, boolean mutable) {
        this.indices = new HashMap<>(src.indices);
    }

    /**
     * The column index of a field, or -1 when there is none of that name.
     */
    public long getColumnIndex(String name) {
        Long index = indices.get(name);
        return index == null ? -1 : index;
    }

    protected final long addColumnDetails(String name, OsObjectSchemaInfo objectSchemaInfo) {
        long index = objectSchemaInfo.getPropertyIndex(name);
        indices.put(name, index);
        return index;
    }

    protected abstract ColumnInfo copy(boolean mutable);

    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}

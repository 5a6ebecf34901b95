package io.realm.internal;

import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Realm's native Table: rows of column values held in memory. The "native pointer"
 * of a table is its place in a list of all tables made so far.
 */
public class Table {
    public static final long NO_MATCH = -1;

    private static final List<Table> tables = new ArrayList<>();

    private final String name;
    private final long nativePtr;
    private final List<Map<Long, Object>> rows = new ArrayList<>();

    public Table(String name) {
        this.name = name;
        synchronized (tables) {
            this.nativePtr = tables.size();
            tables.add(this);
        }
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public String getName() {
        return name;
    }

    public long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            Object cell = rows.get(i).get(columnIndex);
            if (cell instanceof Number && ((Number) cell).longValue() == value) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public Row getUncheckedRow(long rowIndex) {
        return new Row(this, rowIndex);
    }

    /**
     * This stub ignores isDefault here and in setString and simply stores the value, while Realm
     * uses the flag to mark a value as a default for synchronized Realms.
     */
    public void setNull(long columnIndex, long rowIndex, boolean isDefault) {
        setValue(columnIndex, rowIndex, null);
    }

    public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    Object getValue(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex).get(columnIndex);
    }

    void setValue(long columnIndex, long rowIndex, Object value) {
        rows.get((int) rowIndex).put(columnIndex, value);
    }

    /**
     * Appends an empty row and returns its index.
     */
    long addRow() {
        rows.add(new HashMap<Long, Object>());
        return rows.size() - 1;
    }

    public static void nativeSetString(long nativePtr, long columnIndex, long rowIndex, String value,
                                       boolean isDefault) {
        tables.get((int) nativePtr).setString(columnIndex, rowIndex, value, isDefault);
    }

    public static void nativeSetNull(long nativePtr, long columnIndex, long rowIndex, boolean isDefault) {
        tables.get((int) nativePtr).setNull(columnIndex, rowIndex, isDefault);
    }

    public static long nativeFindFirstInt(long nativePtr, long columnIndex, long value) {
        return tables.get((int) nativePtr).findFirstLong(columnIndex, value);
    }

    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new RealmException("Primary key value already exists: " + value);
    }
}

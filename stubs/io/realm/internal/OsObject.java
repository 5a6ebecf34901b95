package io.realm.internal;

/**
 * Stands in for Realm's OsObject: makes rows in an in-memory Table.
 */
public class OsObject {
    /**
     * Appends a row holding the primary key value and returns its index. Numbers are kept as long.
     */
    public static long createRowWithPrimaryKey(Table table, long primaryKeyColumnIndex, Object primaryKeyValue) {
        long rowIndex = table.addRow();
        table.setValue(primaryKeyColumnIndex, rowIndex,
                primaryKeyValue instanceof Number ? ((Number) primaryKeyValue).longValue() : primaryKeyValue);
        return rowIndex;
    }
}

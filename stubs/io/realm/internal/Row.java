package io.realm.internal;

/**
 * Stands in for Realm's Row: one row of an in-memory Table.
 */
public class Row {
    /**
     * Realm's Row is an interface; this stub is a concrete class.
     */
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public long getLong(long columnIndex) {
        return ((Number) table.getValue(columnIndex, index)).longValue();
    }

    public String getString(long columnIndex) {
        return (String) table.getValue(columnIndex, index);
    }

    public void setNull(long columnIndex) {
        table.setNull(columnIndex, index, false);
    }

    public void setString(long columnIndex, String value) {
        table.setString(columnIndex, index, value, false);
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }
}

package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Realm's RealmSchema: the column info of each model, read from its generated
 * proxy class io.realm.[Model]RealmProxy.
 */
public class RealmSchema {
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();

    /**
     * Realm gets this from its generated mediator; this stub calls the proxy class's static
     * methods by reflection and caches each result.
     */
    synchronized ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        ColumnInfo columnInfo = columnInfos.get(clazz);
        if (columnInfo == null) {
            try {
                Class<?> proxyClass = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
                OsObjectSchemaInfo objectSchemaInfo =
                        (OsObjectSchemaInfo) proxyClass.getMethod("getExpectedObjectSchemaInfo").invoke(null);
                columnInfo = (ColumnInfo) proxyClass.getMethod("createColumnInfo", OsSchemaInfo.class)
                        .invoke(null, new OsSchemaInfo(Collections.singletonList(objectSchemaInfo)));
            } catch (ReflectiveOperationException e) {
                throw new RealmException("No proxy class for " + clazz.getSimpleName() + ": " + e);
            }
            columnInfos.put(clazz, columnInfo);
        }
        return columnInfo;
    }
}

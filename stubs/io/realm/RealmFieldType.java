package io.realm;

/**
 * Stands in for Realm's RealmFieldType: the column types GradientRealmProxy declares.
 */
public enum RealmFieldType {
    INTEGER,
    STRING
}

package io.realm.exceptions;

/**
 * Stands in for Realm's RealmException: a failed Realm operation.
 */
public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}

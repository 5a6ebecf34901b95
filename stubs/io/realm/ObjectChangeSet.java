package io.realm;

/**
 * Stands in for Realm's ObjectChangeSet. The callers never read it, so it has no members.
 */
public interface ObjectChangeSet {
}

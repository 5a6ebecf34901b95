package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for Realm's RealmResults: a live list that runs its query again each time it is read.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.run().get(index);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    /**
     * Iterates over the objects that match when it starts, as Realm's iterator does, so changes
     * made while iterating do not disturb it.
     */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.run()).iterator();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query.modelClass, query::run);
    }

    /**
     * Deletes the objects that match now. Returns false when there were none.
     */
    public boolean deleteAllFromRealm() {
        List<E> objects = query.run();
        Realm.delete(objects);
        return !objects.isEmpty();
    }

    public void addChangeListener(final RealmChangeListener<RealmResults<E>> listener) {
        Realm.addListener(this, () -> listener.onChange(this));
    }

    public void removeAllChangeListeners() {
        Realm.removeListeners(this);
    }
}

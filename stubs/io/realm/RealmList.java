package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Realm's RealmList. Once it belongs to a stored object, a model added to it is
 * stored (or copied into the stored object of its primary key) and the list holds the stored one.
 * Queries and sorts are allowed on any list.
 */
public class RealmList<E> extends AbstractList<E> {
    final List<E> elements = new ArrayList<>();
    /**
     * True once the list belongs to a stored object.
     */
    boolean managed;

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, E element) {
        elements.add(index, stored(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        modCount++;
        return elements.remove(index);
    }

    private E stored(E element) {
        return managed && element instanceof RealmModel ? (E) Realm.upsert((RealmModel) element) : element;
    }

    public E first() {
        return elements.get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, () -> new ArrayList<>(elements));
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public void addChangeListener(final RealmChangeListener<RealmList<E>> listener) {
        Realm.addListener(this, () -> listener.onChange(this));
    }

    public void removeAllChangeListeners() {
        Realm.removeListeners(this);
    }
}

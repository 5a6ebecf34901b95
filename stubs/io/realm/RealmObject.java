package io.realm;

import io.realm.internal.RealmObjectProxy;

/**
 * Stands in for Realm's RealmObject, the base class of the models. Its change listeners are told
 * after each committed write transaction.
 */
public abstract class RealmObject implements RealmModel {

    public final <E extends RealmModel> void addChangeListener(final RealmObjectChangeListener<E> listener) {
        Realm.addListener(this, () -> listener.onChange((E) this, null));
    }

    public final <E extends RealmModel> void addChangeListener(final RealmChangeListener<E> listener) {
        Realm.addListener(this, () -> listener.onChange((E) this));
    }

    public final void removeAllChangeListeners() {
        Realm.removeListeners(this);
    }

    /**
     * A plain object is always valid; a proxy while it is bound to a row.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObjectProxy)
                || ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm() != null;
    }
}

package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

/**
 * Stands in for Realm's RealmObjectProxy: a model bound to a table row. The in-memory Realm keeps
 * plain model objects, so none of its objects is a proxy.
 */
public interface RealmObjectProxy extends RealmModel {
    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();

    /**
     * An unmanaged copy and the smallest depth at which it was filled.
     */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}

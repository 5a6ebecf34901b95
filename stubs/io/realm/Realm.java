package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for Realm: an in-memory object store. Each model class keeps its objects by primary
 * key, in insertion order, as the plain model objects themselves; their fields are read and
 * written by reflection. There is one instance per thread, write transactions of all threads are
 * serialised by one lock, and after each commit a change listener is posted to the Looper of the
 * thread that added it when what it watches changed. Like Realm, each getDefaultInstance is closed
 * once and the last close of a thread ends its instance, and cancelling a transaction puts back
 * what the store held when it began.
 */
public class Realm extends BaseRealm {
    private static final Map<Class<?>, Map<Object, RealmModel>> store = new HashMap<>();
    private static final Map<Class<?>, List<Field>> fieldsByClass = new HashMap<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static final Map<String, Table> tables = new HashMap<>();
    private static final RealmSchema schema = new RealmSchema();
    private static volatile ReentrantLock writeLock = new ReentrantLock();
    private static volatile ThreadLocal<Realm> instances = newInstances();

    /**
     * The write lock this instance's open transaction holds, or null outside a transaction.
     */
    private ReentrantLock heldLock;
    /**
     * What the store held when this instance's open transaction began.
     */
    private Snapshot snapshot;
    /**
     * The getDefaultInstance calls of this instance's thread that are not closed yet.
     */
    private int references;
    private boolean closed;

    private Realm() {
    }

    /**
     * Nothing to set up: the store lives in memory.
     */
    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        Realm realm = instances.get();
        if (realm.closed) {
            realm = new Realm();
            instances.set(realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * The last close of a thread's instance cancels its open transaction and makes it unusable.
     */
    public void close() {
        if (closed || --references > 0) {
            return;
        }
        if (heldLock != null) {
            cancelTransaction();
        }
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /**
     * For tests: empties the store, drops every change listener and gives every thread a new
     * instance outside any transaction.
     */
    public static synchronized void reset() {
        store.clear();
        listeners.clear();
        tables.clear();
        writeLock = new ReentrantLock();
        instances = newInstances();
    }

    private static ThreadLocal<Realm> newInstances() {
        return new ThreadLocal<Realm>() {
            @Override
            protected Realm initialValue() {
                return new Realm();
            }
        };
    }

    // Transactions

    public boolean isInTransaction() {
        return heldLock != null;
    }

    /**
     * Waits until no other thread is in a write transaction.
     */
    public void beginTransaction() {
        checkOpen();
        if (heldLock != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        ReentrantLock lock = writeLock;
        lock.lock();
        heldLock = lock;
        snapshot = new Snapshot();
    }

    public void commitTransaction() {
        if (heldLock == null) {
            throw new IllegalStateException("Changes can only be committed inside a write transaction.");
        }
        notifyListeners();
        snapshot = null;
        heldLock.unlock();
        heldLock = null;
    }

    /**
     * Ends the write transaction and puts back what the store held when it began.
     */
    public void cancelTransaction() {
        if (heldLock == null) {
            throw new IllegalStateException("Can't cancel a non existing write transaction.");
        }
        snapshot.restore();
        snapshot = null;
        heldLock.unlock();
        heldLock = null;
    }

    /**
     * The stored objects of each class, the values of their fields and the elements of their lists.
     */
    private static final class Snapshot {
        final Map<Class<?>, Map<Object, RealmModel>> objects = new HashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<Object>, List<Object>> lists = new IdentityHashMap<>();

        Snapshot() {
            synchronized (Realm.class) {
                for (Map.Entry<Class<?>, Map<Object, RealmModel>> entry : store.entrySet()) {
                    objects.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
                    for (RealmModel object : entry.getValue().values()) {
                        List<Field> fields = fields(object.getClass());
                        Object[] copy = new Object[fields.size()];
                        for (int i = 0; i < copy.length; i++) {
                            copy[i] = get(fields.get(i), object);
                            if (copy[i] instanceof RealmList) {
                                RealmList<Object> list = (RealmList<Object>) copy[i];
                                lists.put(list, new ArrayList<>(list.elements));
                            }
                        }
                        values.put(object, copy);
                    }
                }
            }
        }

        void restore() {
            synchronized (Realm.class) {
                store.clear();
                store.putAll(objects);
                for (Map.Entry<Object, Object[]> entry : values.entrySet()) {
                    List<Field> fields = fields(entry.getKey().getClass());
                    for (int i = 0; i < entry.getValue().length; i++) {
                        set(fields.get(i), entry.getKey(), entry.getValue()[i]);
                    }
                }
                for (Map.Entry<RealmList<Object>, List<Object>> entry : lists.entrySet()) {
                    entry.getKey().elements.clear();
                    entry.getKey().elements.addAll(entry.getValue());
                }
            }
        }
    }

    // Reading and writing

    public <E extends RealmModel> RealmQuery<E> where(final Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz, () -> objects(clazz));
    }

    public void insertOrUpdate(RealmModel object) {
        upsert(object);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return upsert(object);
    }

    /**
     * Like copyToRealmOrUpdate, but an object of the same primary key must not be stored yet.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        synchronized (Realm.class) {
            Object key = primaryKey(object);
            if (objectsOf(object.getClass()).containsKey(key)) {
                Table.throwDuplicatePrimaryKeyException(key);
            }
            return upsert(object);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        delete(objects(clazz));
    }

    private static synchronized <E> List<E> objects(Class<E> clazz) {
        return new ArrayList<>((Collection<E>) objectsOf(clazz).values());
    }

    private static Map<Object, RealmModel> objectsOf(Class<?> clazz) {
        Map<Object, RealmModel> objects = store.get(clazz);
        if (objects == null) {
            objects = new LinkedHashMap<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    /**
     * Stores the object, or copies its fields into the stored object of the same primary key, and
     * does the same for every object it links to or lists. Returns the stored object.
     */
    static synchronized <E extends RealmModel> E upsert(E object) {
        return (E) upsert(object, new IdentityHashMap<Object, Object>());
    }

    private static Object upsert(Object object, Map<Object, Object> visited) {
        if (object == null) {
            return null;
        }
        if (visited.containsKey(object)) {
            return visited.get(object);
        }
        Map<Object, RealmModel> objects = objectsOf(object.getClass());
        Object key = primaryKey(object);
        Object stored = objects.get(key);
        if (stored == null) {
            objects.put(key, (RealmModel) object);
            stored = object;
        }
        visited.put(object, stored);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = upsert(value, visited);
            } else if (value instanceof RealmList) {
                value = upsertList((RealmList<Object>) value, (RealmList<Object>) get(field, stored), visited);
            }
            set(field, stored, value);
        }
        return stored;
    }

    /**
     * Fills the stored object's list (the one listeners were added to, if it has one) with the
     * elements of the given list, in order, each model replaced by its stored form.
     */
    private static RealmList<Object> upsertList(RealmList<Object> list, RealmList<Object> storedList,
                                                Map<Object, Object> visited) {
        if (storedList == null) {
            storedList = list;
        } else if (storedList != list) {
            storedList.elements.clear();
            storedList.elements.addAll(list.elements);
        }
        storedList.managed = true;
        for (int i = 0; i < storedList.elements.size(); i++) {
            Object element = storedList.elements.get(i);
            Object storedElement = element instanceof RealmModel ? upsert(element, visited) : element;
            if (storedElement != element) {
                storedList.elements.set(i, storedElement);
            }
        }
        return storedList;
    }

    /**
     * Removes the objects from the store, from every list of a stored object and from every link
     * to them.
     */
    static synchronized void delete(Collection<?> objects) {
        Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        deleted.addAll(objects);
        for (Object object : objects) {
            Map<Object, RealmModel> stored = objectsOf(object.getClass());
            if (stored.get(primaryKey(object)) == object) {
                stored.remove(primaryKey(object));
            }
        }
        for (Map<Object, RealmModel> stored : store.values()) {
            for (RealmModel object : stored.values()) {
                for (Field field : fields(object.getClass())) {
                    Object value = get(field, object);
                    if (deleted.contains(value)) {
                        set(field, object, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).elements.removeIf(deleted::contains);
                    }
                }
            }
        }
    }

    // Fields by reflection

    /**
     * The primary key of a model object. Numbers are compared by value, so they are kept as long.
     */
    private static Object primaryKey(Object object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = get(field, object);
                return key instanceof Number ? (Object) ((Number) key).longValue() : key;
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key.");
    }

    /**
     * The value of a field of a model object, as a query reads it.
     */
    static Object valueOf(Object object, String fieldName) {
        return get(field(object.getClass(), fieldName), object);
    }

    /**
     * The field of that name. Like Realm, an unknown field name is an IllegalArgumentException.
     */
    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in "
                + clazz.getSimpleName() + ".");
    }

    /**
     * The stored fields of a model class: its declared fields that are neither static nor
     * transient, private ones included.
     */
    private static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = fieldsByClass.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            fieldsByClass.put(clazz, fields);
        }
        return fields;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Change listeners

    /**
     * A change listener, the object it was added to, a Handler on the Looper of the thread that
     * added it and what the object held when the listener was added or last told.
     */
    private static final class Listener {
        final Object owner;
        final Runnable onChange;
        final Handler handler;
        List<Object> state;

        Listener(Object owner, Runnable onChange, Handler handler) {
            this.owner = owner;
            this.onChange = onChange;
            this.handler = handler;
            this.state = state(owner);
        }
    }

    static synchronized void addListener(Object owner, Runnable onChange) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Change listeners can only be added on a thread with a Looper.");
        }
        listeners.add(new Listener(owner, onChange, new Handler(looper)));
    }

    static synchronized void removeListeners(Object owner) {
        listeners.removeIf(listener -> listener.owner == owner);
    }

    private static synchronized boolean isAdded(Listener listener) {
        return listeners.contains(listener);
    }

    /**
     * Tells each listener whose object now holds something else, unless it is removed before its
     * turn. Like Realm, a commit that changed nothing a listener watches doesn't tell it.
     */
    private static synchronized void notifyListeners() {
        for (final Listener listener : listeners) {
            List<Object> state = state(listener.owner);
            if (state.equals(listener.state)) {
                continue;
            }
            listener.state = state;
            listener.handler.post(() -> {
                if (isAdded(listener)) {
                    listener.onChange.run();
                }
            });
        }
    }

    /**
     * What a model object, list or results holds: the values of each object in it and of every
     * object that those list or link to, each model known by its class, primary key and whether
     * it is stored.
     */
    private static List<Object> state(Object owner) {
        List<Object> state = new ArrayList<>();
        addState(owner, state, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
        return state;
    }

    private static synchronized void addState(Object value, List<Object> state, Set<Object> seen) {
        if (value instanceof List) {
            List<?> elements = new ArrayList<>((List<?>) value);
            state.add(elements.size());
            for (Object element : elements) {
                addState(element, state, seen);
            }
        } else if (value instanceof RealmModel) {
            Object key = primaryKey(value);
            state.add(value.getClass());
            state.add(key);
            if (seen.add(value)) {
                state.add(objectsOf(value.getClass()).get(key) == value);
                for (Field field : fields(value.getClass())) {
                    addState(get(field, value), state, seen);
                }
            }
        } else {
            state.add(value instanceof Date ? ((Date) value).getTime() : value);
        }
    }

    // Members the generated proxies use

    Table getTable(Class<? extends RealmModel> clazz) {
        synchronized (Realm.class) {
            Table table = tables.get(clazz.getSimpleName());
            if (table == null) {
                table = new Table(clazz.getSimpleName());
                tables.put(clazz.getSimpleName(), table);
            }
            return table;
        }
    }

    RealmSchema getSchema() {
        return schema;
    }

    /**
     * Adds a row with the primary key to the class's table and returns a new proxy bound to it.
     */
    <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue,
                                                  List<String> excludeFields) {
        ColumnInfo columnInfo = schema.getColumnInfo(clazz);
        Table table = getTable(clazz);
        long primaryKeyColumnIndex = -1;
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                primaryKeyColumnIndex = columnInfo.getColumnIndex(field.getName());
            }
        }
        long rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyColumnIndex, primaryKeyValue);
        RealmObjectContext context = objectContext.get();
        try {
            context.set(this, table.getUncheckedRow(rowIndex), columnInfo, acceptDefaultValue, excludeFields);
            Constructor<?> constructor = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy")
                    .getDeclaredConstructor();
            constructor.setAccessible(true);
            return clazz.cast(constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RealmException("No proxy class for " + clazz.getSimpleName() + ": " + e);
        } finally {
            context.clear();
        }
    }
}

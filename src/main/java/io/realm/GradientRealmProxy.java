/*
 * Maps the Gradient model onto a Realm table of five columns: an int key gradientId and four
 * string columns that accept null. Each GradientRealmProxy is a managed view of one row.
 * realm$injectObjectContext takes the Realm, the row and the column indices from the per-thread
 * BaseRealm.objectContext, and the getters and setters then read or write that row. The static
 * methods move data into the table from JSON objects, JSON streams or plain Gradient objects. They
 * either build proxies through Realm.createObjectInternal and copy fields with the setters, or
 * write straight into the native table by pointer. Existing rows are always looked up by
 * gradientId, and the per-call cache maps let the same source object resolve to one row or copy.
 * createDetachedCopy goes the other way, filling plain Gradient objects from managed ones.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import co.pridalor.irl.models.realm.Gradient;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a subclass of Gradient, a proxy can be used wherever a Gradient is expected, with row-backed
 * accessors in place of field storage. The static methods cast both proxies and plain Gradient
 * objects to GradientRealmProxyInterface, so both must provide the same realmGet$ and realmSet$
 * methods or those casts throw ClassCastException.
 */
@SuppressWarnings("all")
public class GradientRealmProxy extends Gradient
    implements RealmObjectProxy, GradientRealmProxyInterface {

    /**
     * Holds the column index of each Gradient property as found in the opened schema, so the
     * accessors address columns by index rather than by name on every call.
     */
    static final class GradientColumnInfo extends ColumnInfo {
        long gradientIdIndex;
        long tileBackgroundImageUrlIndex;
        long fullScreenImageUrlIndex;
        long cardCircleImageUrlIndex;
        long featuredInviteBackgroundIndex;

        /**
         * Looks each property name up in the Gradient object schema. The 5 passed to super matches
         * the five columns registered here.
         */
        GradientColumnInfo(OsSchemaInfo schemaInfo) {
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Gradient");
            this.gradientIdIndex = addColumnDetails("gradientId", objectSchemaInfo);
            this.tileBackgroundImageUrlIndex = addColumnDetails("tileBackgroundImageUrl", objectSchemaInfo);
            this.fullScreenImageUrlIndex = addColumnDetails("fullScreenImageUrl", objectSchemaInfo);
            this.cardCircleImageUrlIndex = addColumnDetails("cardCircleImageUrl", objectSchemaInfo);
            this.featuredInviteBackgroundIndex = addColumnDetails("featuredInviteBackground", objectSchemaInfo);
        }

        /**
         * Copies an existing column map. copy(src, this) must run after super because the base
         * constructor cannot fill this subclass's five index fields.
         */
        GradientColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new GradientColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final GradientColumnInfo src = (GradientColumnInfo) rawSrc;
            final GradientColumnInfo dst = (GradientColumnInfo) rawDst;
            dst.gradientIdIndex = src.gradientIdIndex;
            dst.tileBackgroundImageUrlIndex = src.tileBackgroundImageUrlIndex;
            dst.fullScreenImageUrlIndex = src.fullScreenImageUrlIndex;
            dst.cardCircleImageUrlIndex = src.cardCircleImageUrlIndex;
            dst.featuredInviteBackgroundIndex = src.featuredInviteBackgroundIndex;
        }
    }

    /**
     * Built once when the class loads. It declares the same five properties, in the same order, as
     * FIELD_NAMES below.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Property names in column order, kept in one shared list for every caller of getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>(5);
        fieldNames.add("gradientId");
        fieldNames.add("tileBackgroundImageUrl");
        fieldNames.add("fullScreenImageUrl");
        fieldNames.add("cardCircleImageUrl");
        fieldNames.add("featuredInviteBackground");
        // The list is wrapped as unmodifiable, so callers of getFieldNames cannot change the
        // shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indices for the Realm this proxy belongs to. Only realm$injectObjectContext assigns
     * this field.
     */
    private GradientColumnInfo columnInfo;
    /**
     * Links this proxy to its Realm and row, and records whether construction is still in
     * progress, which every setter checks. It stays null until realm$injectObjectContext runs.
     */
    private ProxyState<Gradient> proxyState;

    @SuppressWarnings("unused")
    GradientRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // Reads the per-thread context that callers fill with objectContext.set just before
        // constructing a proxy, as copyOrUpdate and createOrUpdateUsingJsonObject do.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (GradientColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Gradient>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // The default-value flag and the excluded fields are stored so the setters can decide,
        // while construction is in progress, whether to write at all.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public int realmGet$gradientId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.gradientIdIndex);
    }

    /**
     * The primary key is fixed once the row exists. Writes made during construction are silently
     * ignored, and any later write throws RealmException after the validity check, even when the
     * new value equals the current one.
     */
    public void realmSet$gradientId(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'gradientId' cannot be changed after object was created.");
    }

    /**
     * May return null, because the setters store a null value with setNull.
     */
    public String realmGet$tileBackgroundImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.tileBackgroundImageUrlIndex);
    }

    /**
     * Has two write paths. During construction the value goes through the row's Table, with true
     * as the last argument, or is dropped entirely when the context does not accept default
     * values. After construction the Row is written once checkIfValid has passed. In both paths
     * null clears the column with setNull instead of calling setString.
     */
    public void realmSet$tileBackgroundImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the row is addressed through its table and row index rather than
            // through the Row's own setters.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tileBackgroundImageUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tileBackgroundImageUrlIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Runs only after construction is finished, so these writes are always preceded by the
        // validity check.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tileBackgroundImageUrlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tileBackgroundImageUrlIndex, value);
        }
    }

    /**
     * Reads the fullScreenImageUrl column after the validity check. The result is null when the
     * column was cleared.
     */
    public String realmGet$fullScreenImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.fullScreenImageUrlIndex);
    }

    /**
     * Works the same way as realmSet$tileBackgroundImageUrl, for the fullScreenImageUrl column:
     * during construction it writes through the table or drops the value, and afterwards it writes
     * through the Row.
     */
    public void realmSet$fullScreenImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.fullScreenImageUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.fullScreenImageUrlIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fullScreenImageUrlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.fullScreenImageUrlIndex, value);
        }
    }

    /**
     * Reads the cardCircleImageUrl column after the validity check. The result may be null.
     */
    public String realmGet$cardCircleImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.cardCircleImageUrlIndex);
    }

    /**
     * Works the same way as realmSet$tileBackgroundImageUrl, for the cardCircleImageUrl column. A
     * null value becomes setNull in both paths.
     */
    public void realmSet$cardCircleImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cardCircleImageUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.cardCircleImageUrlIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cardCircleImageUrlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.cardCircleImageUrlIndex, value);
        }
    }

    /**
     * Reads the featuredInviteBackground column after the validity check. The result may be null.
     */
    public String realmGet$featuredInviteBackground() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.featuredInviteBackgroundIndex);
    }

    /**
     * Works the same way as realmSet$tileBackgroundImageUrl, for the featuredInviteBackground
     * column, including the write being dropped during construction when default values are not
     * accepted.
     */
    public void realmSet$featuredInviteBackground(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.featuredInviteBackgroundIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.featuredInviteBackgroundIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.featuredInviteBackgroundIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.featuredInviteBackgroundIndex, value);
        }
    }

    /**
     * Describes the table this class expects. gradientId is INTEGER and the other four properties
     * are STRING, and gradientId carries different flags from the four strings. The count 5
     * matches the number of properties added.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Gradient", 5, 0);
        builder.addPersistedProperty("gradientId", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedProperty("tileBackgroundImageUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fullScreenImageUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("cardCircleImageUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("featuredInviteBackground", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the instance built at class load, so every call gets the same object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh indices from the given schema on each call; nothing is cached here.
     */
    public static GradientColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new GradientColumnInfo(schemaInfo);
    }

    /**
     * The class name used for the schema in this file, matching the "Gradient" lookups in
     * GradientColumnInfo and createExpectedObjectSchemaInfo.
     */
    public static String getSimpleClassName() {
        return "Gradient";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, an existing row whose gradientId matches the JSON key is wrapped in a
     * proxy and its fields are overwritten. Otherwise, or when no row matches, a new object is
     * created with that key. Only keys present in the JSON are written: an absent key leaves the
     * existing or default value, while an explicit JSON null stores null. Example:
     * {"gradientId":3,"cardCircleImageUrl":null} with update true and row 3 present clears
     * cardCircleImageUrl and leaves the other three columns untouched.
     */
    @SuppressWarnings("cast")
    public static Gradient createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        Gradient obj = null;
        if (update) {
            Table table = realm.getTable(Gradient.class);
            final GradientColumnInfo columnInfo = (GradientColumnInfo) realm.getSchema().getColumnInfo(Gradient.class);
            long pkColumnIndex = columnInfo.gradientIdIndex;
            long rowIndex = Table.NO_MATCH;
            // A JSON null key skips the lookup, so rowIndex stays NO_MATCH and the create path
            // below runs.
            if (!json.isNull("gradientId")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("gradientId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The context is set only around the constructor call and cleared in finally,
                    // so an exception during construction does not leave this thread's context
                    // pointing at the row. Wrapping uses false for acceptDefaultValue, so
                    // construction cannot overwrite the stored values.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(Gradient.class), false, Collections.<String> emptyList());
                    obj = new io.realm.GradientRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // A missing key throws IllegalArgumentException before any object is created. A key
            // that is present but null is passed on as a null primary key.
            if (!json.has("gradientId")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'gradientId'.");
            }
            if (json.isNull("gradientId")) {
                // New objects are created with true for acceptDefaultValue and no excluded fields,
                // unlike the update path above, which wraps the existing row with false.
                obj = (io.realm.GradientRealmProxy) realm.createObjectInternal(Gradient.class, null, true, excludeFields);
            } else {
                obj = (io.realm.GradientRealmProxy) realm.createObjectInternal(Gradient.class, json.getInt("gradientId"), true, excludeFields);
            }
        }
        // Both paths above yield a proxy, so this cast holds and the setters below write to the
        // row.
        final GradientRealmProxyInterface objProxy = (GradientRealmProxyInterface) obj;
        if (json.has("tileBackgroundImageUrl")) {
            if (json.isNull("tileBackgroundImageUrl")) {
                objProxy.realmSet$tileBackgroundImageUrl(null);
            } else {
                // getString converts a non-string JSON value such as a number to its string form
                // rather than failing.
                objProxy.realmSet$tileBackgroundImageUrl((String) json.getString("tileBackgroundImageUrl"));
            }
        }
        if (json.has("fullScreenImageUrl")) {
            if (json.isNull("fullScreenImageUrl")) {
                objProxy.realmSet$fullScreenImageUrl(null);
            } else {
                objProxy.realmSet$fullScreenImageUrl((String) json.getString("fullScreenImageUrl"));
            }
        }
        if (json.has("cardCircleImageUrl")) {
            if (json.isNull("cardCircleImageUrl")) {
                objProxy.realmSet$cardCircleImageUrl(null);
            } else {
                objProxy.realmSet$cardCircleImageUrl((String) json.getString("cardCircleImageUrl"));
            }
        }
        if (json.has("featuredInviteBackground")) {
            if (json.isNull("featuredInviteBackground")) {
                objProxy.realmSet$featuredInviteBackground(null);
            } else {
                objProxy.realmSet$featuredInviteBackground((String) json.getString("featuredInviteBackground"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object into a plain Gradient first and only then copies it into the Realm. A
     * null or missing gradientId therefore throws before anything is written. Names the schema
     * does not know are skipped.
     */
    @TargetApi(11)
    public static Gradient createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Gradient obj = new Gradient();
        final GradientRealmProxyInterface objProxy = (GradientRealmProxyInterface) obj;
        boolean hasGradientId = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("gradientId")) {
                // A null key is consumed with skipValue and then rejected at once. A missing key
                // is only detected after the whole object has been read.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'gradientId' to null.");
                } else {
                    // nextInt throws if the value cannot be read as an int, so a fractional or
                    // out-of-range key fails here.
                    objProxy.realmSet$gradientId((int) reader.nextInt());
                }
                // Reached only for a non-null key, because the null case has already thrown.
                hasGradientId = true;
            } else if (name.equals("tileBackgroundImageUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tileBackgroundImageUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tileBackgroundImageUrl(null);
                }
            } else if (name.equals("fullScreenImageUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$fullScreenImageUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$fullScreenImageUrl(null);
                }
            } else if (name.equals("cardCircleImageUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cardCircleImageUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$cardCircleImageUrl(null);
                }
            } else if (name.equals("featuredInviteBackground")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$featuredInviteBackground((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$featuredInviteBackground(null);
                }
            } else {
                // skipValue also skips nested objects and arrays, so extra structured fields do
                // not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked after endObject, so a key-less object is fully consumed before the exception is
        // raised.
        if (!hasGradientId) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'gradientId'.");
        }
        // The caller receives the object returned by copyToRealm, not the local obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns the argument unchanged when it is already managed by a Realm at the same path on
     * this thread; a proxy from a Realm on another thread throws. Otherwise the cache is consulted
     * first, so a source object seen twice in one operation maps to one result. With update true,
     * an existing row with the same gradientId is overwritten through update; in every other case
     * copy creates a new row.
     */
    public static Gradient copyOrUpdate(Realm realm, Gradient object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy proxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
            // A proxy whose Realm is null, or whose Realm is on this thread but at another path,
            // falls through and is copied like a plain object.
            if (otherRealm != null) {
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Gradient) cachedRealmObject;
        } else {
            Gradient realmObject = null;
            // canUpdate starts as update and drops to false when no row has this key, which sends
            // the call to copy. Example: with update true, key 5 present goes to update and key 5
            // absent goes to copy.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Gradient.class);
                final GradientColumnInfo columnInfo = (GradientColumnInfo) realm.getSchema().getColumnInfo(Gradient.class);
                long pkColumnIndex = columnInfo.gradientIdIndex;
                long rowIndex = table.findFirstLong(pkColumnIndex, ((GradientRealmProxyInterface) object).realmGet$gradientId());
                if (rowIndex == Table.NO_MATCH) {
                    canUpdate = false;
                } else {
                    try {
                        // The found row is wrapped with false for acceptDefaultValue and cached
                        // before update runs, so a repeat lookup of the same source in this cache
                        // returns this proxy.
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                        realmObject = new io.realm.GradientRealmProxy();
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                }
            }
            return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a managed object with newObject's key and caches it against newObject before copying
     * fields, so repeated references in the same operation resolve to this row. The four strings
     * are then copied through the proxy setters; by that point the proxy's construction has
     * finished, so they write normally.
     */
    public static Gradient copy(Realm realm, Gradient newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Gradient) cachedRealmObject;
        } else {
            // false for acceptDefaultValue keeps any default values assigned while the proxy is
            // being built from reaching the new row.
            Gradient realmObject = realm.createObjectInternal(Gradient.class, ((GradientRealmProxyInterface) newObject).realmGet$gradientId(), false, Collections.<String>emptyList());
            cache.put(newObject, (RealmObjectProxy) realmObject);
            GradientRealmProxyInterface realmObjectSource = (GradientRealmProxyInterface) newObject;
            GradientRealmProxyInterface realmObjectCopy = (GradientRealmProxyInterface) realmObject;

            realmObjectCopy.realmSet$tileBackgroundImageUrl(realmObjectSource.realmGet$tileBackgroundImageUrl());
            realmObjectCopy.realmSet$fullScreenImageUrl(realmObjectSource.realmGet$fullScreenImageUrl());
            realmObjectCopy.realmSet$cardCircleImageUrl(realmObjectSource.realmGet$cardCircleImageUrl());
            realmObjectCopy.realmSet$featuredInviteBackground(realmObjectSource.realmGet$featuredInviteBackground());
            return realmObject;
        }
    }

    /**
     * Writes one object straight into the native table without building a proxy and returns its
     * row index. An object already managed by a Realm at the same path just returns its current
     * row index. Otherwise a row is created with the gradientId key, and an existing row with that
     * key is handed to Table.throwDuplicatePrimaryKeyException rather than reused.
     */
    public static long insert(Realm realm, Gradient object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(Gradient.class);
        // The table's native pointer and the column info are fetched once and reused for every
        // field write below.
        long tableNativePtr = table.getNativePtr();
        GradientColumnInfo columnInfo = (GradientColumnInfo) realm.getSchema().getColumnInfo(Gradient.class);
        long pkColumnIndex = columnInfo.gradientIdIndex;
        GradientRealmProxyInterface object_gradientRealmProxyInterface = (GradientRealmProxyInterface) object;
        Integer primaryKeyValue = object_gradientRealmProxyInterface.realmGet$gradientId();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The source object is mapped to its row index, so batch callers can skip it when it
        // appears again.
        cache.put(object, rowIndex);
        String realmGet$tileBackgroundImageUrl = object_gradientRealmProxyInterface.realmGet$tileBackgroundImageUrl();
        if (realmGet$tileBackgroundImageUrl != null) {
            // Only non-null values are written; a null leaves the new row's column as it was
            // created. The false argument is passed the same way in every native write in this
            // file.
            Table.nativeSetString(tableNativePtr, columnInfo.tileBackgroundImageUrlIndex, rowIndex, realmGet$tileBackgroundImageUrl, false);
        }
        String realmGet$fullScreenImageUrl = object_gradientRealmProxyInterface.realmGet$fullScreenImageUrl();
        if (realmGet$fullScreenImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fullScreenImageUrlIndex, rowIndex, realmGet$fullScreenImageUrl, false);
        }
        String realmGet$cardCircleImageUrl = object_gradientRealmProxyInterface.realmGet$cardCircleImageUrl();
        if (realmGet$cardCircleImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardCircleImageUrlIndex, rowIndex, realmGet$cardCircleImageUrl, false);
        }
        String realmGet$featuredInviteBackground = object_gradientRealmProxyInterface.realmGet$featuredInviteBackground();
        if (realmGet$featuredInviteBackground != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.featuredInviteBackgroundIndex, rowIndex, realmGet$featuredInviteBackground, false);
        }
        return rowIndex;
    }

    /**
     * Applies the steps of the single-object insert to each object from the iterator, fetching the
     * table pointer and column info once for the whole batch. Objects already in the cache are
     * skipped. Managed objects from a Realm at this path are recorded with their existing row
     * index instead of being written.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Gradient.class);
        long tableNativePtr = table.getNativePtr();
        GradientColumnInfo columnInfo = (GradientColumnInfo) realm.getSchema().getColumnInfo(Gradient.class);
        long pkColumnIndex = columnInfo.gradientIdIndex;
        RealmModel object = null;
        while (objects.hasNext()) {
            // The cast to Gradient throws ClassCastException if the iterator yields another model
            // type.
            object = (Gradient) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                GradientRealmProxyInterface object_gradientRealmProxyInterface = (GradientRealmProxyInterface) object;
                Integer primaryKeyValue = object_gradientRealmProxyInterface.realmGet$gradientId();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
                } else {
                    // As in the single-object insert, a key already in the table goes to
                    // throwDuplicatePrimaryKeyException instead of being reused.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$tileBackgroundImageUrl = object_gradientRealmProxyInterface.realmGet$tileBackgroundImageUrl();
                if (realmGet$tileBackgroundImageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tileBackgroundImageUrlIndex, rowIndex, realmGet$tileBackgroundImageUrl, false);
                }
                String realmGet$fullScreenImageUrl = object_gradientRealmProxyInterface.realmGet$fullScreenImageUrl();
                if (realmGet$fullScreenImageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.fullScreenImageUrlIndex, rowIndex, realmGet$fullScreenImageUrl, false);
                }
                String realmGet$cardCircleImageUrl = object_gradientRealmProxyInterface.realmGet$cardCircleImageUrl();
                if (realmGet$cardCircleImageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cardCircleImageUrlIndex, rowIndex, realmGet$cardCircleImageUrl, false);
                }
                String realmGet$featuredInviteBackground = object_gradientRealmProxyInterface.realmGet$featuredInviteBackground();
                if (realmGet$featuredInviteBackground != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.featuredInviteBackgroundIndex, rowIndex, realmGet$featuredInviteBackground, false);
                }
            }
        }
    }

    /**
     * Works like insert, but a row that already has this gradientId is reused and overwritten
     * instead of being rejected. Null strings are written as explicit nulls, so stale values in a
     * reused row are cleared. Example: row 9 holds fullScreenImageUrl "a" and the object has null;
     * insert would reject key 9, while this call sets that column to null.
     */
    public static long insertOrUpdate(Realm realm, Gradient object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(Gradient.class);
        long tableNativePtr = table.getNativePtr();
        GradientColumnInfo columnInfo = (GradientColumnInfo) realm.getSchema().getColumnInfo(Gradient.class);
        long pkColumnIndex = columnInfo.gradientIdIndex;
        GradientRealmProxyInterface object_gradientRealmProxyInterface = (GradientRealmProxyInterface) object;
        long rowIndex = Table.NO_MATCH;
        if (((Integer) object_gradientRealmProxyInterface.realmGet$gradientId()) != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
        }
        // Only a missing key creates a row. A found row keeps its index and has all four columns
        // rewritten below.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
        }
        cache.put(object, rowIndex);
        String realmGet$tileBackgroundImageUrl = object_gradientRealmProxyInterface.realmGet$tileBackgroundImageUrl();
        if (realmGet$tileBackgroundImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tileBackgroundImageUrlIndex, rowIndex, realmGet$tileBackgroundImageUrl, false);
        } else {
            // Writing null explicitly is what clears a value left over in a reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.tileBackgroundImageUrlIndex, rowIndex, false);
        }
        String realmGet$fullScreenImageUrl = object_gradientRealmProxyInterface.realmGet$fullScreenImageUrl();
        if (realmGet$fullScreenImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fullScreenImageUrlIndex, rowIndex, realmGet$fullScreenImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fullScreenImageUrlIndex, rowIndex, false);
        }
        String realmGet$cardCircleImageUrl = object_gradientRealmProxyInterface.realmGet$cardCircleImageUrl();
        if (realmGet$cardCircleImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cardCircleImageUrlIndex, rowIndex, realmGet$cardCircleImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cardCircleImageUrlIndex, rowIndex, false);
        }
        String realmGet$featuredInviteBackground = object_gradientRealmProxyInterface.realmGet$featuredInviteBackground();
        if (realmGet$featuredInviteBackground != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.featuredInviteBackgroundIndex, rowIndex, realmGet$featuredInviteBackground, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.featuredInviteBackgroundIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * The batch form of insertOrUpdate, with the same cache skipping and same-Realm shortcut as
     * the batch insert. Each remaining object either reuses the row with its key or gets a new
     * one, and all four string columns are rewritten, nulls included.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Gradient.class);
        long tableNativePtr = table.getNativePtr();
        GradientColumnInfo columnInfo = (GradientColumnInfo) realm.getSchema().getColumnInfo(Gradient.class);
        long pkColumnIndex = columnInfo.gradientIdIndex;
        RealmModel object = null;
        while (objects.hasNext()) {
            object = (Gradient) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                GradientRealmProxyInterface object_gradientRealmProxyInterface = (GradientRealmProxyInterface) object;
                long rowIndex = Table.NO_MATCH;
                if (((Integer) object_gradientRealmProxyInterface.realmGet$gradientId()) != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    // A new row is created only when no row carries this key; otherwise the found
                    // row is overwritten below.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object_gradientRealmProxyInterface.realmGet$gradientId());
                }
                cache.put(object, rowIndex);
                String realmGet$tileBackgroundImageUrl = object_gradientRealmProxyInterface.realmGet$tileBackgroundImageUrl();
                if (realmGet$tileBackgroundImageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tileBackgroundImageUrlIndex, rowIndex, realmGet$tileBackgroundImageUrl, false);
                } else {
                    // The explicit null write clears any earlier value in a reused row, as in the
                    // single-object insertOrUpdate.
                    Table.nativeSetNull(tableNativePtr, columnInfo.tileBackgroundImageUrlIndex, rowIndex, false);
                }
                String realmGet$fullScreenImageUrl = object_gradientRealmProxyInterface.realmGet$fullScreenImageUrl();
                if (realmGet$fullScreenImageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.fullScreenImageUrlIndex, rowIndex, realmGet$fullScreenImageUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.fullScreenImageUrlIndex, rowIndex, false);
                }
                String realmGet$cardCircleImageUrl = object_gradientRealmProxyInterface.realmGet$cardCircleImageUrl();
                if (realmGet$cardCircleImageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cardCircleImageUrlIndex, rowIndex, realmGet$cardCircleImageUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cardCircleImageUrlIndex, rowIndex, false);
                }
                String realmGet$featuredInviteBackground = object_gradientRealmProxyInterface.realmGet$featuredInviteBackground();
                if (realmGet$featuredInviteBackground != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.featuredInviteBackgroundIndex, rowIndex, realmGet$featuredInviteBackground, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.featuredInviteBackgroundIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged Gradient holding the same five values, or returns null when realmObject
     * is null or currentDepth exceeds maxDepth. The cache records the smallest depth at which each
     * source was copied. A later visit at the same or a greater depth returns the cached copy as
     * it is, while a shallower visit refills it and lowers minDepth. Example: cached at depth 2
     * and seen again at depth 1, it is refilled and minDepth becomes 1; seen at depth 3, it is
     * returned unchanged.
     */
    public static Gradient createDetachedCopy(Gradient realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Gradient standaloneObject;
        if (cachedObject == null) {
            standaloneObject = new Gradient();
            // Cached before the fields are filled, so a repeat visit during the same call finds
            // this copy.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        } else {
            if ( currentDepth >= cachedObject.minDepth) {
                return (Gradient)cachedObject.object;
            }
            standaloneObject = (Gradient)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        GradientRealmProxyInterface standaloneObjectProxy = (GradientRealmProxyInterface) standaloneObject;
        GradientRealmProxyInterface realmObjectProxy = (GradientRealmProxyInterface) realmObject;

        // The key is copied here because the target is a plain Gradient, so this call reaches
        // Gradient's own setter rather than the proxy's fixed-key setter.
        standaloneObjectProxy.realmSet$gradientId(realmObjectProxy.realmGet$gradientId());
        standaloneObjectProxy.realmSet$tileBackgroundImageUrl(realmObjectProxy.realmGet$tileBackgroundImageUrl());
        standaloneObjectProxy.realmSet$fullScreenImageUrl(realmObjectProxy.realmGet$fullScreenImageUrl());
        standaloneObjectProxy.realmSet$cardCircleImageUrl(realmObjectProxy.realmGet$cardCircleImageUrl());
        standaloneObjectProxy.realmSet$featuredInviteBackground(realmObjectProxy.realmGet$featuredInviteBackground());

        return standaloneObject;
    }

    /**
     * Overwrites the four string columns of the managed realmObject with newObject's values, nulls
     * included. gradientId is left alone because the row was found by that key and the proxy
     * setter would throw.
     */
    static Gradient update(Realm realm, Gradient realmObject, Gradient newObject, Map<RealmModel, RealmObjectProxy> cache) {
        GradientRealmProxyInterface realmObjectTarget = (GradientRealmProxyInterface) realmObject;
        GradientRealmProxyInterface realmObjectSource = (GradientRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$tileBackgroundImageUrl(realmObjectSource.realmGet$tileBackgroundImageUrl());
        realmObjectTarget.realmSet$fullScreenImageUrl(realmObjectSource.realmGet$fullScreenImageUrl());
        realmObjectTarget.realmSet$cardCircleImageUrl(realmObjectSource.realmGet$cardCircleImageUrl());
        realmObjectTarget.realmSet$featuredInviteBackground(realmObjectSource.realmGet$featuredInviteBackground());
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An invalid object is reported without touching the row, because each getter below calls
        // checkIfValid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example: key 7 with only tileBackgroundImageUrl set to x gives Gradient =
        // proxy[{gradientId:7},{tileBackgroundImageUrl:x},{fullScreenImageUrl:null},{cardCircleImageUrl:null},{featuredInviteBackground:null}].
        StringBuilder stringBuilder = new StringBuilder("Gradient = proxy[");
        stringBuilder.append("{gradientId:");
        stringBuilder.append(realmGet$gradientId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tileBackgroundImageUrl:");
        stringBuilder.append(realmGet$tileBackgroundImageUrl() != null ? realmGet$tileBackgroundImageUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fullScreenImageUrl:");
        stringBuilder.append(realmGet$fullScreenImageUrl() != null ? realmGet$fullScreenImageUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cardCircleImageUrl:");
        stringBuilder.append(realmGet$cardCircleImageUrl() != null ? realmGet$cardCircleImageUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{featuredInviteBackground:");
        stringBuilder.append(realmGet$featuredInviteBackground() != null ? realmGet$featuredInviteBackground() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long index into an int by XORing its high and low halves. Example: index 5 has
        // a zero high half and contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GradientRealmProxy aGradient = (GradientRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aGradient.proxyState.getRealm$realm().getPath();
        // Null paths on both sides count as a match; a null on only one side does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aGradient.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared last, after the path and table name have matched.
        if (proxyState.getRow$realm().getIndex() != aGradient.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}

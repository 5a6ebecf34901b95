package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stands in for Realm's RealmQuery: conditions on the direct fields of a model, checked against
 * the objects of a class, a list or results each time the query runs. Numbers are compared by
 * value, so an int field matches a Long.
 */
public class RealmQuery<E> {
    /**
     * The model class, when known, so an unknown field name fails at once as in Realm. Otherwise
     * it fails when an object is checked.
     */
    final Class<?> modelClass;
    private final Supplier<List<E>> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean negateNext;
    private Comparator<Object> order;

    RealmQuery(Class<?> modelClass, Supplier<List<E>> source) {
        this.modelClass = modelClass;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, fieldValue -> sameValue(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, fieldValue -> sameValue(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return addCondition(fieldName, fieldValue -> !sameValue(fieldValue, value));
    }

    /**
     * Negates the next condition.
     */
    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return addCondition(fieldName, fieldValue -> {
            for (Integer value : values) {
                if (sameValue(fieldValue, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return addCondition(fieldName, fieldValue -> fieldValue == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return addCondition(fieldName, fieldValue -> fieldValue != null);
    }

    /**
     * Stable; nulls come first when ascending.
     */
    public RealmQuery<E> sort(final String fieldName, Sort sortOrder) {
        if (modelClass != null) {
            Realm.field(modelClass, fieldName);
        }
        Comparator<Object> ascending = (a, b) -> {
            Comparable<Object> first = (Comparable<Object>) Realm.valueOf(a, fieldName);
            Object second = Realm.valueOf(b, fieldName);
            if (first == null || second == null) {
                return (first == null ? 0 : 1) - (second == null ? 0 : 1);
            }
            return first.compareTo(second);
        };
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    public E findFirst() {
        List<E> results = run();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * The results run this query again each time they are read.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public long count() {
        return run().size();
    }

    /**
     * The objects that meet every condition now, in order.
     */
    List<E> run() {
        List<E> results = new ArrayList<>();
        for (E object : source.get()) {
            boolean matches = true;
            for (Predicate<Object> condition : conditions) {
                matches = matches && condition.test(object);
            }
            if (matches) {
                results.add(object);
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }

    private RealmQuery<E> addCondition(final String fieldName, final Predicate<Object> test) {
        if (modelClass != null) {
            Realm.field(modelClass, fieldName);
        }
        Predicate<Object> condition = object -> test.test(Realm.valueOf(object, fieldName));
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    private static boolean sameValue(Object fieldValue, Object value) {
        if (fieldValue instanceof Number && value instanceof Number) {
            return ((Number) fieldValue).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(fieldValue, value);
    }
}

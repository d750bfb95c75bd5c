// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed key-value map carried by a data item. A getter returns its default (null, 0 or false) when
 * the key is missing or holds another type.
 */
public class DataMap {
    private final HashMap<String, Object> values = new HashMap<>();

    public DataMap() {
    }

    private DataMap(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    /**
     * A separate map with the same entries; the values held are immutable.
     */
    DataMap copy() {
        return new DataMap(values);
    }
}

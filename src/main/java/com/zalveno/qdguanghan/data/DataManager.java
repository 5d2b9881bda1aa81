/*
 * A lazily created, app-wide key-value store backed by one JDictionary, where get and getData read
 * the same entry.
 */
package com.zalveno.qdguanghan.data;

/**
 * Manage some Global Variable in App
 */
public class DataManager {
    private JDictionary dictionary = new JDictionary();

    private static DataManager instance;

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Object get(String key) {
        return dictionary.getValue(key);
    }

    public Object getData(String key) {
        return get(key);
    }

    public void put(String key, Object value) {
        // JDictionary's put takes the value first and the key second.
        dictionary.put(value, key);
    }

    /**
     * Once reset runs, the old instance is unusable because its dictionary is null, and the next
     * getInstance builds a fresh one.
     */
    public void reset() {
        instance = null;
        dictionary = null;
    }

}

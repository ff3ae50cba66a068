/*
 * Wraps one value so it can be stored as a Serializable object.
 */
package com.dormetro.reader.cache;

import java.io.Serializable;

/**
 * One cached value.
 */
public class CacheObject<V> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction and may be null; serializing succeeds only when this value is itself
     * serializable.
     */
    private final V data;

    public CacheObject(V data) {
        this.data = data;
    }

    public V getData() {
        return data;
    }

}

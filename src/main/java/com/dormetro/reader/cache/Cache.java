package com.dormetro.reader.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: Cache
 * @Description: 缓存基类
 * @param <K> key
 * @param <V> value
 */
public interface Cache<K, V> {

    /**
     * 添加一个键值对
     * @param key
     * @param value
     * @return
     */
    public CacheObject<V> put(K key, V value);
    
    /**
     * 添加一个键值对
     * @param key 
     * @param value
     */
    public CacheObject<V> put(K key, CacheObject<V> value);

    /**
     * Returns the CacheObject wrapper rather than the bare value, like put and remove.
     */
    public CacheObject<V> get(K key);
    
    public Set<K> keySet();
    
    /**
     * Entries expose CacheObject wrappers, matching get and values.
     */
    public Set<Map.Entry<K, CacheObject<V>>> entrySet();
    
    public Collection<CacheObject<V>> values();

    public CacheObject<V> remove(K key);
    
    public boolean containsKey(K key);
    
    public int getSize();
    
    public void clear();
    
    public double getHitRate();
    
    /**
     * Adds every entry of the given cache into this one.
     */
    public void putAll(Cache<K, V> cache);
    
}

package com.dormetro.reader.cache;

import java.io.Serializable;

/**
 * Ordering between cached entries; Serializable so it can be kept with a serialized cache.
 */
public interface CacheFullRemoveType<V> extends Serializable {

    /**
     * 比较大小
     * @param sm 第一个值
     * @param bi 第二个值
     * @return 返回0代表相等，返回1代表sm比bi大，返回-1代表sm比bi小
     */
    int compare(CacheObject<V> sm, CacheObject<V> bi);

}

/*
 * Declares how an ImageSDCardCache is persisted under a named cache file, either by adding entries
 * or by deleting then inserting.
 */
package com.dormetro.reader.cache.dao;

import com.dormetro.reader.cache.impl.ImageSDCardCache;

/**
 * @ClassName: ImageSDCardCacheDao
 * @Description: 持久化缓存
 */
public interface ImageSDCardCacheDao {

    public boolean putIntoImageSDCardCache(ImageSDCardCache cache, String cacheFileName);

    public boolean deleteAndInsertImageSDCardCache(ImageSDCardCache cache, String cacheFileName);

}

/*
 * A thread-count constant computed once, when the class loads.
 */
package com.dormetro.reader.utils;

public class SystemUtils {

    /** Threads for background pools: twice the cores plus one, at most 8. */
    public static final int DEFAULT_THREAD_POOL_SIZE = Math.min(8, Runtime.getRuntime().availableProcessors() * 2 + 1);
}

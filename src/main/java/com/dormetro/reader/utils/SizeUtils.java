/*
 * Binary size conversion factors, each unit 1024 times the one below it.
 */
package com.dormetro.reader.utils;

public class SizeUtils {

    public static final long KB_2_BYTE = 1024;
    public static final long MB_2_BYTE = 1024 * KB_2_BYTE;
    public static final long GB_2_BYTE = 1024 * MB_2_BYTE;

}

package com.dormetro.reader.utils;

import android.text.TextUtils;

/**
 * Null-safe emptiness and comma-joined array helpers that undo each other for elements without
 * commas.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Joins with commas, e.g. {"a","b"} gives "a,b"; a null array gives null. */
    public static String arrayToStringBySplitComma(String[] array) {
        if (array == null) {
            return null;
        }
        // A null element is joined as the text "null".
        return TextUtils.join(",", array);
    }

    /** Splits at commas, e.g. "a,b" gives {"a","b"}; a null or empty text gives null. */
    public static String[] StringToarrayBySplitComma(String str) {
        if (isEmpty(str)) {
            return null;
        }
        // split drops trailing empty parts, so "a,b," gives {"a","b"} while ",a" gives {"","a"}.
        return str.split(",");
    }
}

/*
 * Membership tests over String arrays using equals, where a null array gives false.
 */
package com.meizu.flymelab.util;

/**
 * Static utility methods pertaining to array operations.
 */
public class ArrayUtils {

    public static boolean contains(String s, String[] array) {
        if (array != null) {
            for (String value : array) {
                if (value.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when both arrays have the same length and every source element equals some key element;
     * nulls never match, and duplicates are not counted, so {"a","a"} against {"a","b"} gives
     * true.
     */
    public static boolean containsAll(String[] source, String[] key) {
        if (source == null || key == null || source.length != key.length) {
            return false;
        }
        for (String s1 : source) {
            boolean find = false;
            for (String s2 : key) {
                if (s1 != null && s2 != null && s1.equals(s2)) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                return false;
            }
        }
        return true;
    }
}

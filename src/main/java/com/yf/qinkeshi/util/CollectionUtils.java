/*
 * Maps a list element by element through a caller-supplied Convert, and joins array elements into
 * one string.
 */
package com.yf.qinkeshi.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
    public interface Convert<T, E> {
        E convert(T source);
    }

    public static <T, E> List<E> convertList(List<T> s, Convert<T, E> conver) {
        // Null or empty input gives null, not an empty list. Elements that convert to null are
        // dropped.
        if (s == null || s.size() == 0) return null;
        List<E> r = new ArrayList<E>();
        for (T ts : s) {
            E e = conver.convert(ts);
            if (e == null) {
                continue;
            }
            r.add(e);
        }
        return r;
    }

    public static <T> String join(T[] array, String cement) {
        StringBuffer buffer = new StringBuffer();
        int len = array.length;
        for (int i = 0; i < len; i++) {
            // Null elements print as "null", and the separator goes only between elements, so
            // {1,2,3} with "," gives "1,2,3" and an empty array gives "".
            buffer.append(String.valueOf(array[i]));
            if (i < len - 1) {
                buffer.append(cement);
            }
        }
        return buffer.toString();
    }


}

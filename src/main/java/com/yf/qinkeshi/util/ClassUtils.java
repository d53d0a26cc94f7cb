/*
 * Finds a field by exact name among those declared directly on one class, skipping final, public
 * and static fields and never looking at superclasses. The match comes back already made
 * accessible. The result is null when nothing matches or when reflection throws.
 */
package com.yf.qinkeshi.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ClassUtils {
    public static Field getField(Class clazz, String name) {
        Field[] fields = clazz.getDeclaredFields();
        Field fld = null;
        try {
            for (Field field : fields) {
                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isPublic(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getName().equals(name)) {
                    fld = field;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return fld;
    }
}

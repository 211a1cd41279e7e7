/*
 * Reflection helpers that gather a class's property fields across its superclasses, create
 * instances, and read or write field values; checked reflection exceptions are rethrown unchecked
 * through SneakyThrows.
 */
package com.cyvonix.excel.util;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.SneakyThrows;

public abstract class ClassUtils {

    private static boolean isPropertyName(String name) {
        return !name.startsWith("$") && !"serialVersionUID".equals(name) && !"class".equals(name);
    }

    @SneakyThrows
    public static <T> T newInstance(Class<T> clazz) {
        // Needs a reachable no-argument constructor; any exception it throws propagates unchecked.
        return clazz.newInstance();
    }

    public static boolean isCollection(Class<?> clazz) {
        return Collection.class.isAssignableFrom(clazz);
    }

    public static boolean isCollection(Field field) {
        return isCollection(field.getType());
    }

    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fieldMap = new LinkedHashMap<>();
        // Walk up the hierarchy; fields of subclasses take precedence over same-named ones in superclasses
        do {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                if (isPropertyName(name) && !fieldMap.containsKey(name)) {
                    try {
                        // A SecurityException here silently leaves the field out of the map.
                        field.setAccessible(true);
                        fieldMap.put(field.getName(), field);
                    } catch (SecurityException e) {
                    }
                }
            }
        } while ((clazz = clazz.getSuperclass()) != Object.class && clazz != null);
        // Insertion order follows the walk: the given class's fields first, then each
        // superclass's, never Object's.
        return fieldMap;
    }

    @SneakyThrows
    public static Object getValue(Field field, Object obj) {
        // Relies on the field already being accessible, as getFields arranges.
        return field.get(obj);
    }

    @SneakyThrows
    public static void setValue(Field field, Object obj, Object value) {
        // Set again so fields not obtained through getFields can also be written.
        field.setAccessible(true);
        field.set(obj, value);
    }

}

/*
 * Package-private singleton that keeps the results of Class.forName, Class.getMethod and
 * Class.getDeclaredField in three ConcurrentHashMaps keyed by strings. On a miss the lookup runs
 * and its result is stored. A lookup that throws stores nothing, so a missing class or member is
 * looked up again on every call.
 */
package com.meizu.flymelab.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

class ReflectionCache {
    private static ReflectionCache instance;
    private ConcurrentHashMap<String, Class> classCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Method> methodCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Field> fieldCache = new ConcurrentHashMap<>();

    private ReflectionCache() {
    }

    /**
     * Creates the single instance on first use, checking again inside the class lock.
     */
    static ReflectionCache getInstance() {
        if (instance == null) {
            synchronized (ReflectionCache.class) {
                if (instance == null) {
                    instance = new ReflectionCache();
                }
            }
        }
        return instance;
    }

    Class<?> loadClass(String className) throws ClassNotFoundException {
        // Example: "android.os.BuildExt" is stored under "ReflectionCache.android.os.BuildExt",
        // the same prefix format that buildKey gives method and field keys.
        String key = "ReflectionCache." + className;
        Class clazz = classCache.get(key);
        if (clazz == null) {
            synchronized (key) {
                clazz = classCache.get(key);
                if (clazz == null) {
                    clazz = Class.forName(className);
                    classCache.put(key, clazz);
                }
            }
        }
        return clazz;
    }

    Method getMethod(String className, String methodName, Class<?>... classes) throws ClassNotFoundException, NoSuchMethodException {
        // The class goes through the class cache first, so this overload can throw
        // ClassNotFoundException as well as NoSuchMethodException.
        Class<?> clazz = loadClass(className);
        return getMethod(clazz, methodName, classes);
    }

    Method getMethod(Class<?> clazz, String methodName, Class<?>... classes) throws NoSuchMethodException {
        String key = buildKey(clazz, methodName, classes);
        Method method = methodCache.get(key);
        if (method == null) {
            synchronized (key) {
                method = methodCache.get(key);
                if (method == null) {
                    // Only public methods, inherited ones included, are found, and a null classes
                    // array counts as no parameters.
                    method = clazz.getMethod(methodName, classes);
                    methodCache.put(key, method);
                }
            }
        }
        return method;
    }

    Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        String key = buildKey(clazz, fieldName);
        Field field = fieldCache.get(key);
        if (field == null) {
            synchronized (key) {
                field = fieldCache.get(key);
                if (field == null) {
                    // Unlike the method lookup, this finds non-public fields, but only those
                    // declared on clazz itself.
                    field = clazz.getDeclaredField(fieldName);
                    fieldCache.put(key, field);
                }
            }
        }
        return field;
    }

    /**
     * Example: String, "valueOf" and {int.class} give
     * "ReflectionCache.java.lang.String.valueOf.int". A field key has no parameter suffix, but
     * fields and methods live in separate maps, and null and empty classes give the same key.
     */
    private String buildKey(Class<?> clazz, String fieldName, Class<?>... classes) {
        StringBuilder sb = new StringBuilder("ReflectionCache");
        sb.append(".").append(clazz.getName()).append(".").append(fieldName);
        if (classes != null) {
            for (Class<?> c : classes) {
                sb.append(".").append(c.getName());
            }
        }
        return sb.toString();
    }
}

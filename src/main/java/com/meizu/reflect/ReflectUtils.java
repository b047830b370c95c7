/*
 * Invokes methods and reads fields by name through reflection, caching resolved Class objects by
 * name in classCache and Method objects by a string key in methodCache. The static entry points
 * resolve the class while holding the classCache lock, then the invoke helpers take the
 * methodCache lock to look up and call the method, so those two locks are always taken in that
 * order. Methods are found with getMethod, which sees only public methods, declared or inherited,
 * and needs exact parameter types. Fields are found with getDeclaredField, walking up the
 * superclasses until one declares the name.
 */
package com.meizu.reflect;

import android.os.Build;
import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    private static Map<String, Class> classCache = null;
    private static Map<String, Method> methodCache = null;

    static {
        // ArrayMap exists only from KitKat on, so older releases use HashMap; neither map is
        // synchronized, hence the synchronized blocks around every access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            classCache = new ArrayMap();
            methodCache = new ArrayMap();
        } else {
            classCache = new HashMap();
            methodCache = new HashMap();
        }
    }

    /**
     * Parameter types come from the arguments' runtime classes, so a method declared with a
     * primitive, interface or supertype parameter is not found: an Integer argument looks for
     * Integer, not int, and getMethod throws NoSuchMethodException.
     */
    private static Object invokeMethod(Class<?> clazz, Object obj, String methodName, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (parameters == null || parameters.length == 0) {
            synchronized (methodCache) {
                // No-argument key, e.g. "java.lang.Object#hashCode"; invokeTypedMethod builds the
                // same key, so both share the entry.
                String key = clazz.getName() + '#' + methodName;
                Method method = methodCache.get(key);
                if (method == null) {
                    method = clazz.getMethod(methodName, new Class[0]);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
                // The call runs while the methodCache lock is still held, so reflective calls made
                // through this class from any thread run one at a time.
                return method.invoke(obj, new Object[0]);
            }
        } else {
            synchronized (methodCache) {
                // A null element in parameters throws NullPointerException here, since it has no
                // class to take.
                Class[] parameterTypes = toClasses(parameters);
                // Example key for foo(String, Integer) on class a.B:
                // "a.B#foo(java.lang.String,java.lang.Integer)#bestmatch".
                String signature = new StringBuilder(clazz.getName()).append('#').append(methodName).append(buildSignature(parameterTypes)).append("#bestmatch").toString();
                Method method = methodCache.get(signature);
                if (method == null) {
                    method = clazz.getMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    methodCache.put(signature, method);
                }
                return method.invoke(obj, parameters);
            }
        }
    }

    public static Object invokeStaticMethod(String clazzName, String methodName, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        synchronized (classCache) {
            Class clazz = classCache.get(clazzName);
            if (clazz == null) {
                clazz = Class.forName(clazzName);
                classCache.put(clazzName, clazz);
            }
            // The Class object is passed as receiver; Method.invoke ignores the receiver for
            // static methods, while an instance method of that class fails because a Class is not
            // an instance of it.
            return invokeMethod(clazz, clazz, methodName, parameters);
        }
    }

    public static Object invokeMethodWithTypes(Object obj, String methodName, Class<?>[] parameterTypes, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Resolves against the object's runtime class, so the method must be public on that class
        // or inherited by it.
        return invokeTypedMethod(obj.getClass(), obj, methodName, parameterTypes, parameters);
    }

    /**
     * Same lookup as invokeMethod but with caller-supplied types, which lets primitive or
     * supertype parameters match, e.g. int.class for an int parameter. If parameters is null or
     * empty, the given types are ignored and the no-argument method is called.
     */
    private static Object invokeTypedMethod(Class<?> clazz, Object obj, String methodName, Class<?>[] parameterTypes, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (parameters == null || parameters.length == 0) {
            synchronized (methodCache) {
                String key = clazz.getName() + '#' + methodName;
                Method method = methodCache.get(key);
                if (method == null) {
                    method = clazz.getMethod(methodName, new Class[0]);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
                return method.invoke(obj, new Object[0]);
            }
        } else {
            synchronized (methodCache) {
                String signature = new StringBuilder(clazz.getName()).append('#').append(methodName).append(buildSignature(parameterTypes)).append("#bestmatch").toString();
                Method method = methodCache.get(signature);
                if (method == null) {
                    method = clazz.getMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    methodCache.put(signature, method);
                }
                return method.invoke(obj, parameters);
            }
        }
    }

    /**
     * Typed counterpart of invokeStaticMethod, with the same class cache and the same
     * classCache-then-methodCache lock order.
     */
    public static Object invokeStaticMethodWithTypes(String clazzName, String methodName, Class<?>[] parameterTypes, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        synchronized (classCache) {
            Class clazz = classCache.get(clazzName);
            if (clazz == null) {
                clazz = Class.forName(clazzName);
                classCache.put(clazzName, clazz);
            }
            return invokeTypedMethod(clazz, clazz, methodName, parameterTypes, parameters);
        }
    }

    private static Class<?>[] toClasses(Object[] objArr) {
        Class[] clazzes = new Class[objArr.length];
        for (int i = 0; i < clazzes.length; i++) {
            clazzes[i] = objArr[i].getClass();
        }
        return clazzes;
    }

    private static String buildSignature(Class<?>... classArr) {
        StringBuilder buf = new StringBuilder("(");
        boolean head = true;
        for (Class<?> param : classArr) {
            if (head) {
                head = false;
            } else {
                buf.append(",");
            }
            // A null type is written as "null" so a key can still be built.
            if (param != null) {
                buf.append(param.getCanonicalName());
            } else {
                buf.append("null");
            }
        }
        buf.append(")");
        return buf.toString();
    }

    public static Object getField(Object object, Class<?> clazz, String fieldName) throws NoSuchFieldException {
        if (object == null || clazz == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            // getDeclaredField sees fields of any visibility but only those declared by this exact
            // class; inherited ones need getFieldFromHierarchy.
            Field declaredField = clazz.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            return declaredField.get(object);
        } catch (Exception e) {
            // Every failure, including access or argument errors from get, is reported as
            // NoSuchFieldException carrying only the field name.
            throw new NoSuchFieldException(fieldName);
        }
    }

    private static Object getFieldFromHierarchy(Object thisObj, Class<?> targetClazz, String fieldName) throws NoSuchFieldException {
        Class<?> clazz = targetClazz;
        while (clazz != null) {
            try {
                return getField(thisObj, clazz, fieldName);
            } catch (NoSuchFieldException e) {
                try {
                    // Moves up one class per miss; above Object the superclass is null and the
                    // loop ends with NoSuchFieldException.
                    clazz = clazz.getSuperclass();
                } catch (Exception e2) {
                    clazz = null;
                }
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    public static Object getStaticField(String clazzName, String fieldName) throws NoSuchFieldException {
        if (clazzName == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        synchronized (classCache) {
            Class clazz = classCache.get(clazzName);
            if (clazz == null) {
                try {
                    clazz = Class.forName(clazzName);
                    classCache.put(clazzName, clazz);
                } catch (ClassNotFoundException e) {
                    // A missing class is reported as IllegalArgumentException rather than
                    // ClassNotFoundException.
                    throw new IllegalArgumentException("className not found");
                }
            }
            // The Class object stands in as the instance; Field.get ignores it for a static field,
            // while an instance field of that name fails and the search ends in
            // NoSuchFieldException.
            return getFieldFromHierarchy(clazz, clazz, fieldName);
        }
    }
}

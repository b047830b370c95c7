/*
 * Calls methods and reads static fields by name, with the lookups cached by ReflectionCache.
 * Failed lookups and calls are printed and turn into a null result, so null cannot tell a failure
 * from a method that returned null. Methods are found with Class.getMethod, so only public ones,
 * declared or inherited, are reachable.
 */
package com.meizu.flymelab.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object invokeMethod(Object targetObject, String methodName) {
        // Null parameter types and values stand for a method with no arguments; ReflectionCache
        // builds the same key for null as for an empty array.
        return invokeMethod(targetObject, methodName, null, null);
    }

    public static Object invokeMethod(Object targetObject, String methodName, Class[] parameterTypes, Object[] parameterValues) {
        Object object = null;
        try {
            // A null targetObject throws NullPointerException here, which is not among the caught
            // types and leaves the method.
            Class cls = targetObject.getClass();
            Method method = ReflectionCache.getInstance().getMethod(cls, methodName,
                    parameterTypes);
            method.setAccessible(true);
            // Primitive return values come back boxed, e.g. an int as an Integer.
            object = method.invoke(targetObject, parameterValues);
        } catch (InvocationTargetException e) {
            // An exception thrown by the invoked method arrives wrapped; its cause is printed and
            // null is returned.
            if (e.getTargetException() != null) {
                e.getTargetException().printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static Object invokeStaticMethod(String classname, String methodName, Class[] parameterTypes, Object[] parameterValues) {
        Object object = null;
        try {
            Class cls = ReflectionCache.getInstance().loadClass(classname);
            Method method = ReflectionCache.getInstance().getMethod(cls, methodName,
                    parameterTypes);
            method.setAccessible(true);
            // A null receiver works only for static methods; if the name resolves to an instance
            // method, invoke throws NullPointerException, which is not caught here.
            object = method.invoke(null, parameterValues);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException() != null) {
                e.getTargetException().printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static Object invokeStaticMethod(String className, String methodName) {
        return invokeStaticMethod(className, methodName, null, null);
    }

    public static Object getStaticField(String classname, String fieldName) {
        Object object = null;
        try {
            Class cls = ReflectionCache.getInstance().loadClass(classname);
            // getDeclaredField finds fields of that exact class, private ones included, but not
            // inherited ones.
            Field field = ReflectionCache.getInstance().getField(cls, fieldName);
            field.setAccessible(true);
            // For a static field the argument to get is ignored, so passing cls works.
            object = field.get(cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static boolean isProductInternational() {
        boolean isProductInternational = false;
        try {
            final String API_CLASS_BUILD_EXT = "android.os.BuildExt";
            final String API_METHOD_IS_PRODUCT_INTERNATIONAL = "isProductInternational";
            // Any failure, including a class absent on the running build or a null result being
            // unboxed, lands in the catch and leaves the default false.
            Method method = ReflectionCache.getInstance().getMethod(API_CLASS_BUILD_EXT, API_METHOD_IS_PRODUCT_INTERNATIONAL);
            isProductInternational = (Boolean) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isProductInternational;
    }
}

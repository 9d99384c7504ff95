/*
 * Builds objects and reads static fields of a class named by its fully qualified string. Each
 * helper logs the class path, catches the reflective exceptions it expects and logs them through
 * LogHelper. Instead of throwing, it returns null, a null map or, in one case, an empty string.
 * Callers must check the result before using it.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ReflectUtil {
    public static final String TAG = "ReflectUtil";

    /**
     * Creates an instance through the no-argument constructor. Returns null when classPath is
     * empty, the class cannot be found, or it cannot be instantiated or accessed.
     */
    public static Object getObject(String classPath) {
        Object newObj = null;
        LogHelper.i(TAG, "getObject classPath = " + classPath);
        if (!StringUtils.isEmpty(classPath)) {
            try {
                Class<?> obj1 = Class.forName(classPath);
                newObj = obj1.newInstance();
            } catch (ClassNotFoundException e) {
                LogHelper.e(TAG, "getObject ClassNotFoundException:", e);
            } catch (IllegalAccessException e) {
                LogHelper.e(TAG, "getObject IllegalAccessException:", e);
            } catch (InstantiationException e) {
                LogHelper.e(TAG, "getObject InstantiationException:", e);
            }
        }
        return newObj;
    }

    /**
     * Finds the public constructor whose parameter types match type exactly, then calls it with
     * params in the same order; for example, type {String.class} goes with params {"x"}. Both
     * arrays must be non-null, because their lengths are logged before anything else is checked.
     * Any caught reflective failure yields null, including an exception thrown inside the
     * constructor, which arrives wrapped as InvocationTargetException.
     */
    public static Object getObject(String classPath, Class<?>[] type, Object[] params) {
        Object newObj = null;
        LogHelper.i(TAG, "getObject classPath = " + classPath + " type length = " + type.length + " params length = " + params.length);
        if (!StringUtils.isEmpty(classPath)) {
            try {
                Class<?> obj = Class.forName(classPath);
                Constructor<?> con = obj.getConstructor(type);
                newObj = con.newInstance(params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getObject ClassNotFoundException:" + e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
            } catch (InstantiationException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getObject InstantiationException:" + e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
            }
        }
        return newObj;
    }

    /**
     * Reads a field declared directly on the class, so inherited fields are not found. It reads
     * with a null target, so the field must be static. The value is returned as text, so a null
     * value comes back as "null". Returns null for an empty path, a missing class or field, or a
     * private field not made accessible. An IllegalArgumentException leaves the initial empty
     * string instead.
     */
    public static String reflectGetValue(String clazzPath, String fieldName) {
        LogHelper.i(TAG, "reflectGetValue clazzPath = " + clazzPath + " fieldName=" + fieldName);
        String value = "";
        if (!StringUtils.isEmpty(clazzPath)) {
            try {
                Class<?> clazz = Class.forName(clazzPath);
                Field f = clazz.getDeclaredField(fieldName);
                Object object = f.get(null);
                value = String.valueOf(object);
            } catch (NoSuchFieldException e) {
                LogHelper.e(TAG, "reflectGetValue error", e);
                value = null;
            } catch (IllegalAccessException e) {
                LogHelper.e(TAG, "reflectGetValue error", e);
                value = null;
            } catch (IllegalArgumentException e) {
                LogHelper.e(TAG, "reflectGetValue error", e);
            } catch (ClassNotFoundException e) {
                LogHelper.e(TAG, "reflectGetValue error", e);
                value = null;
            }
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Maps every field declared on the class from its name to the value read with get(null), so
     * every field must be static and readable. One failing field discards the whole map and
     * returns null, as does an empty path. A class with no declared fields yields an empty map.
     */
    public static HashMap<String, Object> getAllFileldAndValue(String clazzPath) {
        LogHelper.e(TAG, "getAllFileldAndValue clazzPath = " + clazzPath);
        HashMap<String, Object> hashMap = null;
        hashMap = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(clazzPath)) {
            try {
                Class<?> clazz = Class.forName(clazzPath);
                Field[] field = clazz.getDeclaredFields();

                for (Field f : field) {
                    String fieldName = f.getName();
                    Object fieldValue = f.get(null);
                    LogHelper.w(TAG, "fieldName = " + fieldName + " fieldValue = " + fieldValue);
                    hashMap.put(fieldName, fieldValue);
                }
            } catch (Exception error) {
                LogHelper.e(TAG, "getAllFileldAndValue error:", error);
                hashMap = null;
            }
        } else {
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Lifts the Java access check so a private member can be invoked or read.
     */
    public static void setAccessible(AccessibleObject member) {
        // Affects only the object passed in, and any refusal surfaces as an unchecked exception
        // rather than a return value.
        member.setAccessible(true);
    }
}

/*
 * Both methods delegate to ReflectUtil.getObject, the second adding argument types and values, and
 * return its result unchanged.
 */
package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.utils.ReflectUtil;

/**
 * Thin static pass-through to ReflectUtil reflection helpers.
 */
public class ReflectInvoker {
    public ReflectInvoker() {
    }

    public static Object getValue(String targetString) {
        return ReflectUtil.getObject(targetString);
    }

    public static Object invokeMethod(String targetString, Class<?>[] argsTypeArr, Object[] argsObjArr) {
        return ReflectUtil.getObject(targetString, argsTypeArr, argsObjArr);
    }
}

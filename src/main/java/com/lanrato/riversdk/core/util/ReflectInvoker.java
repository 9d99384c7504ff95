package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.utils.AccessUtils;

/**
 * Thin static pass-through to AccessUtils reflection helpers.
 */
public class ReflectInvoker {
    public ReflectInvoker() {
    }

    public static Object getValue(String targetString) {
        return AccessUtils.getValue(targetString);
    }

    public static Object invokeMethod(String targetString, Class<?>[] argsTypeArr, Object[] argsObjArr) {
        return AccessUtils.invokeMethod(targetString, argsTypeArr, argsObjArr);
    }
}

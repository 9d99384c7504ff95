/*
 * Shows short toasts from literal text, a string resource id or a resource name. A toast appears
 * only when the given context is an Activity that ActivityUtils.isActivityAlive accepts; an
 * application or service context, or null, shows nothing.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 通用的Toast弹出
 *
 */
public class ToastUtil {

    /**
     * 弹出toast的数据
     *
     * @param data 提示文字
     */
    public static void toastByData(Context context, String data) {
        if (StringUtils.isNotEmpty(data) && isVaildContext(context)) {
            Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 弹出提示文字对应的id
     *
     * @param strId 文字资源索引id
     */
    public static void toastByID(Context context, int strId) {
        // An id of -1 is treated as no resource and skipped.
        if (strId != -1 && isVaildContext(context)) {
            Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据参数获取string.xml中对应的提示语句，并弹出
     *
     * @param resName strings.xml中的name字段
     */
    public static void toastByResName(Context context, String resName) {
        if (StringUtils.isNotEmpty(resName) && isVaildContext(context)) {
            // The name is resolved to text through ResourceUtils.getString before it is shown.
            Toast.makeText(context, ResourceUtils.getString(context, resName), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 如果是activity传来的Context，判断是否有效
     */
    private static boolean isVaildContext(Context context) {
        return ((context instanceof Activity)
                && ActivityUtils.isActivityAlive((Activity) context));
    }
}

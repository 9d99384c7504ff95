/*
 * Checks whether a file exists in the app's assets by trying to open it: true only if the open
 * succeeds, and any exception yields false.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * 读取assets文件夹中文件工具类
 *
 */
public class AssetUtils {
    public static boolean hasAsset(Context context, String fileName) {
        boolean hasAsset = false;
        try {
            context.getAssets().open(fileName);
            hasAsset = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return hasAsset;
    }
}

package com.lanrato.riversdk.common.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * 键盘弹出工具类
 */
public class KeyboardUtil {

    /**
     * 判断键盘是否弹出
     * @param view
     * @return
     */
    public static boolean isKeyboardShowing(View view) {
        boolean isShown = false;
        if (view != null) {
            final Rect rectangle = new Rect();
            view.getWindowVisibleDisplayFrame(rectangle);

            // Assumes the view reaches the window bottom. For example, a height of 1920 with a
            // visible frame bottom of 1100 gives 820, which counts as shown.
            final int heightDifference = view.getHeight() - rectangle.bottom;
            // if more than 100 pixels, its probably a keyboard...
            if (heightDifference > 100) {
                isShown = true;
            }
        }
        return isShown;
    }
}

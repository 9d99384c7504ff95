package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

/**
 * Callback for size changes reported by ViewSizeWatcher.
 */
public interface OnViewSizeChangedListener {
    /**
     * 当view size 大小发生变化时会回调。
     * note: 在第一次布局的时候也会回调此函数。
     * @param view View
     * @param width 宽度
     * @param height 高度
     */
    void onViewSizeChanged(View view, int width, int height);
}

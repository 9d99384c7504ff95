/*
 * Reports a view's width and height to a MenuStateChangeListener. startWatching records the
 * current size and reports it if it is non-zero, and a layout callback later reports changes.
 * dispose drops the listener, so later changes go unreported.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * view大小变化监听器
 */
public class ViewSizeWatcher implements Disposable {

    public static final String TAG = "ViewSizeWatcher";

    private View view;
    private LayoutListener layoutListener;
    private MenuStateChangeListener listener;

    private int width;
    private int height;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    public void startWatching() {
        LogHelper.d(TAG, "setup: ");
        layoutListener = new LayoutListener(view) {
            @Override
            public void onGlobalLayout() {
                int newWidth = view.getWidth();
                int newHeight = view.getHeight();

                //当前菜单状态是横版,但是height和width和没有更新
                boolean needUpdate = (width > height && newHeight > newWidth);
                // A change is skipped when the size is unchanged, or when a wide stored size
                // (1920x1080) meets a tall new one (1080x1920); the stored size then stays too. A
                // change from 1080x1920 to 1920x1080 is reported.
                needUpdate = needUpdate || (newWidth == width && newHeight == height);
                if (!needUpdate) {
                    notifySizeChanged(newWidth, newHeight);
                    width = newWidth;
                    height = newHeight;
                }
            }
        };
        //先设置当前显示大小
        width = view.getWidth();
        height = view.getHeight();
        // A 0x0 size is not reported here; the layout callback reports a size later once it
        // differs.
        if (height != 0 || width != 0) {
            notifySizeChanged(width, height);
        }

    }

    public void setListener(MenuStateChangeListener listener) {
        this.listener = listener;
    }

    private void notifySizeChanged(int width, int height) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: (" + width + ", " + height + ")");
        if (listener != null) {
            listener.onViewSizeChanged(view, width, height);
        }
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        listener = null;
        layoutListener.dispose();
    }
}

/*
 * Reports a view's width and height to a single OnViewSizeChangedListener. setup reports the
 * current size at once if either dimension is non-zero. After that, a layout listener compares
 * each global layout against the last reported size and reports only when it changes. mPreWidth
 * and mPreHeight hold that last size and are shared by setup and the layout callback. Set the
 * listener before calling setup, or the initial report is lost; dispose needs setup to have run
 * first.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

public class ViewSizeWatcher implements Dispose{

    private View mView;

    private OnViewSizeChangedListener mOnViewSizeChangedListener;

    private MyOnGlobalLayoutListener mMyOnGlobalLayoutListener;

    private int mPreWidth;
    private int mPreHeight;

    public static final String TAG = "ViewSizeWatcher";

    public ViewSizeWatcher(View view){
        this.mView = view;
    }

    public void setup(){
        LogHelper.d(TAG, "setup: ");
        mMyOnGlobalLayoutListener = new MyOnGlobalLayoutListener(mView) {
            @Override
            public void onGlobalLayout() {
                int curWidth = mView.getWidth();
                int curHeight = mView.getHeight();
                // Example: the view is 0x0 at setup, so nothing is reported. The first layout
                // gives 320x240; the width differs, so the listener gets (320, 240). A later
                // layout that is still 320x240 reports nothing.
                if (curWidth != mPreWidth || curHeight != mPreHeight) {
                    invokeViewSizeChangedListener(curWidth, curHeight);
                    mPreWidth = curWidth;
                    mPreHeight = curHeight;
                }
            }
        };
        mPreWidth = mView.getWidth();
        mPreHeight = mView.getHeight();
        if (mPreHeight != 0 || mPreWidth != 0) {
            invokeViewSizeChangedListener(mPreWidth, mPreHeight);
        }
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener onViewSizeChangedListener){
        this.mOnViewSizeChangedListener = onViewSizeChangedListener;
    }

    private void invokeViewSizeChangedListener(int width, int height){
        LogHelper.d(TAG, "invokeViewSizeChangedListener: ("+width+", "+height+")");
        if (mOnViewSizeChangedListener != null){
            mOnViewSizeChangedListener.onViewSizeChanged(mView, width, height);
        }
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        // The listener is cleared before unregistering, so a layout pass that is already queued
        // can no longer reach the old listener.
        mOnViewSizeChangedListener = null;
        mMyOnGlobalLayoutListener.dispose();
    }
}

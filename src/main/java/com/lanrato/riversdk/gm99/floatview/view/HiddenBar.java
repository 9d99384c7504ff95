/*
 * Drop zone shown while the floating logo is dragged: it inflates a layout, reports the measured
 * sizes that FloatView tests a drop against, and toggles a highlight.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;

public class HiddenBar extends FrameLayout {

    private View mHiddenArea; //隐藏区域

    public HiddenBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View root = View.inflate(context, ResourceUtils.getLayoutId(context, "a1_sdk_floatview_hidden_bar"), null);
        mHiddenArea = root.findViewById(ResourceUtils.getResourceId(context, "rl_content"));
        addView(root);
    }

    /**
     * Width of the inner area only, or 0 if it was not found; the height below is the whole bar's.
     * Both are measured values.
     */
    public int getHiddenAreaWidth() {
        return mHiddenArea != null ? mHiddenArea.getMeasuredWidth() : 0;
    }

    public int getHiddenAreaHeight() {
        return getMeasuredHeight();
    }

    public void showBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_hidden_area_bg"));
        }
    }

    public void hideBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundColor(0x00000000);
        }
    }
}

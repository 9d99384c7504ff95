/*
 * Builds one row of a social menu from a SocialItemParams. The constructor inflates the row layout
 * into this FrameLayout, finds the icon, label, selection marker and red dot by resource name, and
 * applies the params' icon, text, selected and red-dot values. After that, the owner changes the
 * row only through changeDisplayItemView and setRedPointState, which alter text color and
 * visibility of the views found at construction.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;

public class SocialItemView extends FrameLayout {

    /**
     * Read only during construction; the two public setters change the views but never write their
     * state back here.
     */
    private SocialItemParams mParams;
    private ImageView mIvItemIcon; //item图标
    private TextView mtvItemName;   //item的文字显示
    private ImageView mIvItemSelectedIcon; //item的选中显示
    private ImageView mIvRedPoint;      //红点图标
    public SocialItemView(Context context, SocialItemParams params) {
        super(context);

        mParams = params;
        initViewElement(context);
    }

    /**
     * Must run after mParams is set, because it reads icon, text and flags from it; the layout
     * must contain all four ids, or the calls below fail with a NullPointerException.
     */
    private void initViewElement(Context context) {
        LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"),
                this);

        mIvItemIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_social_item"));
        // The cast needs the layout's tv_item_text view to be a RadioButton; as a TextView
        // subclass it fits the field.
        mtvItemName = (RadioButton) findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));
        mIvItemSelectedIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));
        mIvRedPoint = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));

        mIvItemIcon.setImageResource(ResourceUtils.getDrawableId(context, mParams.getIconName()));
        mtvItemName.setText(ResourceUtils.getString(context, mParams.getTextName()));

        if (mParams.isSelected()) {
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the row's layout does not
            // shift when selection changes.
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }

        if (mParams.hasRedPoint()) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 切换Item选项的显示状态：左侧选择框显示，右侧的文字颜色改变
     */
    public void changeDisplayItemView(boolean isFocused) {
        // Construction sets only the marker's visibility, but focus also switches the label
        // between the checked and normal color resources.
        if (isFocused) {
            mtvItemName.setTextColor(ResourceUtils.getColor(getContext(), "i1_sdk_fb_social_item_text_checked"));
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            mtvItemName.setTextColor(ResourceUtils.getColor(getContext(), "i1_sdk_fb_social_item_text_normal"));
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置红点显示状态
     */
    public void setRedPointState(boolean pointState) {
        if (mIvRedPoint != null) {
            if (pointState) {
                mIvRedPoint.setVisibility(View.VISIBLE);
            } else {
                mIvRedPoint.setVisibility(View.INVISIBLE);
            }
        }
    }

}

/*
 * Hosts a circular float-view menu: an inflated container to which addMenuChild appends one
 * inflated item per entry, each with a Glide-loaded icon, a name and an optional red point. Each
 * item is tagged with its name, and clicks go through onClick. onClick hides that item's red point
 * and then hands the item view to the MenuViewListener.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public class MenuView extends FrameLayout implements View.OnClickListener{

    public static final String TAG = MenuView.class.getSimpleName();

    /**
     * Tag set on each item's red-point view so that onClick can find it again with
     * findViewWithTag.
     */
    public static final String RED_POINT = "RED_POINT";

    private Context mContext;

    private MenuViewListener mListener;

    private ViewGroup mContentView;

    public MenuView(Context context, MenuViewListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        initView();
    }

    private void initView() {
        mContentView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu"), null);
        FrameLayout.LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(mContentView);
        this.setLayoutParams(contentParams);
    }

    /**
     * 添加菜单子项
     *
     * @param isAddedRP 是否需要红点
     */
    public void addMenuChild(String menuPng, String menuName, boolean isAddedRP) {
        LogHelper.i(TAG, "addMenuChild url = " + menuPng + " tag = " + menuName + " isAddedRP = " + isAddedRP);
        // Items are appended at the end, so they appear in call order; the content and this view
        // are then both invalidated to redraw.
        if (null != mContentView) {
            mContentView.addView(buildMenuItem(menuPng, menuName, isAddedRP));
            mContentView.invalidate();
            invalidate();
        }
    }

    private View buildMenuItem(String menuPng, String menuName, boolean isAddedRP){
        ViewGroup menuView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu_item"), null);
        ImageView ivRedPoint = (ImageView) menuView.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));
        ivRedPoint.setTag(RED_POINT);
        ImageView ivMenu = (ImageView) menuView.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        TextView tvMenuName = (TextView) menuView.findViewById(ResourceUtils.getResourceId(mContext, "tv_name"));

        // The icon loads asynchronously from menuPng, bound to the application context rather than
        // to an activity.
        Glide.with(mContext.getApplicationContext())
                .load(menuPng)
                .into(ivMenu);

        tvMenuName.setText(menuName);
        // INVISIBLE rather than GONE keeps the red point's space, so items with and without it
        // share the same layout.
        if (isAddedRP) {
            ivRedPoint.setVisibility(VISIBLE);
        } else {
            ivRedPoint.setVisibility(INVISIBLE);
        }
        // The name becomes the item's tag; listeners get only the view, so they use this tag to
        // tell items apart.
        menuView.setTag(menuName);
        menuView.setOnClickListener(this);
        return menuView;
    }

    /**
     * Counts every direct child of the inflated content, not only the items added here.
     */
    public int getMenuItemCount() {
        return mContentView.getChildCount();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void setRedPointState(View menuView) {
        if (null != menuView || menuView instanceof ViewGroup) {

            //顺着View树查找找到tag位RED_POINT的View，即当前item的红点View
            View tempView = ((ViewGroup) menuView).findViewWithTag(RED_POINT);
            //如果该view为显示状态，则隐藏红点
            if (null != tempView && tempView.getVisibility() == VISIBLE) {
                tempView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracks the click, then hides the tapped item's red point if it is shown, then forwards
        // the item view; with a null listener only the first two steps run.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        //处理红点
        setRedPointState(v);
        if (null != mListener) {
            mListener.onMenuItemClick(v);
        }
    }

    public interface MenuViewListener{
        void onMenuItemClick(View view);
    }
}

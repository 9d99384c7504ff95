/*
 * Builds a floating logo: a square frame, sized from FloatLogoParams, holding a wrap-content inner
 * frame that layers the logo image and a small red-point image. All sizes and drawable names come
 * from the params that the Builder fills. Callers swap the logo image with setState, toggle the
 * red point, and show or hide the whole logo. They call refresh with LEFT or RIGHT to mirror the
 * inner frame and the red point for the side in use.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.utils.DisplayUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

public class FloatLogo extends FrameLayout{
    /**
     * Side values accepted by refresh; any other value leaves the layout as it is.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private FrameLayout mRootView;
    private ImageView mSuspendIv;
    private ImageView mRedPointIv;

    private FloatLogoParams mFloatLogoParams;

    private Context mContext;

    /**
     * Reachable only through Builder.build, which supplies the sizes and resource names that
     * initView reads.
     */
    private FloatLogo(Context context, FloatLogoParams params) {
        super(context);
        this.mContext = context;
        this.mFloatLogoParams = params;
        initView();
    }

    private void initView() {
        //设置浮标大小
        LayoutParams logoParams = new LayoutParams(
                DisplayUtils.dip2px(mContext, mFloatLogoParams.getLogoParams()),
                DisplayUtils.dip2px(mContext, mFloatLogoParams.getLogoParams())
        );
        // The outer frame is a square of getLogoParams dp on each side, converted to pixels; for
        // example, 48 gives a 48dp by 48dp frame.
        this.setLayoutParams(logoParams);
        //添加根布局使宽高为包裹内容，默认居左显示
        mRootView = new FrameLayout(mContext);
        LayoutParams rootViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        mRootView.setLayoutParams(rootViewParams);
        addView(mRootView);
        //初始化悬浮图标显示gravity = left
        mSuspendIv = new ImageView(mContext);
        LayoutParams suspendParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        suspendParams.gravity = Gravity.LEFT;
        mSuspendIv.setLayoutParams(suspendParams);
        // Sets the logo image now; mSuspendIv is already assigned here, so the null guard in
        // setNormalLogoRes passes.
        setNormalLogoRes();
        mSuspendIv.setVisibility(VISIBLE);

        //添加悬浮图标
        mRootView.addView(mSuspendIv);
        //初始化红点，默认显示在父布局右上角
        mRedPointIv = new ImageView(mContext);
        LayoutParams redParams = new LayoutParams(
                DisplayUtils.dip2px(mContext, mFloatLogoParams.getRedPointParams()),
                DisplayUtils.dip2px(mContext, mFloatLogoParams.getRedPointParams())
        );
        // The red point starts at the top-right of the inner frame, inset by getRedPointMargin dp
        // from the top and from the right; refresh mirrors this for RIGHT.
        redParams.gravity = Gravity.TOP | Gravity.RIGHT;
        redParams.setMargins(0, DisplayUtils.dip2px(mContext, mFloatLogoParams.getRedPointMargin()),  DisplayUtils.dip2px(mContext, mFloatLogoParams.getRedPointMargin()), 0);
        mRedPointIv.setLayoutParams(redParams);
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName()));
        mRedPointIv.setVisibility(VISIBLE);
        //添加红点
        mRootView.addView(mRedPointIv);
    }

    /**
     * A null bitmap is ignored; returns this so calls can be chained.
     */
    public FloatLogo setBitmap(Bitmap bitmap){
        if (null != bitmap && null != mSuspendIv) {
            mSuspendIv.setImageBitmap(bitmap);
        }
        return this;
    }

    /**
     * 设置浮动悬浮logo
     */
    public void setNormalLogoRes() {
        if (null == mSuspendIv) {
            return;
        }

        // With a URL, Glide loads the image asynchronously at a fixed 50dp square, whatever the
        // logo size. It shows the local logoResName drawable while loading, on error and on a null
        // source. Without a URL, that drawable is set directly.
        if (StringUtils.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
            int drawableId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
            Glide.with(mContext.getApplicationContext())
                    .load(mFloatLogoParams.getLogoImgUrl())
                    .placeholder(drawableId)
                    .error(drawableId)
                    .fallback(drawableId)
                    .centerCrop()
                    .fitCenter()
                    .override(DisplayUtils.dip2px(mContext, 50), DisplayUtils.dip2px(mContext, 50))
                    .into(mSuspendIv);
        } else {
            mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
        }
    }

    /**
     * 显示渲染浮标
     */
    public void show() {
        setVisibility(VISIBLE);
        if (null != mRootView) {
            mRootView.setVisibility(VISIBLE);
        }

    }

    /**
     * 隐藏浮标
     */
    public void hide() {
        // GONE takes the logo out of layout, not only out of drawing; show makes both this view
        // and the inner frame visible again.
        setVisibility(GONE);
        if (null != mRootView) {
            mRootView.setVisibility(GONE);
        }
    }

    /**
     * 设置红点是否显示
     */
    public void setRedPointState(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the red point takes no room while hidden.
        if (null != mRedPointIv) {
            if (visible) {
                mRedPointIv.setVisibility(VISIBLE);
            } else {
                mRedPointIv.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置图标状态
     */
    public void setState(int state) {
        if (null == mSuspendIv) {
            return;
        }
        // STATE_PRESSED shows the hideLeftLogoResName drawable and STATE_DISABLED the
        // hideRightLogoResName one. STATE_NORMAL or any other value returns to the normal logo,
        // which reloads the URL if one is set.
        switch (state) {
            case LogoState.STATE_PRESSED:
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));
                break;
            case LogoState.STATE_DISABLED:
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));
                break;
            default:
                setNormalLogoRes();
                break;
        }
    }

    /**
     * 获取浮标参数
     */
    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    /**
     * 刷新浮标显示
     */
    public void refresh(int gravity) {
        // Edits the params objects created in initView, then sets them back at the end so that
        // layout applies the change.
        FrameLayout.LayoutParams rootViewParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        FrameLayout.LayoutParams redPointParamss = (FrameLayout.LayoutParams) mRedPointIv.getLayoutParams();
        int margin = DisplayUtils.dip2px(mContext, mFloatLogoParams.getRedPointMargin());
        // For RIGHT with a 4dp margin, the inner frame aligns right and the red point moves to the
        // top-left with 4dp left and top insets; LEFT restores the starting top-right layout.
        if (gravity == RIGHT) {
            rootViewParams.gravity = Gravity.RIGHT;
            redPointParamss.gravity = Gravity.TOP | Gravity.LEFT;
            //红点显示在左上角
            redPointParamss.setMargins(margin, margin, 0, 0);
        } else if (gravity == LEFT) {
            rootViewParams.gravity = Gravity.LEFT;
            redPointParamss.gravity = Gravity.TOP | Gravity.RIGHT;
            redPointParamss.setMargins(0, margin, margin, 0);
        }
        mRootView.setLayoutParams(rootViewParams);
        mRedPointIv.setLayoutParams(redPointParamss);
    }

    /**
     * Each setter writes into the params object and returns this; build hands that object to the
     * new logo as it is.
     */
    public final static class Builder {

        private static FloatLogoParams params = new FloatLogoParams();

        /**
         * 设置logo资源名
         */
        public Builder setLogoResName(String logoResName) {
            params.setLogoResName(logoResName);
            return this;
        }

        /**
         * 设置logo图片链接
         */
        public Builder setLogoImgUrl(String logoImgUrl) {
            params.setLogoImgUrl(logoImgUrl);
            return this;
        }

        /**
         * 设置logo大小
         */
        public Builder setLogoParams( int logoSize) {
            params.setLogoParams(logoSize);
            return this;
        }

        /**
         * 设置红点资源名
         */
        public Builder setRedPointPicResName(String redPointResName) {
            params.setRedPointPicResName(redPointResName);
            return this;
        }

        /**
         * 设置红点大小
         */
        public Builder setRedPointParams(int redPointSize) {
            params.setRedPointParams(redPointSize);
            return this;
        }

        /**
         * 设置红点到父容器的边距 位置居于父容器右上角
         */
        public Builder setRedPointMargin( int redPointMargin) {
            params.setRedPointMargin(redPointMargin);
            return this;
        }

        /**
         * 设置图标隐藏到左侧的resname
         */
        public Builder setHideLeftLogoResName(String leftIconSrcName) {
            params.setHideLeftLogoResName(leftIconSrcName);
            return this;
        }

        /**
         * 设置图标隐藏到右侧的resname
         */
        public Builder setHideRightLogoResName(String rightIconSrcName) {
            params.setHideRightLogoResName(rightIconSrcName);
            return this;
        }

        public FloatLogo build(Context context) {
            return new FloatLogo(context, params);
        }
    }

    /**
     * 图标状态
     */
    public final static class LogoState {
        /**
         * Values for setState; only STATE_PRESSED and STATE_DISABLED pick special images.
         */
        public static final int STATE_NORMAL = 1;
        public static final int STATE_PRESSED = 2;
        public static final int STATE_DISABLED = 3;
    }
}

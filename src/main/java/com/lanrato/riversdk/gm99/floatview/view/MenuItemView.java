/*
 * Draws one pie-slice segment of a circular menu and places a single inflated icon-and-label view
 * inside it. The constructor stores the circle's centre, radius and the slice's start and sweep
 * angles, and builds two bounding rectangles from them. It then inflates the child from a
 * MenuFunctionInfo. onDraw paints the slice into an offscreen layer and cuts out its inner third,
 * while onLayout places the child along the slice's middle angle. updatePosition replaces the
 * centre and angles, rebuilds both rectangles and requests a new layout, so the geometry fields
 * and the rectangles must always change together.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

public class MenuItemView extends FrameLayout {
    public static final String TAG = "MenuItem";
    public static final String RED_POINT = "RED_POINT";
    public static final int OUTSIDE_CIRCLE_ALPHA = 26; // 0.1 * 255
    public static final int STROKE_ALPHA = 10; // 0.04 * 255
    public static final int CONTENT_ALPHA = 178; // 0.7 * 255

    private Paint mPaint;
    private float mRadius = 0;
    private float mCenterX;
    private float mCenterY;
    private float mStartAngle = 0;
    private float mSweepAngle = 0;
    private RectF mOval;
    private RectF mInsideOval;

    private MenuFunctionInfo mMenuFunctionInfo;

    /**
     * Angles are in degrees, as Canvas.drawArc takes them, and are measured clockwise from the
     * positive x axis; the centre and radius are in this view's own pixel coordinates.
     */
    public MenuItemView(Context context,float radius ,float centerX, float centerY,float startAngle, float sweepAngle, MenuFunctionInfo menuFunctionInfo) {
        super(context);
        setPadding(0, 0, 0, 0);
        setWillNotDraw(false);
        mRadius = radius;
        mCenterX = centerX;
        mCenterY = centerY;
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;
        mMenuFunctionInfo = menuFunctionInfo;
        init(context);
        initView(menuFunctionInfo);
    }

    /**
     * Builds the outer rectangle bounding the whole circle and an inner one of one third the
     * radius. For example, radius 300 at centre (300,300) gives (0,0,600,600) and
     * (200,200,400,400).
     */
    public void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX
                + mRadius, mCenterY + mRadius);

        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius/ 3,
                mCenterX + mRadius / 3, mCenterY + mRadius / 3);
    }

    /**
     * A null item leaves the view with no child, so onLayout skips placement and only the slice is
     * drawn. The red dot uses INVISIBLE rather than GONE, so it keeps its space in the item layout
     * either way; only the string "1" shows it.
     */
    private void initView(MenuFunctionInfo item){
        if(item == null){
            return;
        }
        ViewGroup viewGroup = (ViewGroup) View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "a1_floatview_circle_menu_item"), null);

        ImageView redPointIV = (ImageView) viewGroup.findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
        // Tagging the dot lets it be looked up with findViewWithTag(RED_POINT); the item view
        // itself is tagged with the function name.
        redPointIV.setTag(RED_POINT);
        ImageView iconIV = (ImageView) viewGroup.findViewById(ResourceUtils.getResourceId(getContext(), "iv_icon"));
        TextView nameTV = (TextView) viewGroup.findViewById(ResourceUtils.getResourceId(getContext(), "tv_name"));
        setMenuIconRes(iconIV, item.getFUNCTION_ICON());
        nameTV.setText(item.getFUNCTION_NAME());
        if ("1".equals(item.getHAS_RED_POINT())) {
            redPointIV.setVisibility(VISIBLE);
        }else{
            redPointIV.setVisibility(INVISIBLE);
        }
        setTag(item.getFUNCTION_NAME());
        addView(viewGroup);
    }

    /**
     * The same local drawable serves as placeholder, error and fallback image, and it is set
     * directly when the URL is empty. Glide is given the application context, so the request
     * follows the application lifecycle rather than an Activity's.
     */
    private void setMenuIconRes(final ImageView imageView, String logoUrl) {
        if(imageView != null){
            int resId = ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_user");
            if(StringUtils.isNotEmpty(logoUrl)){
                Glide.with(getContext().getApplicationContext())
                .load(logoUrl)
                .placeholder(resId)
                .error(resId)
                .fallback(resId)
                .transition(DrawableTransitionOptions.withCrossFade())
                .centerCrop()
                .fitCenter()
                .into(imageView);
            }else{
                imageView.setImageResource(resId);
            }
        }
    }

    /**
     * Takes the spec sizes as they are, whatever the mode, so the view fills the size its parent
     * offers. Children are measured with the same specs so that onLayout can read their measured
     * size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius > 0) {
            // The slice is drawn into an offscreen layer because the CLEAR step in drawArc erases
            // pixels to transparent. Inside the layer this only cuts a hole in the slice, instead
            // of wiping what lies beneath this view. A radius of zero draws nothing.
            int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            drawArc(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawArc(Canvas canvas) {
        canvas.save();
        //扇形的边框
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStrokeWidth(3.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        // useCenter=true closes the arc through the centre, giving a wedge rather than an open
        // arc. The fill drawn next covers the inner half of this stroke.
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        //扇形内部颜色
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(CONTENT_ALPHA);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        //扇内圆
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStrokeWidth(3.0f);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(mInsideOval, mStartAngle, mSweepAngle, true, mPaint);
        mPaint.setXfermode(null);

        //外圆的边框
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(OUTSIDE_CIRCLE_ALPHA);
        mPaint.setStrokeWidth(5.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        // Inset by 2 px so the 5 px ring sits along the outer edge of the circle.
        canvas.drawCircle(mCenterX, mCenterY, mRadius - 2, mPaint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed, and its centre sits at 2.15/3 (about 0.72) of the radius
        // along the middle angle. Example: centre (300,300), radius 300, start 0 and sweep 90 give
        // a middle angle of 45 degrees and a distance of 215, so x = y ≈ 452. A 100 by 40 child
        // then gets left 402, top 432, right 502 and bottom 472.
        if (this.getChildCount() > 0 && mRadius > 0) {
            View childViews = getChildAt(0);
            int childViewWidth = childViews.getMeasuredWidth();
            int childViewHeight = childViews.getMeasuredHeight();

            // cos and sin use the same convention as drawArc: screen y grows downward, so positive
            // angles turn clockwise and the child lands inside the drawn wedge.
            float middleAngle = mStartAngle + (mSweepAngle / 2);
            double x = mCenterX + mRadius /3 * 2.15 * Math.cos(middleAngle * Math.PI / 180);
            double y = mCenterY + mRadius /3 * 2.15 * Math.sin(middleAngle * Math.PI / 180);
            int left = (int) x - childViewWidth/2;
            int right = left + childViewWidth/2 + childViewWidth/2;
            int top = (int) y - childViewHeight/2;
            int bottom = top + childViewHeight/2 + childViewHeight/2;
            childViews.layout(left, top, right, bottom);
        }
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public float getSweepAngle() {
        return mSweepAngle;
    }

    public MenuFunctionInfo getMenuFunctionInfo() {
        return mMenuFunctionInfo;
    }

    /**
     * The radius stays fixed; only the centre and angles change. Both rectangles are rebuilt
     * because init computed them from the old values, and requestLayout reruns onLayout so the
     * child follows the new middle angle.
     */
    public void updatePosition(float centerX,float centerY,float startAngle,float sweepAngle){
        LogHelper.i(TAG, "updatePosition startAngle=" + startAngle + " sweepAngle=" + sweepAngle);
        mCenterX = centerX;
        mCenterY = centerY;
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;
        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX
                + mRadius, mCenterY + mRadius);
        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius/ 3,
                mCenterX + mRadius / 3, mCenterY + mRadius / 3);
        requestLayout();
    }
}

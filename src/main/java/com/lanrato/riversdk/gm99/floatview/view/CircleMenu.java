/*
 * Draws a ring of tappable sectors around a close button and sends taps to listeners. The
 * constructor builds a hidden container for the sector views, a round background and the close
 * image. addMenuItem then fills the container with MenuItemView sectors and pads it with empty
 * sectors up to six or eight. updatePosition moves the centre between the two sides and re-aims
 * every sector, and it also stores the position that whichSector uses to read touch angles. show
 * and hide fade the sectors in and out one after another, and hide sets the views to GONE only
 * when the last fade ends.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisplayUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuStateChangeListener;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.List;

public class CircleMenu extends FrameLayout implements View.OnClickListener {
    /**
     * Tags set on child views so they can be found again with findViewWithTag; CLOSE is also the
     * name passed to the click listener when the close image is tapped.
     */
    public static final String CLOSE = "CLOSE";
    public static final String CLOSE_BG = "CLOSE_BG";
    public static final String RED_POINT = "RED_POINT";
    public static final String TAG = "CircleMenu";
    public static final String MENU_CONTAINER = "MENU_CONTAINER";

    /**
     * Angle in degrees where the ring of sectors starts. It is static, so every CircleMenu shares
     * it, and updateOffetAngle changes it.
     */
    private static float OFFSET = 270f;
    private List<MenuFunctionInfo> mMenuInfoArrayList = null;

    /**
     * Number of sector slots in the ring, always 6 or 8 after getSweepAngle runs; with 8 slots the
     * sweep is 360 / 8 = 45 degrees.
     */
    private int MENU_ITEM_MAX_SIZE = 8;
    private float SWEEP_ANGLE = 360 / MENU_ITEM_MAX_SIZE;
    /**
     * Public and static, so the last constructed menu's radius applies to all instances.
     */
    public static float mRadius = -1;

    private ImageView mCloseView;

    private CloseViewBG mCloseViewBG;
    private float mCenterX = 0;
    private float mCenterY = 0;

    private FrameLayout mMenuItemContainer;

    /**
     * Layout side; 1 puts the centre near the left edge, and any other value mirrors it to the
     * right. whichSector reads it to choose the angle range.
     */
    private int mPosition = 1;

    private OnMenuItemClickListener mListener;
    private OnMenuStateChangeListener mMenuStateChangeListener;

    public CircleMenu(
            Context context,
            float radius) {
        super(context);
        setPadding(0, 0, 0, 0);
        setWillNotDraw(false);
        // The radius must be set before init, because addCloseBG sizes the background to a third
        // of it.
        mRadius = radius;

        // The view is not measured yet, so both halves are 0 here and the centre starts at (0, 0)
        // until updatePosition runs after layout.
        initCenterPosition(1);
        init();
    }

    private void init() {
        mMenuItemContainer = new FrameLayout(this.getContext());
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMenuItemContainer.setLayoutParams(layoutParams);
        mMenuItemContainer.setTag(MENU_CONTAINER);
        // Sectors stay hidden until showMenu makes the container visible and fades them in.
        this.mMenuItemContainer.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);
        this.addView(mMenuItemContainer);
        // The background is added before the close image, so it is drawn beneath it.
        addCloseBG(this.getContext());
        addClose(this.getContext());
    }

    private void addClose(Context context) {
        mCloseView = new ImageView(context);
        mCloseView.setImageResource(
                ResourceUtils.getDrawableId(context, "a1_sdk_floatview_close"));
        mCloseView.setTag(CLOSE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                DisplayUtils.dip2px(context, 50), DisplayUtils.dip2px(context, 50));
        mCloseView.setLayoutParams(layoutParams);
        mCloseView.setOnClickListener(this);
        this.addView(mCloseView);
        this.setVisibility(View.GONE);
        this.invalidate();
    }

    private void addCloseBG(Context context) {
        mCloseViewBG = new CloseViewBG(context, mRadius / 3, mCenterX, mCenterY);
        mCloseViewBG.setTag(CLOSE_BG);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCloseViewBG.setLayoutParams(layoutParams);
        mCloseViewBG.invalidate();
        this.addView(mCloseViewBG);
        this.setVisibility(View.GONE);
        this.invalidate();
    }

    /**
     * Position 1 places the centre at a sixth of the width, and other positions place it a sixth
     * in from the right edge. For width 200: centerX = 100, so position 1 gives 33 (integer
     * division) and other positions give 200 - 33 = 167. The vertical centre is always mid-height.
     */
    private void initCenterPosition(int position) {
        int centerX = this.getMeasuredWidth() / 2;
        int centerY = this.getMeasuredHeight() / 2;
        if (position == 1) {
            this.mCenterX = centerX / 3;
        } else {
            this.mCenterX = centerX * 2 - centerX / 3;
        }
        this.mCenterY = centerY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example for radius 150: wrap width = round(150 + 50) = 200, wrap height = 150 * 2 + 10 =
        // 310. Only dimensions set to WRAP_CONTENT are replaced, and otherwise the size from
        // super.onMeasure stays. This needs layout params to be set.
        int finalWidth = Math.round(mRadius + mRadius / 3);
        int finalHeight = Math.round(mRadius) * 2 + 10;
        if (this.getLayoutParams().width == LayoutParams.WRAP_CONTENT
                && this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            this.setMeasuredDimension(finalWidth, finalHeight);
        } else if (this.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            this.setMeasuredDimension(finalWidth, heightSize);
        } else if (this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            this.setMeasuredDimension(widthSize, finalHeight);
        }
    }

    private int getDefaultWidth() {
        int finalWidth = Math.round(mRadius + mRadius / 3);
        // With three items or fewer, the width shrinks to just the radius.
        if (mMenuInfoArrayList != null && mMenuInfoArrayList.size() <= 3) {
            finalWidth = Math.round(mRadius);
        }
        return finalWidth;
    }

    private int getDefaultHeight() {
        int finalHeight = Math.round(mRadius) * 2 + 10;
        return finalHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        if (count >= 1) {
            // FrameLayout places the close image at the top-left, so here it is moved to be
            // centred on (mCenterX, mCenterY). This is skipped while it is GONE.
            View closeView = this.findViewWithTag(CLOSE);
            if (closeView == null || closeView.getVisibility() == GONE) {
                return;
            }
            int childWidth = closeView.getMeasuredWidth();
            int childHeight = closeView.getMeasuredHeight();
            int childLeft = (int) mCenterX - childWidth / 2;
            int childTop = (int) mCenterY - childHeight / 2;
            int childRight = (int) mCenterX + childWidth / 2;
            int childBottom = (int) mCenterY + childHeight / 2;
            closeView.layout(childLeft, childTop, childRight, childBottom);


        }

    }

    public void addMenuItem(List<MenuFunctionInfo> arrayList) {
        int listSize = 0;
        // Null or empty lists leave the menu unchanged.
        if (arrayList == null || arrayList.size() <= 0)
            return;
        mMenuInfoArrayList = arrayList;

        listSize = mMenuInfoArrayList.size();

        // Sets both the slot count and the sweep, so it must run before buildMenu.
        SWEEP_ANGLE = getSweepAngle(listSize);

        float startDef = SWEEP_ANGLE / 2;
        // With four or more items, every sector is shifted back by half a sweep.
        if (listSize >= 4) {
            buildMenu(arrayList, startDef);
        } else {
            buildMenu(arrayList, 0);
        }
    }

    /**
     * Five or more items use 8 slots of 45 degrees, and fewer use 6 slots of 60 degrees.
     */
    private int getSweepAngle(int listSize) {
        if (listSize >= 5) {
            MENU_ITEM_MAX_SIZE = 8;
        } else {
            MENU_ITEM_MAX_SIZE = 6;
        }
        return 360 / MENU_ITEM_MAX_SIZE;
    }

    /**
     * The first child is always an empty sector placed one sweep before OFFSET, then one sector
     * per item, then empty sectors until MENU_ITEM_MAX_SIZE children exist. Example with 4 items
     * (sweep 60, startDef 30, OFFSET 270): the empty sector starts at 180, the items at 240, 300,
     * 360 and 420, and one more empty sector at 480. Angles are not wrapped, which matches
     * whichSector adding 360 in position 1. Children already in the container count toward
     * blankSize.
     */
    private void buildMenu(List<MenuFunctionInfo> arrayList, float startDef) {
        float startAngle = OFFSET - SWEEP_ANGLE;
        View view = this.buildMenuItemView(startAngle - startDef, SWEEP_ANGLE, null);
        mMenuItemContainer.addView(view);
        startAngle = startAngle + SWEEP_ANGLE;
        MenuFunctionInfo item;
        for (int i = 0; i < arrayList.size(); i++) {
            item = arrayList.get(i);
            view = this.buildMenuItemView(startAngle - startDef, SWEEP_ANGLE, item);
            mMenuItemContainer.addView(view);
            startAngle = startAngle + SWEEP_ANGLE;
        }
        int blankSize = MENU_ITEM_MAX_SIZE - mMenuItemContainer.getChildCount();
        for (int i = 0; i < blankSize; i++) {
            view = this.buildMenuItemView(startAngle - startDef, SWEEP_ANGLE, null);
            mMenuItemContainer.addView(view);
            startAngle = startAngle + SWEEP_ANGLE;
        }

        requestLayout();
    }

    /**
     * Each sector gets its own copy of the current centre and angles. updateMenuItemView must push
     * new values to it when the centre moves.
     */
    private View buildMenuItemView(float startAngle, float sweepAngle, MenuFunctionInfo item) {
        LogHelper.i(TAG, "buildMenuItem name=" + (item == null ? "null" : item.getFUNCTION_NAME())
                + " startAngle=" + startAngle + " sweepAngle=" + sweepAngle);
        MenuItemView menuItemView =
                new MenuItemView(this.getContext(), mRadius, mCenterX, mCenterY, startAngle,
                        sweepAngle, item);
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuItemView.setLayoutParams(layoutParams);
        return menuItemView;
    }

    public int getMenuItemCount() {
        if (mMenuInfoArrayList != null && mMenuInfoArrayList.size() > 0) {
            return mMenuInfoArrayList.size();
        } else {
            return 0;
        }
    }

    public void show() {
        this.showMenu();
    }

    public void hide() {
        this.hideMenu();
    }

    public void setRedPointState(MenuFunctionInfo menuInfo) {
        if (menuInfo == null)
            return;
        // Finds the sector by the item's function name, then finds its badge by the RED_POINT tag;
        // "1" shows the badge and any other value hides it.
        View menuView = mMenuItemContainer.findViewWithTag(menuInfo.getFUNCTION_NAME());
        if (menuView != null && menuView instanceof ViewGroup) {
            ViewGroup menuItemContainer = (ViewGroup) menuView;
            View redPointView = menuItemContainer.findViewWithTag(RED_POINT);
            if ("1".equals(menuInfo.getHAS_RED_POINT())) {
                redPointView.setVisibility(VISIBLE);
            } else {
                redPointView.setVisibility(INVISIBLE);
            }

        }
    }

    /**
     * The order matters. The centre is computed first, OFFSET is derived from the current
     * SWEEP_ANGLE, the sectors are re-aimed using both, and mPosition is stored last for touch
     * handling.
     */
    public void updatePosition(int position) {
        initCenterPosition(position);
        updateOffetAngle(position);
        updateMenuItemView(position);

        if (mCloseViewBG != null) {
            mCloseViewBG.updatePisition(mCenterX, mCenterY);
        }

        mPosition = position;
        requestLayout();
    }

    /**
     * Position 1 starts the ring at 270 degrees. Any other position starts it at the current sweep
     * angle, whatever the item count.
     */
    private void updateOffetAngle(int position) {
        if (position == 1) {
            OFFSET = 270f;
        } else {

            int menuSize = getMenuItemCount();
            if (menuSize >= 4) {
                OFFSET = SWEEP_ANGLE;
            } else {
                OFFSET = SWEEP_ANGLE;
            }
        }
    }

    /**
     * Every container child must be a MenuItemView, which holds because only buildMenuItemView
     * adds to it.
     */
    private void updateMenuItemView(int position) {
        int count = mMenuItemContainer.getChildCount();
        LogHelper.i(TAG, "updateMenuItemView count=" + count);
        int listSize = 0;
        listSize = mMenuInfoArrayList == null ? 0 : mMenuInfoArrayList.size();
        SWEEP_ANGLE = getSweepAngle(listSize);
        LogHelper.i(TAG, "updateMenuItemView SWEEP_ANGLE=" + SWEEP_ANGLE);
        float startAngle = OFFSET - SWEEP_ANGLE;
        LogHelper.i(TAG, "updateMenuItemView startAngle=" + startAngle);
        boolean isHalf = false;
        boolean isReverse = false;
        for (int i = 0; i < count; i++) {
            MenuItemView menuItemView = null;
            // Position 1 walks the children in order and shifts them back half a sweep when there
            // are four or more items. Other positions walk them in reverse, to mirror the ring,
            // and shift them when the count is not exactly 4. Only one flag is ever set in a given
            // call.
            if (position == 1) {
                isHalf = getMenuItemCount() >= 4 ? true : false;
                menuItemView = (MenuItemView) mMenuItemContainer.getChildAt(i);
            } else {
                isReverse = getMenuItemCount() != 4 ? true : false;
                menuItemView = (MenuItemView) mMenuItemContainer.getChildAt(count - 1 - i);
            }

            if (!isHalf && !isReverse) {
                menuItemView.updatePosition(mCenterX, mCenterY, startAngle, SWEEP_ANGLE);
            } else {
                menuItemView.updatePosition(mCenterX, mCenterY, startAngle - SWEEP_ANGLE / 2,
                        SWEEP_ANGLE);
            }
            startAngle += SWEEP_ANGLE;
        }
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Only the close image is registered with this listener. It reports the tag "CLOSE" with
        // no item info.
        if (mListener != null && v.equals(mCloseView)) {
            mListener.onMenuItemClick(mCloseView.getTag().toString(), null);
        }

    }

    private void showMenu() {
        if (mMenuStateChangeListener != null) {
            mMenuStateChangeListener.onMenushow();
        }
        this.setVisibility(View.VISIBLE);
        mCloseView.setVisibility(View.VISIBLE);
        mCloseViewBG.setVisibility(View.VISIBLE);
        mMenuItemContainer.setVisibility(View.VISIBLE);

        // Each sector fades in over 150 ms, starting 50 ms after the one before. With 8 sectors
        // the last starts at 350 ms and finishes at 500 ms.
        int offset = 0;
        int k = 0;
        int count = mMenuItemContainer.getChildCount();
        for (k = 0; k < count; k++) {
            View tmp = mMenuItemContainer.getChildAt(k);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(150);
            alphaAnimation.setStartOffset(offset);
            tmp.startAnimation(alphaAnimation);

            offset += 50;
        }
    }

    private void hideMenu() {

        int offset = 0;
        int k = 0;
        int count = mMenuItemContainer.getChildCount();
        // Runs in reverse, so child 0 gets the largest start offset and finishes last. Its
        // listener (k == 1) then hides every view and reports onMenuHide. With an empty container
        // no animation runs, the views stay visible and onMenuHide is not called.
        for (k = count; k > 0; k--) {
            View tmp = mMenuItemContainer.getChildAt(k - 1);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(150);
            alphaAnimation.setStartOffset(offset);

            if (k == 1) {
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        CircleMenu.this.setVisibility(View.GONE);
                        mMenuItemContainer.setVisibility(View.GONE);
                        mCloseView.setVisibility(View.GONE);
                        mCloseViewBG.setVisibility(View.GONE);

                        if (mMenuStateChangeListener != null) {
                            mMenuStateChangeListener.onMenuHide();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            tmp.startAnimation(alphaAnimation);
            offset += 50;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every action keeps touches from passing to views behind the menu. On
        // ACTION_UP the point is converted to coordinates relative to the centre.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float tx = event.getX() - mCenterX;
                float ty = event.getY() - mCenterY;
                MenuFunctionInfo select = whichSector(tx, ty);
                // Empty sectors carry no item, so taps on them are ignored.
                if (select != null && mListener != null) {
                    mListener.onMenuItemClick(select.getFUNCTION_NAME(), select);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private MenuFunctionInfo whichSector(double x, double y) {

        // Angle in whole degrees from atan2, in the range -180 to 180. The y axis points down, so
        // angles grow clockwise.
        float arg = Math.round((Math.atan2(y, x) / Math.PI) * 180);

        // Position 1 always adds 360, which gives 180 to 540 and matches the unwrapped sector
        // starts built from OFFSET 270. For example, a tap straight above the centre gives -90 +
        // 360 = 270, which falls in the 240 to 300 sector. Other positions wrap only negative
        // angles, to give 0 to 360.
        if (mPosition == 1) {
            arg += 360;
        } else {
            if (arg < 0) {
                arg += 360;
            }
        }
        LogHelper.i(TAG, "whichSector arg=" + arg);
        MenuFunctionInfo select = this.selectArea(arg);
        return select;
    }

    /**
     * Returns the first sector whose half-open range [start, start + sweep) holds the angle, or
     * null if none does.
     */
    private MenuFunctionInfo selectArea(float arg) {
        int count = mMenuItemContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            MenuItemView child = (MenuItemView) mMenuItemContainer.getChildAt(i);
            float start = child.getStartAngle();
            float end = start + child.getSweepAngle();
            if (arg >= start && arg < end) {
                return child.getMenuFunctionInfo();
            }
        }

        return null;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // A null listener is ignored, so once set, the item listener can only be replaced and
        // never cleared.
        if (listener != null) {
            this.mListener = listener;
        }
    }

    public void setMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.mMenuStateChangeListener = listener;
    }

}

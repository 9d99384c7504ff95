/*
 * Shows a draggable floating logo over an activity, with a circular menu and a drop bar for hiding
 * it, all placed as siblings in one full-screen FrameLayout container attached to the decor view.
 * Touch events on this view drive the flow. A down cancels the pending cling timer, and a move
 * beyond 20 px drags the logo by its layout margins while the bar is shown. On release the logo is
 * either hidden, if dropped in the bar's zone, or snapped to the nearer side edge, and the menu is
 * toggled when the finger barely moved. A static Handler runs clingBoundaryRunnable after 5 or 10
 * seconds to close the menu and switch the logo to its edge-hugging look. The position lives in
 * mFloatViewParams, mPosition records the side, and the screen size is re-read on configuration
 * and size changes.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisplayUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuStateChangeListener;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.OnViewSizeChangedListener;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeWatcher;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;

public class FloatView extends FrameLayout implements OnMenuItemClickListener, OnMenuStateChangeListener, OnViewSizeChangedListener {

    public static final String TAG = FloatView.class.getSimpleName();
    /**
     * Delay before the logo clings to the edge while no menu is open; timerAgain uses LONG_TIME
     * instead while the menu is open.
     */
    private static final int TIME = 5000; // ms
    private static final int LONG_TIME = 10000; // ms
    /**
     * Pixel threshold, in view-local coordinates from the down point, that a move must exceed on
     * either axis before it counts as a drag.
     */
    private static final int MOVE_DISTANCE = 20;
    /**
     * A release displaced by UP_DISTANCE or more on either axis from the down point ends a drag
     * instead of counting as a tap.
     */
    private static final int UP_DISTANCE = 10;
    /**
     * Static, so it is shared by every instance; it binds to the Looper of the thread that first
     * initializes this class.
     */
    private static Handler handler = new Handler();
    /**
     * Static and shared by all instances; the two-argument constructor overwrites it with 110 dp
     * in pixels before initMenu reads it.
     */
    public static float RADIUS = 100; // menu的半径


    /**
     * Touch point relative to this view at ACTION_DOWN; updateViewPosition subtracts it from raw
     * coordinates so the logo keeps the same offset under the finger.
     */
    private float mTouchStartX = -1;
    private float mTouchStartY;
    /**
     * Raw screen coordinates of the current touch, with the status bar height subtracted from Y.
     */
    private float mNowX;
    private float mNowY;
    /**
     * Original and shifted top margin of the last moveLogo call, or -1 when none is pending; show
     * animates back from end to start once and resets both, and a drag discards them.
     */
    private int mMoveStartY = -1;
    private int mMoveEndY = -1;
    /**
     * Content area size, swapped when needed so width is the longer side in landscape and the
     * shorter side in portrait; used to clamp drags and to choose a side.
     */
    private int mScreenWidth;
    private int mScreenHeigh;

    /**
     * Margins of this view inside mRootView are the logo's position: leftMargin is x and topMargin
     * is y.
     */
    private FrameLayout.LayoutParams mFloatViewParams;
    private LayoutParams mMenuParams;
    private FunctionInfo mFunctionInfo;
    private Activity mActivity;
    private FloatLogo mFloatLogo; //悬浮球
    private CircleMenu mMenuView; // 圆形菜单
    private FloatViewPresenter mPresenter;

    /**
     * Shared overlay container in the decor view; this view, the menu and the hidden bar are its
     * children.
     */
    private FrameLayout mRootView;
    private ViewGroup mActivityContentView;
    private ViewSizeWatcher mWatcher;
    private HiddenBar mHiddenBar;
    private boolean mIsMove = false;
    /**
     * True once the cling runnable has switched the logo to its edge look; the next tap only
     * restores the normal logo instead of toggling the menu.
     */
    private boolean mIsCling = false;
    private boolean mIsShowMenu = false;
    /**
     * Changed only through setShowing and destory; onViewSizeChanged returns early while it is
     * false.
     */
    private boolean mIsShowing = false;
    //1：悬浮球贴左边；2：悬浮球贴右边
    private int mPosition = 1;

    /**
     * Builds no children and sets no fields, so methods that use the logo, menu or params need the
     * two-argument constructor.
     */
    public FloatView(Activity activity) {
        super(activity);
    }

    /**
     * Order matters: RADIUS must be set before initMenu builds the menu. The view starts GONE
     * until show is called.
     */
    public FloatView(Activity activity, FunctionInfo functionInfo) {
        super(activity);
        LogHelper.e(TAG, "FloatView functionInfo=" + StringUtils.toJsonString(functionInfo));
        this.mActivity = activity;
        this.mFunctionInfo = functionInfo;

        // Converts 110 dp to pixels for the current density, e.g. 330 px at density 3.0.
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());

        mPresenter = new FloatViewPresenter();
        initView();
        getSreenSize();
        addAllViews();
    }

    private void initView() {
        setVisibility(View.GONE);
    }

    /**
     * Reads the content view's size and swaps the two values when the orientation reported by
     * DisplayUtils disagrees with their order. E.g. in landscape with a 1080x1920 content view,
     * width becomes 1920 and height 1080.
     */
    private void getSreenSize() {
        try {
            mActivityContentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            int contentViewWidth = mActivityContentView.getWidth();
            int contentViewHeight = mActivityContentView.getHeight();

            boolean isPortrait = DisplayUtils.isPortrait(mActivity);
            if (!isPortrait && contentViewWidth < contentViewHeight) {
                mScreenWidth = contentViewHeight;
                mScreenHeigh = contentViewWidth;
            } else if (isPortrait && contentViewWidth > contentViewHeight) {
                mScreenWidth = contentViewHeight;
                mScreenHeigh = contentViewWidth;
            } else {
                mScreenWidth = contentViewWidth;
                mScreenHeigh = contentViewHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getSreenSize error:" + e.getMessage());
            int[] size = DisplayUtils.getScreenSize((Context) mActivity);
            mScreenWidth = size[0];
            mScreenHeigh = size[1];
        }
    }

    // FloatView及其菜单、隐藏栏都添加到decorView中的浮层容器里
    private void addAllViews() {
        // Casts the decor view to FrameLayout. The hidden bar is added before this view, so it
        // draws beneath the logo.
        mRootView = getFLoatViewContentView((FrameLayout) mActivity.getWindow().getDecorView());
        initHiddenBar();

        mFloatViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 将FloatView加入浮层容器中
        mRootView.addView(this, mFloatViewParams);
        initLogo();
        initMenu();
        initMenuData();
    }

    /**
     * Looks the container up by a resource id, so every FloatView on the same decor view reuses
     * one container. When it is missing, a new one is created that fills the decor view, inset
     * below a visible status bar and above a shown navigation bar.
     */
    private FrameLayout getFLoatViewContentView(FrameLayout decorView) {
        FrameLayout contentView = (FrameLayout) decorView.findViewById(ResourceUtils.getResourceId(mActivity, "a1_floatview_contentview_id"));
        if (null == contentView) {
            contentView = new FrameLayout(mActivity);
            contentView.setId(ResourceUtils.getResourceId(mActivity, "a1_floatview_contentview_id"));
            LayoutParams mContentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (DisplayUtils.isStatusBarVisible(mActivity)) {
                mContentParams.topMargin = DisplayUtils.getStatusBarHeight(mActivity);
            }
            if (DisplayUtils.hasNavigationBar(mActivity) && DisplayUtils.isNavigationBarShown(mActivity)) {
                mContentParams.bottomMargin = DisplayUtils.getNavigationBarHeight(mActivity);
            }
            contentView.setLayoutParams(mContentParams);
            decorView.addView(contentView);
        }

        return contentView;
    }

    /**
     * The bar starts hidden; its measured size defines the drop zone that isHideLogo and showBar
     * test.
     */
    private void initHiddenBar() {
        mHiddenBar = new HiddenBar(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mHiddenBar, params);
        mHiddenBar.setVisibility(GONE);
    }

    /**
     * Drop-zone test: leftMargin must lie within half the hidden area width of the screen centre,
     * and topMargin between 0 and the bar's height. E.g. with width 1080 and area width 200,
     * leftMargin 440 to 640 qualifies. On a hit the logo is hidden and the manager is told to keep
     * it closed until the next open.
     */
    private boolean isHideLogo() {
        if (mFloatViewParams.leftMargin >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2 &&
                mFloatViewParams.leftMargin <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2 &&
                mFloatViewParams.topMargin >= 0 && mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight()) {
            hide();
            FloatViewManager.getInstance().setCloseUntilNextOpen(true);
            return true;
        }

        return false;
    }

    /**
     * Shown during a drag; its background is highlighted only while the logo is inside the same
     * zone isHideLogo tests, previewing a drop.
     */
    private void showBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(VISIBLE);
            if (mFloatViewParams.leftMargin >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2 &&
                    mFloatViewParams.leftMargin <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2 &&
                    mFloatViewParams.topMargin >= 0 && mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight()) {
                mHiddenBar.showBackground();
            } else {
                mHiddenBar.hideBackground();
            }
        }
    }

    private void hideBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(GONE);
        }
    }

    /**
     * The logo size of 50 is a dp value (other methods convert it with dip2px). Separate images
     * cover the left and right edge looks and the red point; the icon URL comes from the function
     * info.
     */
    private void initLogo() {
        mFloatLogo = new FloatLogo.Builder().setLogoResName("a1_sdk_floatview_logo")
                .setLogoParams(50)
                .setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left")
                .setHideRightLogoResName("a1_sdk_floatview_logo_hide_right")
                .setRedPointPicResName("a1_sdk_floatview_redpoint")
                .setRedPointMargin(5)
                .setRedPointParams(7)
                .setLogoImgUrl(mFunctionInfo.getSdk_icon())
                .build(mActivity);
        // The logo is the only child this class adds, so this view's size and margins are the
        // logo's.
        addView(mFloatLogo);
    }

    /**
     * The menu is a sibling in mRootView rather than a child, so it is positioned independently of
     * the logo. It is measured once with UNSPECIFIED specs, so updateMenuPosition and isOpenMenu
     * can read its measured size before layout.
     */
    private void initMenu() {
        mMenuView = new CircleMenu(mActivity, RADIUS);
        initMenuData();
        mMenuView.setOnMenuItemClickListener(this);
        mMenuView.setMenuStateChangeListener(this);
        mMenuView.setVisibility(View.GONE);
        mMenuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(mMenuView, mMenuParams);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMenuView.measure(w, h);
    }

    private void initMenuData() {
        // Adds the function list only while the menu has no items; initMenuData is called twice
        // during construction and this keeps the list from being added twice.
        if (mMenuView != null && mMenuView.getMenuItemCount() == 0) {
            mMenuView.addMenuItem(mFunctionInfo.getFunction_lists());
        }
    }

    /**
     * Always consumes the event. Local getX/getY measure displacement from the down point to tell
     * taps from drags, while raw coordinates position the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mNowX = event.getRawX();
        mNowY = event.getRawY() - DisplayUtils.getStatusBarHeight(mActivity);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeRunnable(); //移除消失的任务
                //开始触摸至抬起的区间是否有发生移动的位移
                mIsMove = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The side is decided and the drop zone is tested at the unsnapped drop position;
                // only when the logo was not dropped there is it snapped to an edge.
                judgeLogoPosition(); //判断悬浮球所在的位置
                if (!isHideLogo()) {
                    suspendMoveEnd();//悬浮球的移动结束时状态
                    hideBar();
                    mIsMove = false;
                    // Released 10 px or more from the down point on either axis, so no toggle:
                    // e.g. down at local y 20 and up at y 32 gives -12.
                    if (mTouchStartY - event.getY() >= UP_DISTANCE || mTouchStartY - event.getY() <= -UP_DISTANCE
                            || mTouchStartX - event.getX() >= UP_DISTANCE || mTouchStartX - event.getX() <= -UP_DISTANCE) {
                        mTouchStartY = 0;
                        mTouchStartX = 0;
                        break;
                    }
                    changeMenuState(); //点击：切换菜单状态
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = mTouchStartY - event.getY();
                float deltaX = mTouchStartX - event.getX();
                // Only displacements beyond 20 px start a drag. A movement between 10 and 20 px
                // neither drags the logo nor counts as a tap on release.
                if (deltaY > MOVE_DISTANCE || deltaY < -MOVE_DISTANCE || deltaX > MOVE_DISTANCE || deltaX < -MOVE_DISTANCE) {
                    mMoveStartY = -1;
                    mMoveEndY = -1;
                    showBar();
                    mFloatLogo.setState(1);
                    mIsMove = true;
                    if (mIsShowMenu) {
                        mIsShowMenu = false;
                        // The menu is hidden by setting its visibility, not through hide().
                        mMenuView.setVisibility(View.GONE);
                    }
                    updateViewPosition();//跟随手指移动位置
                }
                break;
        }
        return true;
    }

    /**
     * The first tap after the logo clings only restores its normal look. Otherwise the menu
     * toggles, but only if isOpenMenu finds vertical room. If it does not, isOpenMenu animates the
     * logo to fit, and moveLogo calls back here on the final frame to open the menu. Each open and
     * close is reported to the presenter.
     */
    public void changeMenuState() {
        if (mIsCling) {
            mIsCling = false;
            mFloatLogo.setState(1);
        } else {
            if (isOpenMenu()) {
                if (mIsShowMenu) {
                    mIsShowMenu = false;
                    mMenuView.hide();
                    mPresenter.statisticClick(mActivity, "1", "隐藏浮层", "hide_window");
                } else {
                    mIsShowMenu = true;
                    updateMenuPosition(); // "把菜单放在合适的位置show"
                    mMenuView.show();
                    mPresenter.statisticClick(mActivity, "1", "打开浮层", "open_window");
                }
            }
        }
    }

    /**
     * Keeps the down offset under the finger: raw (500, 800) with offset (30, 40) and a 60 px
     * status bar gives margins (470, 700), which are then clamped.
     */
    private void updateViewPosition() {
        mFloatViewParams.leftMargin = (int) (mNowX - mTouchStartX);
        mFloatViewParams.topMargin = (int) (mNowY - mTouchStartY);
        viewMoveRestrict();
        setLayoutParams(mFloatViewParams); //动态改变父容器中的view的位置
    }

    /**
     * Description: 限制浮标移动的范围，left,right,top,bottom
     */
    private void viewMoveRestrict() {
        int width = mScreenWidth;
        int logoSize = DisplayUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoParams());//logoSize=dp2px(logoSize)
        if (mFloatViewParams.leftMargin > width - logoSize) {
            mFloatViewParams.leftMargin = width - logoSize;
        } else if (mFloatViewParams.leftMargin <= 0) {
            mFloatViewParams.leftMargin = 0;
        }

        if (mFloatViewParams.topMargin >= mScreenHeigh - logoSize) {
            mFloatViewParams.topMargin = mScreenHeigh - logoSize;
        } else if (mFloatViewParams.topMargin <= 0) {
            mFloatViewParams.topMargin = 0;
        }
    }

    /**
     * Description: 设置菜单位置参数
     */
    private void updateMenuPosition() {
        int logoSize = DisplayUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoParams());
        if (mPosition == 1) {
            mMenuView.updatePosition(mPosition);
            mMenuParams.topMargin = mFloatViewParams.topMargin + logoSize / 2 - mMenuView.getMeasuredHeight() / 2;
            mMenuParams.leftMargin = 0;
            mMenuView.setLayoutParams(mMenuParams);
        } else {
            mMenuView.updatePosition(mPosition);
            mMenuParams.topMargin = mFloatViewParams.topMargin + logoSize / 2
                    - mMenuView.getMeasuredHeight() / 2;
            mMenuParams.leftMargin = mScreenWidth - mMenuView.getMeasuredWidth();
            mMenuView.setLayoutParams(mMenuParams);
        }
    }

    /**
     * @return boolean true:open menu
     * false:cant open menu
     * Description: 判断是否可以打开菜单
     */
    private boolean isOpenMenu() {
        boolean isOpen = false;
        int maxY = mScreenHeigh;
        int logoSize = DisplayUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoParams());
        if (mFloatViewParams.topMargin < mMenuView.getMeasuredHeight() / 2 - logoSize / 2) {
            moveLogo(mFloatViewParams.topMargin, mMenuView.getMeasuredHeight() / 2 - logoSize / 2, true);
        } else if (mFloatViewParams.topMargin > maxY - mMenuView.getMeasuredHeight() / 2 - logoSize / 2) {
            moveLogo(mFloatViewParams.topMargin, mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - logoSize / 2, true);
        } else {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * Description: 悬浮球的移动结束时状态
     */
    public void suspendMoveEnd() {
        if ((mScreenWidth / 2) > mFloatViewParams.leftMargin) {
            mFloatViewParams.leftMargin = 0;
            mIsCling = false;
            mPosition = 1;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        } else {
            int logoSize = DisplayUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoParams());
            mFloatViewParams.leftMargin = mScreenWidth - logoSize;
        }
        setLayoutParams(mFloatViewParams);
        timerAgain();
    }

    /**
     * Replaces any pending cling with a new one: 10 s while the menu is open, 5 s otherwise.
     */
    private void timerAgain() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(clingBoundaryRunnable);
        if (mIsShowMenu) {
            handler.postDelayed(clingBoundaryRunnable, LONG_TIME);
        } else {
            handler.postDelayed(clingBoundaryRunnable, TIME);
        }
    }

    /**
     * Description: 悬浮球靠边后状态
     */
    private void suspendClingBoundary() {
        show();
        if (mFloatLogo != null) {
            if (mPosition == 1) {
                mFloatLogo.setState(2);
            } else if (mPosition == 2) {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(mPosition);
        }
        setLayoutParams(mFloatViewParams);
        mIsCling = true;
    }


    /**
     * Description: 收起菜单并让悬浮球靠边
     */
    protected Runnable clingBoundaryRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsShowMenu) {
                mIsShowMenu = false;
                mMenuView.setVisibility(GONE);
            }
            suspendClingBoundary();
        }
    };

    public void removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    /**
     * Description: 判断悬浮球所在的位置；为后面自适应屏幕作出判断
     */
    private void judgeLogoPosition() {
        if ((mScreenWidth / 2) > mFloatViewParams.leftMargin) {
            mPosition = 1;
        } else {
            mPosition = 2;
        }
    }

    /**
     * Description: 自适应屏幕
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.d(TAG, "onConfigurationChanged");
        if (FloatViewManager.getInstance().isCloseUntilNextOpen() || mFloatLogo == null) {
            return;
        }

        show();
        // Cancels the cling that show() just posted; a fresh one is posted after repositioning.
        removeRunnable();
        getSreenSize();

        int logoSize = DisplayUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoParams());
        int oldWidth = mFloatViewParams.leftMargin;
        int oldHeight = mFloatViewParams.topMargin;
        int newWidth = oldWidth;
        int newHeight = oldHeight;

        if (newHeight > mScreenHeigh) {
            newHeight = mScreenHeigh - logoSize;
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoSize;
                    mFloatViewParams.topMargin = newHeight;
                } else {
                    mFloatViewParams.leftMargin = newWidth;
                    mFloatViewParams.topMargin = newHeight;
                }
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoSize;
                    mFloatViewParams.topMargin = newHeight;
                } else {
                    mFloatViewParams.leftMargin = newWidth;
                    mFloatViewParams.topMargin = newHeight;
                }
                break;
            default:
                break;
        }
        setLayoutParams(mFloatViewParams);
        handler.postDelayed(clingBoundaryRunnable, TIME);
    }

    /**
     * Shows the logo in its normal look and hides the menu. It refreshes the red point, starts the
     * 5 s cling timer and starts watching the content size. If moveLogo shifted the logo to fit
     * the menu, it animates back to the original top and clears the record.
     */
    public void show() {

        LogHelper.e(TAG, "----------------show-----------------");
        removeRunnable();
        if (mMenuView != null) {
            mMenuView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
        if (mFloatLogo != null) {
            setLogoRedPointState();
            mFloatLogo.setState(1);
            mIsCling = false;
            mFloatLogo.show();
        }
        handler.postDelayed(clingBoundaryRunnable, TIME);
        initWatcher();

        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    /**
     * The red point is shown only when the presenter reports one for this function info.
     */
    private void setLogoRedPointState() {
        if (mPresenter != null && mPresenter.getLogoRedPointState(mFunctionInfo)) {
            mFloatLogo.setRedPointState(true);
        } else {
            mFloatLogo.setRedPointState(false);
        }
    }

    /**
     * Cancels the cling, hides the logo, menu and bar, and stops the size watcher; mIsShowing is
     * left unchanged.
     */
    public void hide() {
        LogHelper.e(TAG, "----------------hide-----------------");
        hideBar();
        removeRunnable();
        mIsShowMenu = false;
        mIsMove = false;
        setVisibility(GONE);
        if (mFloatLogo != null) {
            mFloatLogo.hide();
        }
        if (mMenuView != null) {
            mMenuView.setVisibility(GONE);
        }
        disposeWatcher();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setShowing(boolean isShowing) {
        this.mIsShowing = isShowing;
    }

    /**
     * The null check keeps at most one watcher; none is created if the content view was not found.
     */
    private void initWatcher() {
        if (mWatcher == null && mActivityContentView != null) {
            mWatcher = new ViewSizeWatcher(mActivityContentView);
            mWatcher.setOnViewSizeChangedListener(this);
            mWatcher.setup();
        }
    }

    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            mWatcher = null;
        }
    }

    /**
     * Stores only the new width; the height keeps its last value. While showing, the menu is
     * aligned to the logo's top on its side, then the logo is snapped against the new width.
     */
    @Override
    public void onViewSizeChanged(View v, int w, int h) {
        LogHelper.d(TAG, "onViewSizeChanged width=" + w + ",height=" + h);
        mScreenWidth = w;
        if (!mIsShowing) {
            return;
        }
        if (mIsShowing) {
            if (mPosition == 1) {
                mMenuParams.topMargin = mFloatViewParams.topMargin;
                mMenuParams.leftMargin = 0;
            } else if (mPosition == 2) {
                mMenuParams.topMargin = mFloatViewParams.topMargin;
                mMenuParams.leftMargin = mScreenWidth - mMenuView.getWidth();
            }
            mMenuView.setLayoutParams(mMenuParams);
        }

        suspendMoveEnd();
    }

    @Override
    public void onMenuItemClick(String viewName, MenuFunctionInfo menuItem) {
        if ("CLOSE".equals(viewName)) {
            changeMenuState();
        } else if (mPresenter != null && mPresenter.onClick(mActivity, mFunctionInfo, menuItem)) {
            mMenuView.setRedPointState(menuItem);
        }
    }

    @Override
    public void onMenushow() {
        hideBar();
        removeRunnable();
        mIsShowMenu = true;
        mIsMove = false;
        setVisibility(GONE);
    }

    @Override
    public void onMenuHide() {
        show();
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    /**
     * Animates topMargin from start to end over 800 ms and records both values so show can undo
     * the shift. Frames are skipped once destory has released the logo or menu.
     */
    public void moveLogo(final int start, final int end, final boolean showMenu) {
        mMoveStartY = start;
        mMoveEndY = end;
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mFloatLogo == null || mMenuView == null) {
                    return;
                }
                int Top = (Integer) animation.getAnimatedValue();
                mFloatViewParams.topMargin = Top;
                setLayoutParams(mFloatViewParams);

                // The animator reaches end on its final frame, so changeMenuState runs once, after
                // the logo has arrived.
                if (Top == end && showMenu) {
                    changeMenuState();
                }
            }
        });
        animator.setDuration(800);
        animator.setTarget(this);
        animator.start();
    }

    /**
     * Clears animations and flags, releases the logo, menu, bar and function info, and cancels the
     * pending cling.
     */
    public void destory() {
        clearAnimation();
        mFloatLogo.clearAnimation();
        mMenuView.clearAnimation();
        mHiddenBar.clearAnimation();
        mIsMove = false;
        mIsCling = false;
        mIsShowMenu = false;
        mIsShowing = false;
        mFloatLogo = null;
        mMenuView = null;
        mHiddenBar = null;
        mFunctionInfo = null;
        removeRunnable();
    }
}

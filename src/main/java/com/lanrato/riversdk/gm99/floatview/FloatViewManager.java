/*
 * Singleton that shows a floating menu icon over the game activity once the user is logged in.
 * init stores the activity, creates the SDKWindowManager and presenter, reads the show flag from
 * the SDK bundle and reads a function list from Gm99LoginDao. show and onResume either run init or
 * call showFloatView, which checks the visibility rules, asks for window permission if missing,
 * and otherwise builds and shows the FloatView on the UI thread. When no function list exists,
 * getFunctionList fetches one, calls show again on first arrival and pre-downloads icons through
 * DownloadManager. hide and onStop keep the view for reuse; destroy clears state so the next show
 * runs init again.
 */
package com.lanrato.riversdk.gm99.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.IManager;
import com.lanrato.riversdk.core.floatview.SDKWindowManager;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.gm99.floatview.download.DownloadManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 浮标管理类(单例)
 */

public class FloatViewManager extends IManager {

	public static final String TAG = "FloatViewManager";

	private static volatile FloatViewManager instance = null;
	private SDKWindowManager mSdkWindowManager;
	/**
	 * Static, so the activity and presenter are shared across calls; every show, onResume and hide
	 * works on the last activity passed to init.
	 */
	private static Activity mActivity;
	private static FloatViewPresenter mPresenter;
	private FunctionInfo mFunctionInfo;
	/**
	 * Starts as true but is overwritten from the SDK bundle in each init.
	 */
	private AtomicBoolean mIsShowFloatView = new AtomicBoolean(true); // 是否显示浮标
	/**
	 * Only changed through setCloseUntilNextOpen; while true, isShow returns false.
	 */
	private AtomicBoolean mCloseUntilNextOpen = new AtomicBoolean(false); // 在下次开启游戏之前是否关闭浮标
	private AtomicBoolean mIsInit = new AtomicBoolean(false);
	/**
	 * Plain flag that stops a second permission dialog while one is open; cleared by either dialog
	 * button.
	 */
	private boolean isApplying = false;
	private FloatView mFloatView;

	private FloatViewManager() {

	}
	/**
	 * 获取 FloatViewManager 对象
	 * @return
	 */
	public static FloatViewManager getInstance() {
		// double check synchronized
		if(instance == null) {
			synchronized(FloatViewManager.class) {
				if(instance == null) {
					instance = new FloatViewManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化浮标
	 * @param activity activity
	 */
	@Override
	public void init(Activity activity) {
		LogHelper.i(TAG, "init");
		mActivity = activity;
		mSdkWindowManager = new SDKWindowManager(mActivity);

		if(mPresenter == null) {
			mPresenter = new FloatViewPresenter();
		}

		// Missing key defaults to true, so the icon shows unless the bundle turns it off.
		boolean isShow = SdkState.getInstance().getSdkBundle().getBoolData("RiverSDK.ShowFloatView", true);
		if(mIsShowFloatView != null)
			mIsShowFloatView.set(isShow);

		// May be null, in which case show falls back to getFunctionList.
		mFunctionInfo = Gm99LoginDao.getInstance().getFloatViewFunInfo(mActivity);
		if (mIsInit != null)
			mIsInit.set(true);
	}

	@Override
	public void show() {
		LogHelper.i(TAG, "show");
		if(UserInfo.getInstance().isLoggedIn()) {
			// The first call after start or destroy only initialises and displays nothing; display
			// waits for the fetch callback, a later show or onResume.
			if (!isInit()) {
				mIsInit.set(true);
				init(mActivity);
			} else {
				showFloatView(mActivity, true);
			}
			// Runs after either branch, so a missing list is fetched even on the initialising
			// call.
			if (mFunctionInfo == null) getFunctionList(mActivity); // 无菜单列表时拉取，首次结果到达后显示
		}
	}

	/**
	 * 显示浮标
	 * @param activity activity
	 */
	private void showFloatView(Activity activity, boolean isLoginSuccess) {
		boolean isShow = isShow();
		LogHelper.w(TAG, "showFloatView isShow = " + isShow);
		if(isShow && ActivityUtils.isActivityAlive(activity)) {
			final boolean hasPermission = mSdkWindowManager.hasPermission(activity.getApplicationContext());
			if(!hasPermission) {
				// Only show passes true, so onResume never opens the permission dialog and simply
				// skips display without permission.
				if(isLoginSuccess && !isApplying) {
					applyPermission(activity);
				}
			} else {
				// The view is built and attached on the UI thread, because show may be called from
				// a network callback thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reuses an existing view; isShow already required a non-null function
						// list, so a first call builds one.
						createFloatView(activity);
						mFloatView.show();
						mFloatView.setShowing(true); // 设置浮标显示状态
					}
				});
			}
		}
	}

	private void applyPermission(final Activity activity) {
		// Set before the dialog opens so repeated show calls while it is up do not stack dialogs.
		isApplying = true;
		String message = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_floatview_apply_permission"));
		String cancel_text = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_cancel_text"));
		String confirm_text = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_confirm"));
		mSdkWindowManager.showApplyPermissionDialog(activity, message, cancel_text, confirm_text, new DialogCallback() {
			@Override
			public void onConfirm() {
				isApplying = false;
				// Nothing is displayed here; the icon appears on a later show or onResume once
				// permission is granted.
				mSdkWindowManager.doApplyPermission(activity.getApplicationContext());
			}

			@Override
			public void onCancel() {
				isApplying = false;
			}
		});
	}

	/**
	 * 创建浮标
	 * @param activity activity
	 */
	private void createFloatView(Activity activity) {
		// Creates at most one FloatView until destroy clears it; an existing view keeps the
		// function list it was built with.
		if (ActivityUtils.isActivityAlive(activity) && mFloatView == null) {
			if(mFunctionInfo != null) {
				mFloatView = new FloatView(activity, mFunctionInfo);
			}
		}
	}

	/**
	 * 获取菜单列表
	 * @param context context
	 */
	public void getFunctionList(final Context context) {
		if(mPresenter != null) {
			mPresenter.getFunsList(context.getApplicationContext(), new ResultCallback<FunctionInfo>() {
				@Override
				public void onSuccess(int code, FunctionInfo functionInfo) {
					// On first arrival the list is stored before show is called, so show's isShow
					// check now passes and the icon is displayed.
					if (mFunctionInfo == null) {
						mFunctionInfo = functionInfo;
						show();
					}
					mFunctionInfo = functionInfo;
					// isShow false means the download finishing does not call show again.
					download(mActivity, false); // 预下载菜单图标
				}

				@Override
				public void onFailure(int code, String msg) {
					LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + code + " msg = " + msg);
				}

				@Override
				public void onError(int code, String msg) {
					LogHelper.e(TAG, "getFunctionList onError msg = " + msg);
				}
			});
		}
	}

	/**
	 * 是否显示
	 * @return
	 */
	private boolean isShow() {
		// Example: sdk_state "0" hides the icon; a null sdk_state passes, since "0".equals(null)
		// is false; an empty function list also hides it.
		return isShowFloatView() && !isCloseUntilNextOpen() && mFunctionInfo != null && !"0".equals(mFunctionInfo.getSdk_state())
				&& mFunctionInfo.getFunction_lists() != null && mFunctionInfo.getFunction_lists().size() != 0; // 显示 SDK
	}

	@Override
	public void hide() {
		LogHelper.i(TAG, "hide");
		// Does nothing before the first view is created or once the activity is gone.
		if(mFloatView != null && ActivityUtils.isActivityAlive(mActivity)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFloatView.hide(); // 隐藏浮标
					mFloatView.setShowing(false); // 设置浮标隐藏状态
				}
			});
		}
	}

	/**
	 * When isShow is true, show runs after every icon task has reported success or failure.
	 */
	public void download(Activity activity, final boolean isShow) {
		if (mFunctionInfo != null) {
			DownloadManager.getInstance().download(activity.getApplicationContext(), mFunctionInfo, new DownloadManager.FinishCallback() {
				@Override
				public void onFinished() {
					LogHelper.e(TAG, "download onFinished!");
					LogHelper.e(TAG, "download mSuccessFlag=" + DownloadManager.getInstance().isDownloadSuccess());
					if (isShow)
						show();
				}
			});
		}
	}

	public boolean isInit() {
		if (mIsInit == null)
			return false;
		return mIsInit.get();
	}

	/**
	 * ActivityCycle 回调的 onResume()
	 */
	public void onResume() {
		LogHelper.i(TAG, "onResume");
		if(UserInfo.getInstance().isLoggedIn()) {
			if (!isInit()) {
				// Same flow as show, but without fetching a missing function list.
				mIsInit.set(true);
				init(mActivity);
			} else {
				showFloatView(mActivity, false);

			}
		}
	}

	/**
	 * ActivityCycle 回调的 onStop()
	 */
	public void onStop() {
		hide();
	}

	/**
	 * 销毁所有相关资源
	 */
	@Override
	public void destroy() {
		LogHelper.i(TAG, "destroy");
		// Runs on the calling thread, unlike hide, which posts to the UI thread.
		if(mFloatView != null) {
			mFloatView.hide(); // 先隐藏浮标
			mFloatView.setShowing(false); // 设置浮标隐藏状态
			mFloatView.destory(); // 销毁
		}
		mRoleData = null;
		mFloatView = null;
		mFunctionInfo = null;
		// With the presenter null, getFunctionList does nothing until init creates a new one.
		mPresenter = null;
		// The next show or onResume runs init again and reloads the function list.
		mIsInit.set(false);
	}

	/** ----------------------- 对外接口 ----------------------- **/
	public boolean isShowFloatView() {
		if (mIsShowFloatView == null)
			return false;
		return mIsShowFloatView.get();
	}

	/**
	 * Read only at the next showFloatView; an icon already on screen stays until hide.
	 */
	public void setIsShowFloatView(boolean isShowFloatView) {
		if (mIsShowFloatView != null)
			mIsShowFloatView.set(isShowFloatView);
	}

	public boolean isCloseUntilNextOpen() {
		if (mCloseUntilNextOpen == null)
			return false;
		return mCloseUntilNextOpen.get();
	}

	public void setCloseUntilNextOpen(boolean closeUntilNextOpen) {
		if (mCloseUntilNextOpen != null)
			mCloseUntilNextOpen.set(closeUntilNextOpen);
	}


}

/*
 * Receives Application lifecycle calls forwarded by the host app and starts SDK services from
 * them. attachBaseContext has to run before onCreate. It reads SDKConfig values by reflection,
 * applies the SDK locale to the base context, and builds the BaseComponent that onCreate later
 * forwards to. onCreate stores the Application in a static field and registers an activity
 * listener that keeps the current activity and its foreground flag in static fields. It also
 * queues router setup on the task launcher and initializes data monitoring and Firebase. The
 * static getters let other SDK code reach the Application and current Activity without being
 * handed a Context.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.base.BaseComponent;
import com.lanrato.riversdk.core.helper.DeepLinkHandler;
import com.lanrato.riversdk.core.factory.ApplicationProxyFactory;
import com.lanrato.riversdk.core.firebase.manager2.FirebaseManager;
import com.lanrato.riversdk.core.launcher.TaskLauncher;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.task.SDKTask;
import com.lanrato.riversdk.core.util.SdkLocaleUtil;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.router.RiverRouter;
import com.lanrato.riversdk.router.threadpool.ExecutorManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashSet;
import java.util.Set;

/**
 * Application lifecycle events will be redirected to the library project.
 */

public class RiverSDKApplicationProxy {
	public static final String TAG = RiverSDKApplicationProxy.class.getSimpleName();

	/**
	 * Built in attachBaseContext from the PTCODE config value. onCreate checks it for null, so a
	 * null factory result only skips the forwarding step.
	 */
	private BaseComponent mApplicationProxy;
	/**
	 * Set at the start of onCreate, so getApplication returns null to any caller that runs before
	 * that.
	 */
	protected static Application application;

	public static Application getApplication() {
		return application;
	}

	public Context attachBaseContext(Application application, Context base) {
		// An empty LANGUAGE value or "0" skips parsing. Any other value is parsed as an int and
		// stored through setLoginCount: "2" stores 2, while a non-numeric value lands in the catch
		// and is only logged.
		String language = ReflectUtil.reflectGetValue("com.lanrato.riversdk.core.config.SDKConfig", "LANGUAGE");
		if (!TextUtils.isEmpty(language) && !"0".equals(language)) {
			try {
				UserInfo.getInstance().setLoginCount(Integer.parseInt(language));
			} catch (NumberFormatException e) {
				LogHelper.e(TAG, "language=" + language);
				LogHelper.e(TAG, e.toString());
				ThrowableExtension.printStackTrace(e);
			}
		}
		//设置SDK语言
		Context context = SdkLocaleUtil.applySdkLocale(base);
		// The caller gets back the locale-applied context rather than the original base.
		mApplicationProxy = ApplicationProxyFactory.create(ReflectUtil.reflectGetValue("com.lanrato.riversdk.core.config.SDKConfig", "PTCODE"));
		return context;
	}

	public void onCreate(final Application application) {
		// Stored first so the listener and the services started below can already reach the
		// Application through getApplication.
		RiverSDKApplicationProxy.application = application;
		registerActivityListener(application);
		if (mApplicationProxy != null) {
			mApplicationProxy.onCreate(application.getApplicationContext());
		}

		// The router's executor is pointed at the shared TaskExecutor pool before the router is
		// initialized, so router work runs on that pool.
		SDKTask initTask = new SDKTask("RiverRouterInit", 3, false) {
			@Override
			public void execute() {
				ExecutorManager.getInstance().setExecutor(TaskExecutor.getInstance().getExecutorService());
				RiverRouter.getInstance().init(application.getApplicationContext());
			}
		};

		initTask.setThreadPriority(10);
		TaskLauncher.getInstance().newBuilder().addTask(initTask).start();

		RiverDataMonitor.getInstance().init(application.getApplicationContext());
		//初始化 firebase (google-services 资源中的项目配置)
		FirebaseManager.getInstance().init(application.getApplicationContext());

		//上报屏蔽弹窗
		Set<String> igoreSet = new HashSet<>();
		// SDK-owned popups are added by class name, so the monitor leaves them out of its UI-show
		// reports.
		igoreSet.add(SDKProgressDialog.class.getName());
		igoreSet.add(SnackBar.class.getName());
		RiverDataMonitor.getInstance().addIgoreUIShowList(igoreSet);
	}


	public void onTerminate(Application application) {

	}

	public void onConfigurationChanged(Application application, Configuration newConfig) {
		//if sdk config locale changed, set the new locale
		SdkLocaleUtil.applySdkLocale(application.getApplicationContext());
	}

	public void onLowMemory(Application application) {

	}

	public void onTrimMemory(Application application, int level) {

	}

	/**
	 * Written only by the lifecycle listener below. The activity is null before the first activity
	 * is created and after the tracked activity is destroyed.
	 */
	private static Activity mCurrentActivity;
	private static boolean mCurrentActivityInForeground;

	public static Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public static boolean currentActivityInForeground() {
		return mCurrentActivityInForeground;
	}

	private void registerActivityListener(final Application application) {
		// Lifecycle callbacks exist only from API 14. On older devices the activity is never
		// tracked, so getCurrentActivity stays null and the foreground flag stays false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					LogHelper.i(TAG, "onActivityCreated activity=" + activity);
					// Each new activity's launch intent goes through DeepLinkHandler before the
					// activity becomes the current one.
					DeepLinkHandler.handle(activity, activity.getIntent());
					mCurrentActivity = activity;
				}

				@Override
				public void onActivityStarted(Activity activity) {
					LogHelper.i(TAG, "onActivityStarted activity=" + activity);
				}

				@Override
				public void onActivityResumed(Activity activity) {
					LogHelper.i(TAG, "onActivityResumed activity=" + activity);
					mCurrentActivity = activity;
					mCurrentActivityInForeground = true;
				}

				@Override
				public void onActivityPaused(Activity activity) {
					LogHelper.i(TAG, "onActivityPaused activity=" + activity);
					// Pausing an activity that is no longer the tracked one is ignored, so a newer
					// resumed activity keeps the foreground flag true.
					if (activity.equals(mCurrentActivity)) {
                        mCurrentActivityInForeground = false;
                    }
				}

				@Override
				public void onActivityStopped(Activity activity) {
					LogHelper.i(TAG, "onActivityStopped activity=" + activity);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
				}

				@Override
				public void onActivityDestroyed(final Activity activity) {
					LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
					// Only destroying the tracked activity clears the reference. This keeps it
					// from holding a destroyed activity while leaving a newer current activity
					// intact.
					if (activity.equals(mCurrentActivity)) {
						mCurrentActivity = null;
                        mCurrentActivityInForeground = false;
					}
				}
			});
		}
	}
}

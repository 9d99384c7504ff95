/*
 * Wraps the system WindowManager to add, update and remove overlay views, and handles the
 * floating-window permission. The WindowManager comes from the application context, so the object
 * does not keep an Activity. getLayoutParams builds overlay parameters whose window type depends
 * on the Android version; callers pass them with a view to addView or updateLayout, and later call
 * removeView. hasPermission, doApplyPermission and showApplyPermissionDialog delegate to
 * FloatWindowPermissionsUtils and ApplyPermissionDialog.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permissions.floatwindow.FloatWindowPermissionsUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

public class SDKWindowManager {
    public static final String TAG = SDKWindowManager.class.getSimpleName();


    /**
     * Manager used for window startup mechanism
     */
    private WindowManager windowManager;

    public SDKWindowManager(Context context) {
        windowManager = getWindowManager(context.getApplicationContext());
    }

    /**
     * Lazy getter; the constructor calls it while the field is still null, so the lookup runs once
     * per instance.
     */
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * WindowManager.LayoutParams getLayoutParams()
     *
     * @return the window layout params, anchored at the top left
     */
    public WindowManager.LayoutParams getLayoutParams(int width,int height) {
        return  getLayoutParams(width,height,Gravity.TOP|Gravity.LEFT);
    }

    /**
     * Window type by API level: 26 and up gets TYPE_APPLICATION_OVERLAY, exactly 25 gets
     * TYPE_PHONE, 18 to 24 gets TYPE_TOAST, and below 18 gets TYPE_PHONE. Example: API 25 fails
     * the O check, matches N_MR1, and gets TYPE_PHONE.
     */
    public WindowManager.LayoutParams getLayoutParams(int width,int height,int gravity) {
        WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                wmLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                wmLayoutParams.type =  WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmLayoutParams.type =  WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            wmLayoutParams.type =  WindowManager.LayoutParams.TYPE_PHONE;
        }

        wmLayoutParams.format = PixelFormat.RGBA_8888;

        // Not focusable, so key input stays with the app window beneath; the layout flags let the
        // overlay reach to and past the screen edges.
        wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        wmLayoutParams.alpha = 1.0f;

        wmLayoutParams.gravity = gravity;
        wmLayoutParams.width = width;
        wmLayoutParams.height = height;
        // x and y are offsets from the gravity edge, starting at 0.
        wmLayoutParams.x = 0;
        wmLayoutParams.y = 0;
        wmLayoutParams.setTitle(String.valueOf(android.R.attr.type));

        return wmLayoutParams;
    }

    /**
     * Import the content to the startup window
     *
     * @param view
     * @param windowParams
     */
    public void addView(View view, WindowManager.LayoutParams windowParams) {
        try {
            // Null arguments are skipped silently, and errors from the system, such as adding a
            // view that is already attached, are logged rather than thrown.
            if (null != view && null != windowParams && null != windowManager)
                windowManager.addView(view, windowParams);
        }catch (Exception e) {
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    public void updateLayout(View view, WindowManager.LayoutParams windowParams) {
        if (null != view && null != windowParams) {
            // If the update fails, for example because the view is not attached, the view is added
            // and then updated again; exceptions from that retry are not caught.
            try {
                windowManager.updateViewLayout(view, windowParams);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
                windowManager.addView(view, windowParams);
                windowManager.updateViewLayout(view, windowParams);
            }
        }
    }

    /**
     * 判断是否有权限
     */
    public boolean hasPermission(Context context) {
        boolean result = true;
        // Below API 25 the permission is assumed granted, and a failing check counts as not
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                result = FloatWindowPermissionsUtils.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
                result = false;
            }
        }
        return result;
    }
    public void showApplyPermissionDialog(Activity activity, String content, String cancel,String confrim, final DialogCallback listener){

        // Builds the dialog from the given texts and listener and shows it right away; the
        // listener receives the button clicks.
        ApplyPermissionDialog.Builder builder = new ApplyPermissionDialog.Builder();
        ApplyPermissionDialog dialog = builder.setCancelText(cancel)
                .setComfirmText(confrim)
                .setContent(content)
                .setOnBtnClickListener(listener)
                .build(activity);
        dialog.show();

    }

    public void doApplyPermission(Context context) {
        // Errors while opening the permission request are printed and swallowed.
        try {
            FloatWindowPermissionsUtils.applyPermission(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeView(View view) {
        // Unlike addView, this does not catch exceptions, so removing a view that is not attached
        // throws.
        if (null != view && null != windowManager){
            windowManager.removeView(view);
        }

    }

}

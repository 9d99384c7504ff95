/*
 * Abstract base for a component that callers set up with init, then show, hide and destroy, and
 * that also carries the current RoleData for subclasses.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;

import com.lanrato.riversdk.core.model.RoleData;

public abstract class IManager {
    public static final String TAG = "IManager";
    /**
     * Null until setRoleData runs.
     */
    protected RoleData mRoleData;

    /**
     * 初始化
     *
     * @param activity
     */
    public abstract void init(Activity activity);

    public void setRoleData(RoleData data){
        mRoleData = data;
    }
    public RoleData getRoleData(){
        return mRoleData;
    }

    /**
     * 隐藏
     */
    public abstract void hide();

    /**
     * 展示
     */
    public abstract void show();

    /**
     * 销毁
     */
    public abstract void destroy();
}

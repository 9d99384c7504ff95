/*
 * Channel component whose onCreate runs the base setup, turns on debug logging under the channel
 * log tag, then initializes SdkState.
 */
package com.lanrato.riversdk.gm99;

import android.content.Context;

import com.lanrato.riversdk.core.base.BaseComponent;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.gm99.constant.GM99Constants;

/**
 * Tag: GM99 渠道对象管理类
 */
public class GM99Application extends BaseComponent {

    public static final String TAG = GM99Application.class.getSimpleName();

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // 初始化 Debug
        initDebug(context, GM99Constants.LOG_TAG);
        // SdkState receives the config class as a fully qualified name string.
        SdkState.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig");
    }

}

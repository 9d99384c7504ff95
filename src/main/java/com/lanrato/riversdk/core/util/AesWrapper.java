/*
 * Keeps one lazily filled key for AesCipher in a double-checked-locking singleton and uses it to
 * encrypt and decrypt strings. The key comes from the riversdk_key string resource, loaded through
 * init with a caller's context. If encrypt or decrypt find the key still empty, they load it
 * through getAesKey, which reads RIVER_KEY from ChannelConstants by reflection when there is no
 * current activity.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.AesCipher;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ChannelConstants;

public class AesWrapper {
    public static final String TAG = "AESWrapper";
    public static final String RIVER_KEY_NAME = "RIVER_KEY";
    private static volatile AesWrapper instance;
    /**
     * Once non-empty it is never reloaded; while it stays empty, every encrypt or decrypt call
     * retries getAesKey.
     */
    private String key = null;

    public static AesWrapper getInstance() {
        if (instance == null) {
            synchronized (AesWrapper.class) {
                if (instance == null) {
                    instance = new AesWrapper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // A null context or an already held key leaves the key as it is, so calling init again
        // does not replace a loaded key.
        if (context != null && TextUtils.isEmpty(this.key)) {
            // 取到R.string.riversdk_key的字符串，存放在key
            this.key = ResourceUtils.getString(context, "riversdk_key");
        }
    }

    public String encrypt(String content) {
        if (TextUtils.isEmpty(this.key)) {
            this.key = this.getAesKey();
        }
        // AesCipher加密类
        return AesCipher.encrypt(content, this.key);
    }

    public String decrypt(String content) {
        if (TextUtils.isEmpty(this.key)) {
            this.key = this.getAesKey();
        }
        return AesCipher.decrypt(content, this.key);
    }

    /**
     * Does not store its result; encrypt and decrypt assign it to key themselves.
     */
    public String getAesKey() {
        LogHelper.i("AESWrapper", "aes key empty! use getAESKey()");
        String aesKey = null;
        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        if (currentActivity != null) {
            // 根据riversdk_key获取key字符串
            aesKey = ResourceUtils.getString(currentActivity, "riversdk_key");
        } else {
            LogHelper.i("AESWrapper", "getCurrentActivity empty!,use reflectGetValue()");
            // 通过反射读取ChannelConstants中RIVER_KEY字段的值
            aesKey = ReflectUtil.reflectGetValue(ChannelConstants.class.getCanonicalName(), "RIVER_KEY");
        }
        return aesKey;
    }
}

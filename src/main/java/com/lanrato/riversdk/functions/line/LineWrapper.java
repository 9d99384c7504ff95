package com.lanrato.riversdk.functions.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LineWrapper {
    public static final String TAG = "LineWrapper";
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;
    public static final Integer SUCCESS = 1;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private volatile static LineWrapper instance = null;

    private LineWrapper(){}

    public static LineWrapper getInstance() {
        if(instance == null) {
            synchronized (LineWrapper.class){
                if(instance == null) {
                    instance = new LineWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * LINE Share Text 分享文本
     * @param activity
     * @param desc
     * @param shareLink 分享链接
     * @param callback
     */
    public void lineShare(Activity activity, String desc, String shareLink, LineCallback<Boolean> callback) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The text and link are concatenated, separated by two spaces, and percent-encoded so
        // characters such as '#' or '?' stay part of the message text.
        Uri uri = Uri.parse("line://msg/text/" + Uri.encode(desc + "  " + shareLink));
        intent.setData(uri);
        try {
            activity.startActivity(intent);
            callback.onSuccess(true);
        } catch (Exception e) {
            callback.onFailed(FAILED, e.toString());
        }
    }

    public void lineSharePhoto(Activity activity, String imgPath, LineCallback<Boolean> callback) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // imgPath is appended directly after "image" without encoding, so any separator must come
        // from imgPath itself.
        Uri uri = Uri.parse("line://msg/image" + imgPath);
        intent.setData(uri);
        try {
            activity.startActivity(intent);
            callback.onSuccess(true);
        } catch (Exception e) {
            callback.onFailed(FAILED, e.toString());
        }
    }


    public interface LineCallback<T> {
        void onSuccess(T data);

        void onCancel();

        void onFailed(int code, String msg);
    }
}

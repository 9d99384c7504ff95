/*
 * Base for components, offering an empty onCreate hook and initDebug, which sets debug mode and
 * the log tag and starts logging from manifest meta-data.
 */
package com.lanrato.riversdk.core.base;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.core.helper.DebugHelper;

import java.io.File;

public class BaseComponent {
    public void onCreate(Context context) { }

    protected void initDebug(Context context,String tag) {
        // Debug mode defaults to true when the meta-data key is absent.
        boolean isDebugmode = ManifestUtil.getMetaDataBoolean(context, "RiverSDK.DebugMode", true);

        DebugHelper.setEnabled(isDebugmode);

        LogHelper.LOG_TAG = tag;

        boolean logFile = false;

        File externalCacheDir = context.getExternalCacheDir();

        // a log.txt in the external cache dir also turns logging on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && externalCacheDir != null) {
            String filePath = externalCacheDir.getAbsolutePath() + File.separator
                    + "log.txt";
            logFile = new File(filePath).exists();
        }

        // Debug mode forces file logging; otherwise the presence of log.txt decides.
        if (isDebugmode) {
            logFile = true;
            LogHelper.init(context, tag, logFile);
        } else {
            LogHelper.init(context, tag, logFile);
        }
    }
}

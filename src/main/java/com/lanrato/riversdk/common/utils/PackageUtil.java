/*
 * Reads facts about the running app from the Android PackageManager, always querying by the
 * context's own package name. It covers the signing-key hash, launcher activity, label, manifest
 * meta-data, version code and name, icon resource and publish channel. The methods are static and
 * share no state. Several of them swallow a failed lookup and return a fallback such as null, 0,
 * "-1" or "".
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

/**
* 获取程序相关信息的工具类（不涉及界面等）
*/
public class PackageUtil {

	public static final String TAG = "PackageUtil";

	/**
	 * Hashes the first signing certificate with SHA (SHA-1) and returns it Base64-encoded. The
	 * loop returns on its first pass, so later signatures are never read. Base64.DEFAULT wraps
	 * lines, so the text ends with a newline. Returns null when the package or algorithm lookup
	 * fails or there are no signatures.
	 */
	public static String getKeyHash(Context context) {
        try {
            // 获取应用的key hash
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (int i = 0; i < info.signatures.length; i++) {
                Signature signature = info.signatures[i];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
	
	/**
	 * Asks for every MAIN/LAUNCHER activity on the device, not just this app's, and then filters
	 * by package name. The list is sorted by display label and the loop does not stop at the first
	 * match. So if this package has several launcher entries, the one whose label sorts last is
	 * returned. Returns null when the package has none.
	 */
	public static final String getLauncherActivity(Context context) {
		PackageManager pm = context.getPackageManager();  
	    String packageName = context.getPackageName();  
	    String activityName = null;
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
	    List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);  
	    Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));  
	    for (ResolveInfo temp : appList) {  
	        String tempPackageName = temp.activityInfo.packageName;  
	        if (packageName.equals(tempPackageName)) {  
	        	activityName = temp.activityInfo.name;
	        }  
	    }
	    return activityName;
	}

	/**
	 * Returns the label the launcher shows for this app. The CharSequence from getApplicationLabel
	 * is cast to String.
	 */
	public static String getApplicationName(Context context) {  
	    ApplicationInfo applicationInfo = null;
	    PackageManager packageManager = null;
	    try {
	        packageManager = context.getApplicationContext().getPackageManager();
	        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
	    return applicationName;
	}

    /**
     * Returns the raw value declared under key in the manifest's application meta-data, keeping
     * its Bundle type; an integer literal, for example, comes back as an Integer. Returns null
     * when the context is null, the key is empty or not declared, or the package lookup fails.
     */
    public static Object getApplicationMetaData(Context context, String key) {
        Object result = null;
        if (null != context && !StringUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                // metaData is null when the application element declares no meta-data at all,
                // hence the check before containsKey.
                if (null != appInfo && null != metaData && !metaData.isEmpty() && metaData.containsKey(key)) {
                    result = metaData.get(key);
                }
            } catch (PackageManager.NameNotFoundException error) {
                LogHelper.e(TAG, "getApplicationMetaData error = ", error);
            }
        }
        return result;
    }

	/**
	 * 获取app包名
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * Gives versionCode as decimal text, so 12 becomes "12". A failed package lookup yields "-1".
	 */
	public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = String.valueOf(-1);
        }
        return versionCode;
    }
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a missing versionName into the text "null" rather than a null
            // reference.
            versionName = String.valueOf(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionName = String.valueOf(-1);
        }
        return versionName;
    }

	/**
	 * A result of 0 means either that no icon is declared or that the lookup failed and was
	 * printed.
	 */
	public static int getIconResID(Context context) {
		int iconResID = 0;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName() , 0);
			iconResID = ai.icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return iconResID;
	}

	/**
	 * The publish channel of this build, the manifest meta-data RiverSDK.PublishPlatform as text;
	 * "" when it is not declared.
	 */
	public static String getChannelCode(Context context) {
		Object channel = getApplicationMetaData(context, "RiverSDK.PublishPlatform");
		// A non-text meta-data value is converted with String.valueOf, so a numeric channel 5
		// becomes "5".
		return channel == null ? "" : String.valueOf(channel);
	}
}

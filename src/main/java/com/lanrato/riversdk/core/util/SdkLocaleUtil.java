/*
 * Turns an integer locale code into a Locale and applies it process-wide and to a Context's
 * resources. It also records an app language code in UserInfo from a locale string, and posts
 * SDKConfig's fields with package details through RequestManager. Codes come from the LOCALES
 * table, and any code outside it falls back to DeviceUtils.getSystemLocale(). applySdkLocale and
 * applyDefaultLocale take the code from UserInfo.getLoginCount().
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.net.RequestManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

public class SdkLocaleUtil {
   public static final String TAG = "SDKUtil";
   /**
    * Keys 1 to 14 are the only codes isLocaleSupported accepts; the table is filled once in the
    * static block.
    */
   private static final SparseArray<Locale> LOCALES = new SparseArray<>(16);

   static {
      LOCALES.put(1, Locale.SIMPLIFIED_CHINESE);
      LOCALES.put(2, Locale.US);
      LOCALES.put(3, Locale.TRADITIONAL_CHINESE);
      LOCALES.put(4, new Locale("vi", "VN"));
      LOCALES.put(5, new Locale("th", "TH"));
      LOCALES.put(6, Locale.KOREA);
      LOCALES.put(7, new Locale("tr", "TR"));
      LOCALES.put(8, Locale.JAPAN);
      LOCALES.put(9, Locale.FRANCE);
      LOCALES.put(10, Locale.GERMANY);
      LOCALES.put(11, new Locale("pt", "PT"));
      LOCALES.put(12, new Locale("es", "ES"));
      LOCALES.put(13, new Locale("ru", "RU"));
      LOCALES.put(14, new Locale("it", "IT"));
   }

   public SdkLocaleUtil() {
   }

   public static Context applySdkLocale(Context context) {
      // Unlike applyDefaultLocale, returns the context from applyLocale, which on API 24 and up is
      // a new configuration context the caller must use to see the locale.
      return applyLocale(context, getSdkLocale(UserInfo.getInstance().getLoginCount()));
   }

   public static boolean isLocaleSupported(int sdkLocale) {
      return LOCALES.indexOfKey(sdkLocale) >= 0;
   }

   /**
    * For code 8 this returns Locale.JAPAN; for 0 or 15 it logs the miss and falls back to the
    * system locale.
    */
   public static Locale getSdkLocale(int sdkLocale) {
      LogHelper.i("SDKUtil", "getSysLocale sdkLocale:" + sdkLocale);
      boolean supported = isLocaleSupported(sdkLocale);
      Locale locale;
      if(supported) {
         locale = LOCALES.get(sdkLocale);
      } else {
         LogHelper.i("SDKUtil", "getSysLocale[" + sdkLocale + "] not found in prepared map!!");
         locale = DeviceUtils.getSystemLocale();
      }

      return locale;
   }

   public static Context applyLocale(Context context, Locale locale) {
      LogHelper.i("SDKUtil", "configSDKLocale locale:" + locale.toString());
      Resources resources = context.getResources();
      // The current configuration is copied first, so only the locale changes and the other
      // configuration fields stay as they were.
      Configuration conf = new Configuration();
      conf.setTo(resources.getConfiguration());
      // Changes the JVM default for the whole process, not just this context.
      Locale.setDefault(locale);
      if(Build.VERSION.SDK_INT >= 24) {
         LocaleList localeList = new LocaleList(locale);
         LocaleList.setDefault(localeList);
         conf.setLocales(localeList);
         // On API 24 and up a new context is built from the locale list; updateConfiguration is
         // still called so the original context's resources switch too.
         context = context.createConfigurationContext(conf);
         resources.updateConfiguration(conf, resources.getDisplayMetrics());
      } else {
         if(Build.VERSION.SDK_INT >= 19) {
            conf.setLocale(locale);
         } else {
            conf.locale = locale;
         }

         resources.updateConfiguration(conf, resources.getDisplayMetrics());
      }

      // Below API 24 this is the context that was passed in, with its resources already updated in
      // place.
      return context;
   }

   public static void applyDefaultLocale(Context context) {
      applyLocale(context, getSdkLocale(UserInfo.getInstance().getLoginCount()));
   }

   /**
    * Runs the same steps as applyLocale but returns the Configuration, calls updateConfiguration
    * on every API level, and does not return the context built on API 24 and up.
    */
   public static Configuration applyLocaleConfig(Context context, int sdkLocale) {
      LogHelper.i("SDKUtil", "configSDKLocale sdkLocale:" + sdkLocale);
      Locale locale = getSdkLocale(sdkLocale);
      Resources resources = context.getResources();
      Configuration conf = new Configuration();
      conf.setTo(resources.getConfiguration());
      Locale.setDefault(locale);
      if(Build.VERSION.SDK_INT >= 24) {
         LocaleList localeList = new LocaleList(locale);
         LocaleList.setDefault(localeList);
         conf.setLocales(localeList);
         context.createConfigurationContext(conf);
      } else {
         if(Build.VERSION.SDK_INT >= 19) {
            conf.setLocale(locale);
         } else {
            conf.locale = locale;
         }
      }

      resources.updateConfiguration(conf, resources.getDisplayMetrics());
      return conf;
   }

   /**
    * Checks run in order and the first match wins: "zh_TW", "zh_HK" and "zh_MO" give "tw", "en_US"
    * gives "en", and "ja_JP" gives "jp". An unmatched value such as "ko_KR" stores the language
    * argument instead, and nothing is stored when StringUtils.isNotEmpty(country) fails.
    */
   public static void setAppLanguage(String language, String country) {
      LogHelper.i("SDKUtil", "configAppLanguage language:" + language + " locale:" + country);
      if(StringUtils.isNotEmpty(country)) {
         if(country.contains("zh") && country.contains("TW")) {
            UserInfo.getInstance().setAppLanguage("tw");
         } else if(country.contains("zh") && country.contains("HK")) {
            UserInfo.getInstance().setAppLanguage("tw");
         } else if(country.contains("zh") && country.contains("MO")) {
            UserInfo.getInstance().setAppLanguage("tw");
         } else if(country.contains("en")) {
            UserInfo.getInstance().setAppLanguage("en");
         } else if(country.contains("th")) {
            UserInfo.getInstance().setAppLanguage("th");
         } else if(country.contains("vi")) {
            UserInfo.getInstance().setAppLanguage("vi");
         } else if(country.contains("zh") && country.contains("CN")) {
            UserInfo.getInstance().setAppLanguage("zh");
         } else if(country.contains("ja") && country.contains("JP")) {
            UserInfo.getInstance().setAppLanguage("jp");
         } else {
            UserInfo.getInstance().setAppLanguage(language);
         }
      }

   }

   public static void uploadAdParams(final Activity activity, String userChannel) {
      // Each declared field of SDKConfig becomes one bundle entry whose key is the string resource
      // named PARAMS_ plus the field name, so every field needs such a resource.
      Field[] fields = SDKConfig.class.getDeclaredFields();
      int length = fields.length;
      Bundle bundle = new Bundle();

      Object value;
      for(int i = 0; i < length; ++i) {
         try {
            Field field = fields[i];
            String name = field.getName();
            // field.get ignores its argument when the field is static; a null value is sent as an
            // empty string.
            if(field.get(name) == null) {
               value = "";
            } else {
               value = field.get(field).toString();
            }

            String paramKey = activity.getString(ResourceUtils.getStringId(activity, "PARAMS_" + name));
            bundle.putString(paramKey, (String)value);
         } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // The first exception ends the loop, so the remaining fields are not sent, while the
            // fixed entries below still are.
            break;
         }
      }

      String packageName = activity.getPackageName();
      bundle.putString("platformId", userChannel);
      bundle.putString("appType", "2");
      bundle.putString("curPlatformId", userChannel);
      bundle.putString("appPackageName", packageName);
      // gameId comes from the PRODUCTID entry of the SDK config map; the package name is sent
      // under two keys.
      bundle.putString("gameId", SdkState.getInstance().getConfigMap().getStringData("PRODUCTID"));
      bundle.putString("APP_PACKAGE_NAME", packageName);
      bundle.putString("APP_NAME", PackageUtil.getApplicationName(activity));
      String appkey = activity.getString(ResourceUtils.getStringId(activity, "PARAMS_FACEBOOK_KEYHASH"));
      value = PackageUtil.getKeyHash(activity);
      bundle.putString(appkey, (String)value);
      bundle.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_LAUNCHER_ACTIVITY")), PackageUtil.getLauncherActivity(activity));
      RequestEntity requestEntity = new RequestEntity(bundle);
      // Success and failure both show a toast on the given activity; failures are also logged.
      RequestManager.getInstance().doPostRequest(activity, "http://params.example/index.php?c=gameParams-checkParams&a=receiveParams", requestEntity, new JsonCallback<JSONObject>() {
         public void callbackSuccess(JSONObject json) {
            ToastUtil.toastByData(activity, "上报成功！");
         }

         public void callbackError(String errorMsg) {
            ToastUtil.toastByData(activity, errorMsg);
            LogHelper.e("SDKUtil", "uploadADParams callbackError msg=" + errorMsg);
         }
      });
   }
}

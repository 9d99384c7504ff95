package com.lanrato.riversdk.core.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.TrackingTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35,
        shadows = {TrackingTestSupport.ShadowAppsFlyerLib.class, TrackingTestSupport.ShadowFirebaseAnalytics.class},
        instrumentedPackages = {"com.appsflyer", "com.google.firebase.analytics"})
public class AdSdkManagerTest {

    private Context context;
    private final Map<String, String> conversion = new HashMap<>();
    private String failure;

    @Before
    public void setUp() {
        TrackingTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TrackingTestSupport.forgetSingletons();
    }

    /** The ad SDK start of sqSDKInit: config map plus the signed installInfo request. */
    private void initAdSdk() {
        DataMap config = SdkState.getInstance().getConfigMap();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String productId = config.getStringData("PRODUCTID");
        String gameCode = config.getStringData("GAMECODE");
        Bundle request = new Bundle();
        request.putString("gameId", productId);
        request.putString("timeStamp", timeStamp);
        request.putString("gameCode", gameCode);
        request.putString("sign", EncryptUtils.getSign(productId + gameCode + timeStamp + config.getStringData("SECRETKEY")));
        request.putString("url", "https://passport.gamehost.example/installInfo");
        AdSdkManager.getInstance().initAdSdk(context, config, request);
    }

    private void listenForConversion() {
        AdSdkManager.getInstance().setConversionCallback(new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                conversion.putAll(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                failure = code + ":" + msg;
            }

            @Override
            public void onError(int code, String msg) {
                failure = code + ":" + msg;
            }
        });
    }

    @Test
    public void adChannelCallbackGetsTheConversionDataOfAppsFlyer() {
        initAdSdk();
        listenForConversion();
        assertEquals(SdkState.getInstance().getConfigMap().getStringData("APPFLYER_KEY"), TrackingTestSupport.appsFlyerDevKey);
        assertFalse(AdSdkManager.getInstance().getAppsFlyerUid().isEmpty());

        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("is_first_launch", true);
        data.put("campaign", "summer");
        TrackingTestSupport.conversionListener.onConversionDataSuccess(data);

        assertEquals("Non-organic", conversion.get("af_status"));
        assertEquals("true", conversion.get("is_first_launch"));
        assertEquals("summer", conversion.get("campaign"));

        TrackingTestSupport.conversionListener.onConversionDataFail("no data");
        assertEquals("0:no data", failure);
    }

    @Test
    public void firstLaunchIsReportedToInstallInfo() throws Exception {
        initAdSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdSdkManager.getInstance().onAppCreate(activity);

        long end = System.currentTimeMillis() + 10000;
        while (!PreferenceUtils.getBoolean(context, AdSdkManager.FIRST_RUN_FLAG, false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(PreferenceUtils.getBoolean(context, AdSdkManager.FIRST_RUN_FLAG, false));
        assertEquals(1, UserInfo.getInstance().getAccountLevel());
    }

    @Test
    public void laterLaunchReportsTheActiveDayToFirebase() throws Exception {
        PreferenceUtils.putBoolean(context, AdSdkManager.FIRST_RUN_FLAG, true);
        PreferenceUtils.putLong(context, AdSdkManager.AD_PLUGIN_TAG, AdSdkManager.KEY_INSTALL_TIME,
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        initAdSdk();

        AdSdkManager.getInstance().onAppCreate(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals(1, TrackingTestSupport.calls("firebase", "activeDays_3").size());
        assertEquals(0, UserInfo.getInstance().getAccountLevel());
    }
}

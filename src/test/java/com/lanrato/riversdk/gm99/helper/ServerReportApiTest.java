package com.lanrato.riversdk.gm99.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.UserInfo;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bind gate a guest's purchase rests on: check_bind on the stand-in, before and after the
 * guest binds on the upgrade page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerReportApiTest {

    /** "success <code> <BINDING_USER>" or "failure <code>" once the callback ran. */
    private volatile String outcome;

    private void queryBindInfo(Activity activity) throws Exception {
        outcome = null;
        ServerReportApi.queryBindInfo(activity, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                outcome = "success " + statusCode + " " + data.optString("BINDING_USER");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                outcome = "failure " + statusCode;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                outcome = "error " + errorCode + " " + errorMsg;
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (outcome == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void guestIsUnboundUntilBoundOnTheUpgradePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String guest = "guest_" + System.nanoTime();
        UserInfo.getInstance().setServerToken(guest);

        queryBindInfo(activity);
        assertEquals("failure 90001", outcome);

        FormBody form = new FormBody.Builder().add("userName", guest).add("bindName", "ann@mail.example")
                .add("bindPwd", "secret1").build();
        Request bind = new Request.Builder().url("https://passport.gameportal.example/bind/view").post(form).build();
        try (Response response = new OkHttpClient().newCall(bind).execute()) {
            assertEquals(200, response.code());
        }

        queryBindInfo(activity);
        assertEquals("success 90000 ann@mail.example", outcome);
    }
}

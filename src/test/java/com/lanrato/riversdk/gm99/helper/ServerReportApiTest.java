/*
 * Checks a guest's bind status before and after the guest binds through the page that
 * sqSDKPresentUserBindCenter opens. queryBindInfo turns the asynchronous ServerReportApi callback
 * into one string and waits for it. The main test fetches the page URL and posts the bind form
 * with an OkHttp client, as a browser would, then queries again and expects the bound name.
 */
package com.lanrato.riversdk.gm99.helper;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest;

import demo.MainActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user bind centre as the game opens it (sqSDKPresentUserBindCenter): a guest binds on the page
 * it opens, and the bind check a guest's purchase rests on (check_bind) tells it from then on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerReportApiTest {

    /** "success <code> <BINDING_USER>" or "failure <code>" once the callback ran. */
    private volatile String outcome;

    /**
     * Clearing outcome first makes the await wait for this call's answer rather than a previous
     * one. The field is volatile because the callback can run on another thread.
     */
    private String queryBindInfo(MainActivity game) throws Exception {
        outcome = null;
        ServerReportApi.queryBindInfo(game, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // Each branch writes a different prefix, so a failed assertion shows which
                // callback ran and, for an error, its message.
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
        await(() -> outcome != null);
        return outcome;
    }

    @Test
    public void guestBindsOnTheBindCentrePage_thenTheBindCheckKnowsIt() throws Exception {
        MainActivity game = Gm99LoginManagerImplTest.startGame("dev" + System.nanoTime());
        Result login = new Result();
        game.sdk.sqSDKGuestLogin(game, login);
        await(login::done);
        String guest = UserInfo.getInstance().getServerToken();
        // Before any binding, the check is expected to answer through onFailure with status 90001.
        assertEquals("failure 90001", queryBindInfo(game));

        // A null view callback is accepted here; only the started intent is used.
        game.sdk.sqSDKPresentUserBindCenter(game, null);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        // The passport signs the guest in and shows the bind form for that account.
        OkHttpClient browser = new OkHttpClient();
        // The URL extra is fetched with redirects followed. The final path must be the bind form,
        // with the guest's token already filled in as userName.
        try (Response form = browser.newCall(new Request.Builder().url(page.getStringExtra(WebViewActivity.URL)).build()).execute()) {
            assertEquals("/bind/view", form.request().url().encodedPath());
            assertTrue(form.body().string().contains("name=\"userName\" value=\"" + guest + "\""));
        }
        // Posts the form fields directly to the bind endpoint, the same submit the page's form
        // would make.
        FormBody bind = new FormBody.Builder().add("userName", guest).add("bindName", "ann@mail.example")
                .add("bindPwd", "secret1").build();
        Request post = new Request.Builder().url("https://passport.gameportal.example/bind/view").post(bind).build();
        try (Response response = browser.newCall(post).execute()) {
            assertEquals(200, response.code());
        }

        // After the post, the same check must answer through onSuccess with status 90000 and the
        // newly bound name.
        assertEquals("success 90000 ann@mail.example", queryBindInfo(game));
    }
}

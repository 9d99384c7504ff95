package com.lanrato.riversdk.gm99.login.view;

import static com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest.await;
import static com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest.newName;
import static com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImpl;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest.Result;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen as sqSDKPresentLoginView opens it: SDKLoginActivity hosting GM99LoginView, with
 * the result going to the game's LOGIN callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GM99LoginViewTest {

    private Application app;
    private Activity game;

    /** The game's LOGIN callback. */
    static class GameCallback extends SDKCallback {
        volatile Integer code;
        volatile Map<String, String> result;

        @Override
        public void onResult(int statusCode, Map<String, String> result) {
            this.result = result;
            this.code = statusCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = startSdk(app);
    }

    /** sqSDKPresentLoginView: the LOGIN callback registered, then the screen started. */
    private SDKLoginActivity presentLoginView(GameCallback callback) {
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        Gm99LoginManagerImpl.getInstance().startLoginView(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    private View view(Activity screen, String id) {
        return screen.findViewById(ResourceUtils.getResourceId(app, id));
    }

    private void type(Activity screen, String name, String password) {
        ((EditText) view(screen, "etAccount")).setText(name);
        ((EditText) view(screen, "etPassword")).setText(password);
    }

    private void registerAndLogout(String name, String password) throws Exception {
        final Result<Map<String, String>> registered = new Result<>();
        Gm99LoginManagerImpl.getInstance().register(game, name, password, registered);
        await(() -> registered.kind != null);
        Gm99LoginManagerImpl.getInstance().logout(game, UserType.NORMAL_TYPE, new Result<Map<String, String>>());
    }

    @Test
    public void registerThenLogin_resultGoesToTheLoginCallbackAndTheScreenCloses() throws Exception {
        final GameCallback registered = new GameCallback();
        SDKLoginActivity screen = presentLoginView(registered);
        String name = newName();
        type(screen, name, "pw");

        view(screen, "btnRegister").performClick();
        await(() -> registered.code != null);

        assertEquals(1, (int) registered.code);
        assertEquals("NORMAL_TYPE", registered.result.get("userType"));
        assertTrue(screen.isFinishing());
        assertNull(SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.LOGIN, null));

        Gm99LoginManagerImpl.getInstance().logout(game, UserType.NORMAL_TYPE, new Result<Map<String, String>>());
        final GameCallback loggedIn = new GameCallback();
        screen = presentLoginView(loggedIn);
        // the last account is filled in
        assertEquals(name, ((EditText) view(screen, "etAccount")).getText().toString());
        view(screen, "btnLogin").performClick();
        await(() -> loggedIn.code != null);

        assertEquals(1, (int) loggedIn.code);
        assertEquals(registered.result.get("userId"), loggedIn.result.get("userId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFieldsOrWrongPassword_toastAndTheScreenStays() throws Exception {
        String name = newName();
        registerAndLogout(name, "right");
        GameCallback callback = new GameCallback();
        SDKLoginActivity screen = presentLoginView(callback);

        type(screen, name, "");
        view(screen, "btnLogin").performClick();
        assertEquals(ResourceUtils.getString(app, "a1_sdk_login_input_empty"), ShadowToast.getTextOfLatestToast());

        type(screen, name, "wrong");
        view(screen, "btnLogin").performClick();
        await(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(callback.code);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void back_cancelsWithMinusOne() {
        GameCallback callback = new GameCallback();
        SDKLoginActivity screen = presentLoginView(callback);

        screen.onBackPressed();

        assertEquals(-1, (int) callback.code);
        assertEquals(ResourceUtils.getString(app, "r1_user_cancel"), callback.result.get("msg"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccounts_pickOneOrDeleteIt() {
        Gm99LoginDao dao = Gm99LoginDao.getInstance();
        dao.saveAccount(app, "first", "p1");
        dao.saveAccount(app, "second", "p2");
        SDKLoginActivity screen = presentLoginView(new GameCallback());
        ListView list = (ListView) view(screen, "lvAccounts");
        assertEquals(View.GONE, list.getVisibility());

        view(screen, "tvAccountList").performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("first", ((EditText) view(screen, "etAccount")).getText().toString());
        assertEquals("p1", ((EditText) view(screen, "etPassword")).getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        View latest = list.getAdapter().getView(0, null, list);
        latest.findViewById(ResourceUtils.getResourceId(app, "ivDelete")).performClick();
        assertEquals(1, dao.getAccounts(app).size());
        assertEquals("first", dao.getAccounts(app).get(0).getAccountName());
    }

    @Test
    public void termsLink_opensTheTermsPage() {
        SDKLoginActivity screen = presentLoginView(new GameCallback());

        view(screen, "tvService").performClick();

        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://support.vendor.example/About/termsofuse", page.getStringExtra("URL"));
    }

    @Test
    public void noViewClassPath_screenCloses() {
        Intent intent = new Intent(app, SDKLoginActivity.class);

        assertTrue(Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get().isFinishing());
    }
}

/*
 * Opens the login screen the way the game does, builds SDKLoginActivity from the intent it starts,
 * and drives its views by resource name. It then checks the result given to the game's callback,
 * whether the screen finishes, and the accounts stored by Gm99LoginDao. view looks ids up through
 * ResourceUtils, and type fills the account and password fields. Each test starts a new device
 * through startGame, so it begins with no signed-in user.
 */
package com.lanrato.riversdk.gm99.login.view;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest.newName;
import static com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest.startGame;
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
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import demo.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen as the game opens it with sqSDKPresentLoginView: SDKLoginActivity hosting
 * GM99LoginView, with the result going to the game's LOGIN callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GM99LoginViewTest {

    private Application app;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = startGame("dev" + System.nanoTime());
    }

    /**
     * The SDK stores the callback and starts the screen. Building from that intent gives the
     * activity the extras it needs: without them it finishes at once, as the last test shows.
     */
    private SDKLoginActivity presentLoginView(Result callback) {
        game.sdk.sqSDKPresentLoginView(game, callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    /**
     * Ids are resolved by name at run time, so a renamed layout id returns null here and the casts
     * or clicks fail.
     */
    private View view(Activity screen, String id) {
        return screen.findViewById(ResourceUtils.getResourceId(app, id));
    }

    private void type(Activity screen, String name, String password) {
        ((EditText) view(screen, "etAccount")).setText(name);
        ((EditText) view(screen, "etPassword")).setText(password);
    }

    @Test
    public void registerThenLogin_resultGoesToTheLoginCallbackAndTheScreenCloses() throws Exception {
        Result registered = new Result();
        SDKLoginActivity screen = presentLoginView(registered);
        String name = newName();
        type(screen, name, "pw");

        // Registering a fresh name answers the callback with code 1 and NORMAL_TYPE, empties the
        // LOGIN slot and finishes the screen.
        view(screen, "btnRegister").performClick();
        await(registered::done);

        assertEquals(registered.values.get("msg"), 1, (int) registered.code);
        assertEquals("NORMAL_TYPE", registered.values.get("userType"));
        assertTrue(screen.isFinishing());
        assertNull(SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.LOGIN, null));

        // After logout the login screen is opened again with a new callback.
        game.sdk.sqSDKLogout(game, new Result());
        Result loggedIn = new Result();
        screen = presentLoginView(loggedIn);
        // the last account is filled in
        assertEquals(name, ((EditText) view(screen, "etAccount")).getText().toString());
        // Nothing is typed before the click, yet the login must succeed and return the same userId
        // as the registration.
        view(screen, "btnLogin").performClick();
        await(loggedIn::done);

        assertEquals(1, (int) loggedIn.code);
        assertEquals(registered.values.get("userId"), loggedIn.values.get("userId"));
        assertTrue(screen.isFinishing());
        assertTrue(game.sdk.sqSDKhasLogin());
    }

    @Test
    public void emptyFieldsOrRefusedLogin_toastAndTheScreenStays() throws Exception {
        Result callback = new Result();
        SDKLoginActivity screen = presentLoginView(callback);
        String name = newName();

        type(screen, name, "");
        view(screen, "btnLogin").performClick();
        // An empty password only shows the input-empty toast.
        assertEquals(ResourceUtils.getString(app, "a1_sdk_login_input_empty"), ShadowToast.getTextOfLatestToast());

        type(screen, name, "pw");
        view(screen, "btnLogin").performClick();
        // A login with an unregistered name is refused: the passport's message becomes the toast,
        // the callback stays unanswered and the screen stays open.
        await(() -> ("The account " + name + " does not exist.").equals(ShadowToast.getTextOfLatestToast()));

        assertNull(callback.code);
        assertFalse(screen.isFinishing());
        assertFalse(game.sdk.sqSDKhasLogin());
    }

    @Test
    public void back_cancelsWithMinusOne() {
        Result callback = new Result();
        SDKLoginActivity screen = presentLoginView(callback);

        // Back answers -1 with the cancel message and finishes the screen.
        screen.onBackPressed();

        assertEquals(-1, (int) callback.code);
        assertEquals(ResourceUtils.getString(app, "r1_user_cancel"), callback.values.get("msg"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccounts_pickOneOrDeleteIt() {
        Gm99LoginDao dao = Gm99LoginDao.getInstance();
        dao.saveAccount(app, "first", "p1");
        dao.saveAccount(app, "second", "p2");
        SDKLoginActivity screen = presentLoginView(new Result());
        ListView list = (ListView) view(screen, "lvAccounts");
        // The saved-accounts list stays hidden until tvAccountList is tapped.
        assertEquals(View.GONE, list.getVisibility());

        view(screen, "tvAccountList").performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds "first", the earlier of the two saved accounts. Picking it fills both
        // fields and hides the list again.
        list.performItemClick(null, 1, 1);
        assertEquals("first", ((EditText) view(screen, "etAccount")).getText().toString());
        assertEquals("p1", ((EditText) view(screen, "etPassword")).getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        View latest = list.getAdapter().getView(0, null, list);
        // Deleting row 0, the later-saved account, leaves only "first" in storage.
        latest.findViewById(ResourceUtils.getResourceId(app, "ivDelete")).performClick();
        assertEquals(1, dao.getAccounts(app).size());
        assertEquals("first", dao.getAccounts(app).get(0).getAccountName());
    }

    @Test
    public void termsLink_opensTheTermsPage() {
        SDKLoginActivity screen = presentLoginView(new Result());

        view(screen, "tvService").performClick();

        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The terms page address is passed in the URL extra of the started WebViewActivity intent.
        assertEquals("https://support.vendor.example/About/termsofuse", page.getStringExtra("URL"));
    }

    @Test
    public void noViewClassPath_screenCloses() {
        // An intent with no extras: the screen must finish during setup.
        Intent intent = new Intent(app, SDKLoginActivity.class);

        assertTrue(Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get().isFinishing());
    }
}

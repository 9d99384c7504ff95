package com.lanrato.riversdk.gm99.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.DisplayUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.floatview.download.DownloadManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.floatview.view.MenuItemView;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The float menu as GM99SDKApi drives FloatViewManager (init at sqSDKInit; role, init and show on
 * entering a server; destroy on logout), against the events stand-in
 * (stubs/server/FloatMenuEndpoints.java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FloatViewManagerTest {

    private static final List<String> ANDROID_MENU = List.of("Notice", "Chat", "Share", "Community", "Support");

    private Application app;
    private Activity activity;
    private final FloatViewManager manager = FloatViewManager.getInstance();
    private final Gm99LoginDao dao = Gm99LoginDao.getInstance();

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A fresh process, the SDK as sqSDKInit leaves it: nobody logged in, nothing cached. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = UserInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkState.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInfo.getInstance().init(app);
        UserInfo.getInstance().clearSession(app);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET); // granted at install on a device
        manager.destroy();
        manager.setCloseUntilNextOpen(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(activity);
    }

    /**
     * A login saved as the login code saves the passport's answer (a new user each time), then the
     * role report as GM99SDKApi.handleReportServerApi makes it.
     */
    private void enterServer() throws Exception {
        String account = "player" + System.nanoTime();
        dao.saveUserInfo(activity, UserType.NORMAL_TYPE, new JSONObject().put("ID", account.substring(6))
                .put("LOGIN_ACCOUNT", account).put("GAME_TOKEN", "token-" + account));
        dao.saveRoleInfo(activity, "s7", "r42", "Hero", "10");
        manager.setRoleData(new RoleData("s7", "r42", "Hero", "10", "", ""));
        manager.init(activity);
        manager.show();
    }

    private <T extends View> T child(Class<T> type) {
        ViewGroup container = activity.getWindow().getDecorView().findViewById(ResourceUtils.getResourceId(activity, "a1_floatview_contentview_id"));
        for (int i = container == null ? -1 : container.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(container.getChildAt(i))) {
                return type.cast(container.getChildAt(i));
            }
        }
        return null;
    }

    private boolean logoShown() {
        FloatView logo = child(FloatView.class);
        return logo != null && logo.isShown();
    }

    /** The logo image and its red dot (FloatLogo's own two views). */
    private ImageView logoPart(int index) {
        ViewGroup logo = (ViewGroup) child(FloatView.class).getChildAt(0);
        return (ImageView) ((ViewGroup) logo.getChildAt(0)).getChildAt(index);
    }

    private void enterServerAndAwaitLogo() throws Exception {
        enterServer();
        await(this::logoShown);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private CircleMenu openMenu() {
        FloatView logo = child(FloatView.class);
        touch(logo, MotionEvent.ACTION_DOWN, 5, 5);
        touch(logo, MotionEvent.ACTION_UP, 5, 5);
        // the logo first slides down until the menu fits, then the menu opens
        idleFor(1000);
        return child(CircleMenu.class);
    }

    /** A tap in the menu at the given angle from its centre (the close button). */
    private static void tapMenu(CircleMenu menu, double degrees) {
        View close = menu.findViewWithTag(CircleMenu.CLOSE);
        float cx = close.getLeft() + close.getWidth() / 2f;
        float cy = close.getTop() + close.getHeight() / 2f;
        double r = FloatView.RADIUS * 0.6;
        touch(menu, MotionEvent.ACTION_UP, (float) (cx + r * Math.cos(Math.toRadians(degrees))),
                (float) (cy + r * Math.sin(Math.toRadians(degrees))));
    }

    private static View itemDot(CircleMenu menu, String name) {
        return menu.findViewWithTag(name).findViewWithTag(MenuItemView.RED_POINT);
    }

    private static List<String> names(FunctionInfo info) {
        List<String> names = new ArrayList<>();
        for (MenuFunctionInfo item : info.getFunction_lists()) {
            names.add(item.getFUNCTION_NAME() + "=" + item.getHAS_RED_POINT());
        }
        return names;
    }

    /** The menu as the stand-in now has it for the logged-in user. */
    private FunctionInfo fetchFromServer() throws Exception {
        final AtomicReference<FunctionInfo> result = new AtomicReference<>();
        new FloatViewPresenter().getFunsList(app, new ResultCallback<FunctionInfo>() {
            @Override
            public void onSuccess(int code, FunctionInfo info) {
                result.set(info);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.set(new FunctionInfo());
            }

            @Override
            public void onError(int code, String msg) {
                result.set(new FunctionInfo());
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void enterServer_fetchesTheMenuShowsTheLogoAndPrefetchesIcons() throws Exception {
        assertNull(dao.getFloatViewFunInfo(app));
        enterServer();
        assertFalse(logoShown());

        await(this::logoShown);

        // the stand-in's Android items, at most five of them
        FunctionInfo saved = dao.getFloatViewFunInfo(app);
        assertEquals(List.of("Notice=1", "Chat=0", "Share=1", "Community=0", "Support=1"), names(saved));
        assertEquals("https://events.gameportal.example/sdk", dao.getFloatViewUrl(app));
        // some items have a red dot, so the logo has one
        assertEquals(View.VISIBLE, logoPart(1).getVisibility());
        await(() -> DownloadManager.getInstance().isDownloadSuccess());
    }

    @Test
    public void cachedOneItemMenu_showsAtOnceWithTheItemOnce() throws Exception {
        FunctionInfo cached = new FunctionInfo();
        MenuFunctionInfo item = new MenuFunctionInfo();
        item.setFUNCTION_NAME("Notice");
        cached.setFunction_lists(new ArrayList<>(List.of(item)));
        dao.saveFloatViewFunInfo(app, cached);

        enterServer();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logoShown());
        ViewGroup sectors = child(CircleMenu.class).findViewWithTag(CircleMenu.MENU_CONTAINER);
        int items = 0;
        for (int i = 0; i < sectors.getChildCount(); i++) {
            items += ((MenuItemView) sectors.getChildAt(i)).getMenuFunctionInfo() == null ? 0 : 1;
        }
        assertEquals(1, items);
    }

    @Test
    public void iconPrefetch_showsOnceEveryIconIsIn() throws Exception {
        enterServerAndAwaitLogo();
        await(() -> DownloadManager.getInstance().isDownloadSuccess());
        manager.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logoShown());

        manager.download(activity, true);

        await(this::logoShown);
        assertTrue(DownloadManager.getInstance().isDownloadSuccess());
    }

    @Test
    public void noOverlayPermission_asksFirstAndShowsOnceGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        enterServer();
        await(() -> ShadowDialog.getLatestDialog() != null);

        View dialog = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(app, "tv_content"));
        assertEquals(ResourceUtils.getString(app, "a1_sdk_floatview_apply_permission"), ((TextView) dialog).getText().toString());
        assertFalse(logoShown());
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(app, "tv_confirm")).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        manager.show();
        await(this::logoShown);
    }

    @Test
    public void logoTap_opensTheCircleMenuWithTheListItems_closeButtonClosesIt() throws Exception {
        enterServerAndAwaitLogo();

        CircleMenu menu = openMenu();

        assertTrue(menu.isShown());
        assertFalse(logoShown());
        List<String> items = new ArrayList<>();
        for (String name : ANDROID_MENU) {
            if (menu.findViewWithTag(name) instanceof MenuItemView) {
                items.add(name);
            }
        }
        assertEquals(ANDROID_MENU, items);

        menu.findViewWithTag(CircleMenu.CLOSE).performClick();
        idleFor(1000);
        assertFalse(menu.isShown());
        assertTrue(logoShown());
    }

    @Test
    public void itemClicks_openTheirPagesAndClearRedDotsHereAndOnTheServer() throws Exception {
        enterServerAndAwaitLogo();
        CircleMenu menu = openMenu();
        assertEquals(View.VISIBLE, itemDot(menu, "Notice").getVisibility());

        tapMenu(menu, -90); // straight up: the first item, Notice (web page)
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = Uri.decode(page.getStringExtra("URL")); // the page, behind the passport's session login
        assertTrue(url, url.contains("https://events.gameportal.example/sdk?"));
        assertTrue(url, url.contains("role_id=r42"));
        assertEquals(View.INVISIBLE, itemDot(menu, "Notice").getVisibility());

        tapMenu(menu, -45); // Chat: the browser
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(Uri.decode(browser.getDataString()).contains("https://mchatkf.gameportal.example/v2/?"));

        tapMenu(menu, 0); // Share: Facebook's share screen
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertTrue(share.getComponent().getClassName().startsWith("com.facebook."));
        assertEquals(View.INVISIBLE, itemDot(menu, "Share").getVisibility());

        tapMenu(menu, 180); // left of the centre: an empty sector, nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapMenu(menu, 90); // straight down: the fifth item, Support
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tapMenu(menu, 45); // Community: the Facebook social centre, the float view hides
        Intent social = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), social.getComponent().getClassName());
        Bundle params = social.getBundleExtra("PARAMS_BUNDLE");
        assertEquals("r42", params.getString("roleId"));
        assertEquals("s7", params.getString("serverId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShown());

        // every red dot cleared: saved so, and the logo has none when it shows again
        assertEquals(List.of("Notice=0", "Chat=0", "Share=0", "Community=0", "Support=0"), names(dao.getFloatViewFunInfo(app)));
        manager.show();
        await(this::logoShown);
        assertEquals(View.GONE, logoPart(1).getVisibility());
        // the stand-in remembers what this user opened
        await(() -> names(fetchFromServer()).equals(List.of("Notice=0", "Chat=0", "Share=0", "Community=0", "Support=0")));
    }

    @Test
    public void itemClickWithoutRole_asksForARoleAndKeepsTheRedDot() throws Exception {
        enterServerAndAwaitLogo();
        CircleMenu menu = openMenu();
        manager.setRoleData(null);

        tapMenu(menu, -90);

        assertEquals(ResourceUtils.getString(app, "a1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, itemDot(menu, "Notice").getVisibility());
        assertEquals("Notice=1", names(dao.getFloatViewFunInfo(app)).get(0));
        assertEquals("Notice=1", names(fetchFromServer()).get(0));
    }

    @Test
    public void dragOntoTheHiddenBar_hidesTheLogoUntilTheNextStart() throws Exception {
        enterServerAndAwaitLogo();
        FloatView logo = child(FloatView.class);
        int width = activity.findViewById(android.R.id.content).getWidth();
        int statusBar = DisplayUtils.getStatusBarHeight(activity);

        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_MOVE, width / 2f + 10, 10 + statusBar);
        shadowOf(Looper.getMainLooper()).idle();
        touch(logo, MotionEvent.ACTION_UP, width / 2f + 10, 10 + statusBar);

        assertFalse(logoShown());
        assertTrue(manager.isCloseUntilNextOpen());
        manager.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logoShown());
    }

    @Test
    public void dragElsewhere_docksToTheNearestSideClingsAndFollowsASizeChange() throws Exception {
        enterServerAndAwaitLogo();
        FloatView logo = child(FloatView.class);
        int width = activity.findViewById(android.R.id.content).getWidth();
        int statusBar = DisplayUtils.getStatusBarHeight(activity);

        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_MOVE, width * 0.75f, 200 + statusBar);
        shadowOf(Looper.getMainLooper()).idle();
        touch(logo, MotionEvent.ACTION_UP, width * 0.75f, 200 + statusBar);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
        assertEquals(width - DisplayUtils.dip2px(activity, 50), params.leftMargin);
        assertEquals(190, params.topMargin);
        assertTrue(logoShown());
        assertFalse(manager.isCloseUntilNextOpen());

        idleFor(5000);
        assertEquals(ResourceUtils.getDrawableId(app, "a1_sdk_floatview_logo_hide_right"),
                shadowOf(logoPart(0).getDrawable()).getCreatedFromResId());

        // the game's view narrows (a resize or rotation): the logo moves with the right edge
        View content = activity.findViewById(android.R.id.content);
        content.getLayoutParams().width = width - 100;
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width - 100 - DisplayUtils.dip2px(activity, 50), params.leftMargin);
    }

    @Test
    public void logout_removesTheLogo() throws Exception {
        enterServerAndAwaitLogo();

        // the login code's logout, then what GM99SDKApi.sqSDKLogout does on its success
        UserInfo.getInstance().resetUserInfo();
        dao.clearLoginState(activity);
        manager.destroy();
        dao.saveFloatViewFunInfo(activity, (FunctionInfo) null);
        dao.setFloatViewUrl(activity, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(logoShown());
        assertNull(dao.getFloatViewFunInfo(app));
        // logged out, a show request does nothing
        manager.show();
        idleFor(1000);
        assertFalse(logoShown());
    }
}

/*
 * Covers the float logo and circle menu across a game session. After a guest login and a server
 * report, the SDK fetches the menu, caches it in Gm99LoginDao, prefetches icons and adds a
 * FloatView and a CircleMenu to a container in the activity's decor view. Tests find those views
 * through child, drive them with synthetic MotionEvents and main-looper idling, and read the
 * effects from the next started activity, the cached menu, and ShadowLog lines for downloads and
 * click beacons. setUp clears the manager singleton and allows overlays, and each test starts its
 * own game on a new device id.
 */
package com.lanrato.riversdk.gm99.floatview;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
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
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.floatview.view.MenuItemView;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest;

import demo.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The float menu as the game drives it through MainActivity's GM99SDKApi (a guest logs in and
 * enters a server; logout; onDestroy), against the events stand-in (stubs/server/FloatMenuEndpoints.java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FloatViewManagerTest {

    /**
     * The five Android items, laid out clockwise from straight up in 45-degree steps: Notice -90,
     * Chat -45, Share 0, Community 45, Support 90; the tapMenu angles below rely on this order.
     */
    private static final List<String> ANDROID_MENU = List.of("Notice", "Chat", "Share", "Community", "Support");
    /**
     * The log line written when the SDK's GET to the collection pixel returns 200; counting these
     * lines shows how many beacons were answered.
     */
    private static final String BEACON_ANSWERED = "doGetRequest[url=https://collect.gameportal.example/ps.gif] onSuccess code=200";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Gm99LoginDao dao = Gm99LoginDao.getInstance();
    private MainActivity activity;

    /** A new process: the float view's singleton starts empty. */
    @Before
    public void setUp() {
        // Without this, the manager from an earlier test, with its views and role, would carry
        // over.
        ReflectionHelpers.setStaticField(FloatViewManager.class, "instance", null);
        // Overlay drawing is allowed by default; the permission test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted at install on a device
    }

    /** The game starts on a new device, its guest logs in and enters server s7 as role r42. */
    private void enterServer() throws Exception {
        // A fresh device id per call keeps the red-dot state the server saves for other tests
        // apart.
        activity = Gm99LoginManagerImplTest.startGame("float" + System.nanoTime());
        logInAndReport();
    }

    private void logInAndReport() throws Exception {
        Result login = new Result();
        activity.sdk.sqSDKGuestLogin(activity, login);
        await(login::done);
        assertEquals(1, (int) login.code);
        // The server report is what triggers the menu fetch and the logo; the fetch is
        // asynchronous, so callers wait for the logo.
        activity.sdk.sqSDKReportServerCode(activity, "s7", "r42", "Hero");
    }

    private void enterServerAndAwaitLogo() throws Exception {
        enterServer();
        await(this::logoShown);
    }

    private static void idleFor(int ms) {
        // Advances the looper's clock as well as running due tasks, so delayed animations and
        // timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** How many log lines hold all the given parts. */
    private static int logged(String... parts) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            boolean all = true;
            for (String part : parts) {
                // &= keeps a line counted only when it contains every part.
                all &= item.msg.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }

    private <T extends View> T child(Class<T> type) {
        // The SDK's container is found by resource id in the decor view; when it is absent, i
        // starts at -1 and null is returned.
        ViewGroup container = activity.getWindow().getDecorView().findViewById(ResourceUtils.getResourceId(activity, "a1_floatview_contentview_id"));
        // Searches from the last child down, so the most recently added view of that type wins.
        for (int i = container == null ? -1 : container.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(container.getChildAt(i))) {
                return type.cast(container.getChildAt(i));
            }
        }
        return null;
    }

    private boolean logoShown() {
        FloatView logo = child(FloatView.class);
        // isShown also needs every ancestor to be visible, so a hidden container counts as no
        // logo.
        return logo != null && logo.isShown();
    }

    /** The logo image and its red dot (FloatLogo's own two views). */
    private ImageView logoPart(int index) {
        ViewGroup logo = (ViewGroup) child(FloatView.class).getChildAt(0);
        // The logo's first child holds a group whose child 0 is the image and whose child 1 is the
        // red dot.
        return (ImageView) ((ViewGroup) logo.getChildAt(0)).getChildAt(index);
    }

    private static void touch(View view, int action, float x, float y) {
        // Times and meta state are 0; the event goes straight to the view's onTouchEvent, skipping
        // dispatch, and is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private CircleMenu openMenu() {
        FloatView logo = child(FloatView.class);
        // Down and up at the same point with no move between them is a tap, not a drag.
        touch(logo, MotionEvent.ACTION_DOWN, 5, 5);
        touch(logo, MotionEvent.ACTION_UP, 5, 5);
        // the logo first slides down until the menu fits, then the menu opens
        idleFor(1000);
        return child(CircleMenu.class);
    }

    /** A tap in the menu at the given angle from its centre (the close button). */
    private static void tapMenu(CircleMenu menu, double degrees) {
        // The close button sits at the menu's centre, so its midpoint is the origin for the angle.
        View close = menu.findViewWithTag(CircleMenu.CLOSE);
        float cx = close.getLeft() + close.getWidth() / 2f;
        float cy = close.getTop() + close.getHeight() / 2f;
        // 0.6 of the radius keeps the point inside the ring of items; angles use y downwards, so
        // -90 is straight up and 90 straight down.
        double r = FloatView.RADIUS * 0.6;
        touch(menu, MotionEvent.ACTION_UP, (float) (cx + r * Math.cos(Math.toRadians(degrees))),
                (float) (cy + r * Math.sin(Math.toRadians(degrees))));
    }

    private static View itemDot(CircleMenu menu, String name) {
        return menu.findViewWithTag(name).findViewWithTag(MenuItemView.RED_POINT);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> names(FunctionInfo info) {
        List<String> names = new ArrayList<>();
        for (MenuFunctionInfo item : info.getFunction_lists()) {
            // Each entry is name=red-dot flag, so a single list comparison checks names, order and
            // dots at once.
            names.add(item.getFUNCTION_NAME() + "=" + item.getHAS_RED_POINT());
        }
        return names;
    }

    @Test
    public void enterServer_fetchesTheMenuShowsTheLogoAndPrefetchesIcons() throws Exception {
        enterServer();
        // The fetch is asynchronous, so right after the report nothing is shown yet.
        assertFalse(logoShown());

        await(this::logoShown);

        // the stand-in's Android items, at most five of them
        assertEquals(List.of("Notice=1", "Chat=0", "Share=1", "Community=0", "Support=1"), names(dao.getFloatViewFunInfo(app)));
        assertEquals("https://events.gameportal.example/sdk", dao.getFloatViewUrl(app));
        // some items have a red dot, so the logo has one
        assertEquals(View.VISIBLE, logoPart(1).getVisibility());
        // the logo's icon and the five items' icons are fetched into the image cache
        await(() -> logged("download[url=https://events.gameportal.example/river_sdk/icon?name=", "] success!") == 6);
    }

    @Test
    public void menu_itemsOpenTheirPagesClearRedDotsAndSendTheClickBeacon() throws Exception {
        enterServerAndAwaitLogo();

        CircleMenu menu = openMenu();
        assertTrue(menu.isShown());
        // Opening the menu hides the logo; closing it shows the logo again.
        assertFalse(logoShown());
        List<String> items = new ArrayList<>();
        for (String name : ANDROID_MENU) {
            // Items are MenuItemViews tagged with their function name; a missing name or a view of
            // another type breaks the equality below.
            if (menu.findViewWithTag(name) instanceof MenuItemView) {
                items.add(name);
            }
        }
        assertEquals(ANDROID_MENU, items);
        menu.findViewWithTag(CircleMenu.CLOSE).performClick();
        idleFor(1000);
        assertFalse(menu.isShown());
        assertTrue(logoShown());

        menu = openMenu();
        // Notice arrives with a red dot, and tapping it must clear the dot.
        assertEquals(View.VISIBLE, itemDot(menu, "Notice").getVisibility());
        tapMenu(menu, -90); // straight up: the first item, Notice (web page)
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL extra is decoded because the page sits encoded inside the passport login's
        // query.
        String url = Uri.decode(page.getStringExtra("URL")); // the page, behind the passport's session login
        assertTrue(url, url.contains("https://events.gameportal.example/sdk?") && url.contains("role_id=r42"));
        assertEquals(View.INVISIBLE, itemDot(menu, "Notice").getVisibility());
        // the click beacon names the item; the stand-in's collector answers it
        assertEquals(1, logged("statisticClick ext=1 function_name=Notice functionType=notice"));
        await(() -> logged(BEACON_ANSWERED) == 4); // and one each for opening, closing, opening

        tapMenu(menu, -45); // Chat: the browser
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(Uri.decode(browser.getDataString()).contains("https://mchatkf.gameportal.example/v2/?"));

        tapMenu(menu, 0); // Share: Facebook's share screen
        assertTrue(started().getComponent().getClassName().startsWith("com.facebook."));
        assertEquals(View.INVISIBLE, itemDot(menu, "Share").getVisibility());

        // 180 degrees is left of the centre, where there is no item sector, since the items span
        // -90 to 90.
        tapMenu(menu, 180); // left of the centre: an empty sector, nothing opens
        assertNull(started());

        tapMenu(menu, 90); // straight down: the fifth item, Support
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());

        tapMenu(menu, 45); // Community: the Facebook social centre, the float view hides
        Intent social = started();
        assertEquals(FacebookSocialActivity.class.getName(), social.getComponent().getClassName());
        Bundle params = social.getBundleExtra("PARAMS_BUNDLE");
        assertEquals("r42", params.getString("roleId"));
        assertEquals("s7", params.getString("serverId"));
        // The hiding happens in a posted task, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShown());
        assertFalse(logoShown());
        // back in the game from the social centre the logo shows; it hides while the game is stopped
        activity.sdk.onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logoShown());
        activity.sdk.onStop(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logoShown());
        // Every dot, Support's included, is cleared once its item was opened, and the cache shows
        // it.
        assertEquals(List.of("Notice=0", "Chat=0", "Share=0", "Community=0", "Support=0"), names(dao.getFloatViewFunInfo(app)));
        // 9 = the 4 above + Chat 1 + Share 2 + Support 1 + Community 1; the tap on the empty
        // sector sent none.
        await(() -> logged(BEACON_ANSWERED) == 9); // one per item, one more for the share

        // logout releases the float view; the guest back in: the stand-in kept what was opened
        activity.sdk.sqSDKLogout(activity, new Result());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logoShown());
        // Logout also drops the cached menu, so the next login must fetch it again.
        assertNull(dao.getFloatViewFunInfo(app));
        activity.sdk.sqSDKReportServerCode(activity, "s7", "r42", "Hero"); // logged out: no logo
        // A full second of clock lets any pending fetch or animation finish before the test
        // asserts that nothing showed.
        idleFor(1000);
        assertFalse(logoShown());
        logInAndReport();
        await(this::logoShown);
        // The refetched menu has no dots, so the server kept the cleared state across logins.
        assertEquals(List.of("Notice=0", "Chat=0", "Share=0", "Community=0", "Support=0"), names(dao.getFloatViewFunInfo(app)));
        // The logo's dot becomes GONE here, while the item dots above were INVISIBLE.
        assertEquals(View.GONE, logoPart(1).getVisibility());
    }

    @Test
    public void cachedOneItemMenu_showsAtOnceWithTheItemOnce() throws Exception {
        FunctionInfo cached = new FunctionInfo();
        MenuFunctionInfo item = new MenuFunctionInfo();
        item.setFUNCTION_NAME("Notice");
        cached.setFunction_lists(new ArrayList<>(List.of(item)));
        // Saved before the game starts, so the manager has a cached menu to build from.
        dao.saveFloatViewFunInfo(app, cached); // left by the last run

        enterServer();
        // One idle is enough: the cached menu shows the logo without waiting for the network
        // fetch.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logoShown());
        ViewGroup sectors = child(CircleMenu.class).findViewWithTag(CircleMenu.MENU_CONTAINER);
        int items = 0;
        for (int i = 0; i < sectors.getChildCount(); i++) {
            // Sectors without an item carry null info; counting the others shows the single cached
            // item fills exactly one sector.
            items += ((MenuItemView) sectors.getChildAt(i)).getMenuFunctionInfo() == null ? 0 : 1;
        }
        assertEquals(1, items);
    }

    @Test
    public void noOverlayPermission_asksFirstAndShowsOnceGranted() throws Exception {
        // Without overlay permission, the SDK asks for it first instead of showing the logo.
        ShadowSettings.setCanDrawOverlays(false);
        String ask = ResourceUtils.getString(app, "a1_sdk_floatview_apply_permission");
        enterServer();
        Dialog[] dialog = new Dialog[1];
        await(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView content = shown.findViewById(ResourceUtils.getResourceId(app, "tv_content"));
                // Scans every shown dialog for the request text and keeps a match once one is
                // found.
                dialog[0] = content != null && ask.contentEquals(content.getText()) ? shown : dialog[0];
            }
            return dialog[0] != null;
        });

        assertFalse(logoShown());
        dialog[0].findViewById(ResourceUtils.getResourceId(app, "tv_confirm")).performClick();
        // The settings screen is started from the application rather than the activity, so it is
        // the app's shadow that holds it.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The data URI points the overlay settings screen at this package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // back in the game with the permission: the next server report shows the logo
        ShadowSettings.setCanDrawOverlays(true);
        activity.sdk.sqSDKReportServerCode(activity, "s7", "r42", "Hero");
        await(this::logoShown);
    }

    @Test
    public void dragOntoTheHiddenBar_hidesTheLogoUntilTheNextStart() throws Exception {
        enterServerAndAwaitLogo();
        FloatView logo = child(FloatView.class);
        int width = activity.findViewById(android.R.id.content).getWidth();
        int statusBar = DisplayUtils.getStatusBarHeight(activity);

        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        // Dragged to the horizontal middle near the top, 10 px below the status bar, where the
        // hide bar sits.
        touch(logo, MotionEvent.ACTION_MOVE, width / 2f + 10, 10 + statusBar);
        shadowOf(Looper.getMainLooper()).idle();
        touch(logo, MotionEvent.ACTION_UP, width / 2f + 10, 10 + statusBar);

        assertFalse(logoShown());
        // Even a report for another server keeps the logo hidden.
        activity.sdk.sqSDKReportServerCode(activity, "s8", "r42", "Hero");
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
        // Three quarters across is nearer the right edge, so the logo docks right on release.
        touch(logo, MotionEvent.ACTION_MOVE, width * 0.75f, 200 + statusBar);
        shadowOf(Looper.getMainLooper()).idle();
        touch(logo, MotionEvent.ACTION_UP, width * 0.75f, 200 + statusBar);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
        // Docked right, the expected left margin is the content width minus 50 dp.
        assertEquals(width - DisplayUtils.dip2px(activity, 50), params.leftMargin);
        // 190 is the 200 px drop less the 10 px offset at which the logo was grabbed; the status
        // bar height added to the move is taken off again.
        assertEquals(190, params.topMargin);
        assertTrue(logoShown());

        // After five idle seconds, the docked logo swaps to the right-side hide image.
        idleFor(5000);
        assertEquals(ResourceUtils.getDrawableId(app, "a1_sdk_floatview_logo_hide_right"),
                shadowOf(logoPart(0).getDrawable()).getCreatedFromResId());

        // the game's view narrows (a resize or rotation): the logo moves with the right edge
        View content = activity.findViewById(android.R.id.content);
        // Narrowing the content by 100 px and laying it out again moves the docked logo by the
        // same 100 px.
        content.getLayoutParams().width = width - 100;
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width - 100 - DisplayUtils.dip2px(activity, 50), params.leftMargin);
    }

    @Test
    public void onDestroy_releasesTheFloatView() throws Exception {
        enterServerAndAwaitLogo();

        // Called through the SDK, as the game would from its own onDestroy.
        activity.sdk.onDestroy(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(logoShown());
        // The role from the server report is dropped too, so a later session starts without it.
        assertNull(FloatViewManager.getInstance().getRoleData());
    }
}

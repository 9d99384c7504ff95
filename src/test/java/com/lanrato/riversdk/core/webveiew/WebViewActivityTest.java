/*
 * Sets up a logged-in user, opens a GM99 page through GM99WebViewUtil from a plain activity, and
 * builds WebViewActivity from the intent that call started. The tests then drive the page through
 * Robolectric's ShadowWebView: toolbar clicks, WebViewClient callbacks and JS bridge calls. Each
 * hand-off to an outside app is checked through the next ACTION_VIEW intent the page started.
 */
package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * A GM99 page in WebViewActivity: the toolbar's buttons, the forum rule, and the JS bridge called
 * the way a page calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebViewActivityTest {

    private static final String PAGE = "https://passport.gameportal.example/center/mobile";

    private Activity game;
    private WebViewActivity page;
    private WebView webView;

    @Before
    public void setUp() {
        // The same token, guest_7001, is passed again to the chat bridge calls below.
        UserInfo.getInstance().setLoggedIn(true);
        UserInfo.getInstance().setServerToken("guest_7001");
        UserInfo.getInstance().setServerCode("s3");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GM99WebViewUtil.openWebView(game, PAGE);
        // Robolectric records the intent from openWebView but does not launch it, so the page
        // activity is built from that captured intent.
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        webView = findWebView(page);
    }

    /**
     * Relies on the layout nesting: the content view's first child is a container whose first
     * child is the WebView.
     */
    public static WebView findWebView(Activity activity) {
        View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) ((android.view.ViewGroup) root).getChildAt(0);
    }

    private void tap(String id) {
        page.findViewById(ResourceUtils.getResourceId(page, id)).performClick();
    }

    private View toolbar() {
        // The toolbar is the close button's grandparent view.
        return (View) page.findViewById(ResourceUtils.getResourceId(page, "iv_close")).getParent().getParent();
    }

    /** Calls a bridge method as WebView does: only an annotated one, on a thread of its own. */
    private void callFromPage(String name, Object... args) throws Exception {
        // The page's JavaScript reaches the bridge under the name sdkCtrl.
        final Object bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl");
        Method method = null;
        // Matches on name and argument count only. When several overloads match, the last one
        // found is used.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                method = m;
            }
        }
        // WebView exposes only methods annotated with @JavascriptInterface, so a call through an
        // unannotated method would not work from a real page.
        assertTrue(name + " is not reachable from the page", method.isAnnotationPresent(JavascriptInterface.class));
        final Method call = method;
        // The bridge runs off the main thread, as it does under WebView.
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, args);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        thread.start();
        // After join, idling the main looper runs any work the bridge posted to the main thread,
        // so the assertions see its effects.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri nextBrowserUrl() {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void toolbar_backForwardReloadClose() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        // Gives the WebView a back-history entry and a newer page before the toolbar's back and
        // forward buttons are tapped.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(PAGE + "?tab=2");

        tap("iv_goback");
        assertEquals(1, shadow.getGoBackInvocations());
        tap("iv_gofoward");
        assertEquals(1, shadow.getGoForwardInvocations());
        tap("iv_reload");
        assertEquals(1, shadow.getReloadInvocations());
        // Back, forward and reload keep the page open. Only the close button finishes it.
        assertFalse(page.isFinishing());
        tap("iv_close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void forumPages_hideToolbarForGood_otherPagesShowIt_otherSchemesLeave() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, toolbar().getVisibility());

        // false means the WebView loads the forum URL itself. The toolbar hides once that page
        // finishes.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://bbs.gameportal.example/t/1"));
        client.onPageFinished(webView, "https://bbs.gameportal.example/t/1");
        assertEquals(View.GONE, toolbar().getVisibility());

        // After returning to a non-forum page, the toolbar is visible again.
        client.shouldOverrideUrlLoading(webView, PAGE);
        client.onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, toolbar().getVisibility());

        // A market: link is taken over and passed to another app as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.gm99.dldl"));
        assertEquals("market", nextBrowserUrl().getScheme());
    }

    @Test
    public void bridge_annotatedMethodsReachThePresenter() throws Exception {
        callFromPage("openFaqInBrowser");
        // The browser URL carries its real target in the forward query parameter.
        Uri faq = Uri.parse(nextBrowserUrl().getQueryParameter("forward"));
        assertEquals("/SupportOrder/create", faq.getPath());

        callFromPage("openChatInBrowser", "guest_7001", "web");
        Uri chat = Uri.parse(nextBrowserUrl().getQueryParameter("forward"));
        assertEquals("mchatkf.gameportal.example", chat.getHost());

        callFromPage("openVIPChatInBrowser", "guest_7001", "web");
        // The VIP chat target differs from the plain chat by domain=4.
        assertEquals("4", Uri.parse(nextBrowserUrl().getQueryParameter("forward")).getQueryParameter("domain"));

        callFromPage("openBrowserWithURL", "https://events.gameportal.example/sdk");
        assertEquals("https://events.gameportal.example/sdk", nextBrowserUrl().toString());

        // the other methods are reached through callMethod; an unknown name does nothing
        callFromPage("callMethod", "noSuchMethod", "{}");
        // The unknown name passed to callMethod leaves the page open.
        assertFalse(page.isFinishing());
        callFromPage("closeWebview");
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageWithoutUrl_closes_unknownWebViewClass_fallsBack() {
        // Without a URL extra, the activity finishes during setup.
        Intent intent = new Intent(game, WebViewActivity.class);
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().isFinishing());

        // With class names that cannot be found for the WebView and the presenter, the page falls
        // back to SDKWebView and still loads the URL.
        intent.putExtra(WebViewActivity.WEBVIEW_PATH, "com.lanrato.riversdk.NoSuchWebView");
        intent.putExtra(WebViewActivity.ACTIVITY_PRESENTER_CLASS_PATH, "com.lanrato.riversdk.NoSuchPresenter");
        intent.putExtra(WebViewActivity.URL, PAGE);
        WebView plain = findWebView(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
        assertEquals(SDKWebView.class, plain.getClass());
        assertEquals(PAGE, shadowOf(plain).getLastLoadedUrl());
    }
}

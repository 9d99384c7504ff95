package com.lanrato.riversdk.core.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The configurable dialog's link buttons: openWebview opens the SDK web view, openBrowser the
 * browser, each after closing the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomDialogTest {

    private static final String LINK = "https://events.gameportal.example/sdk?notice=1";

    @Test
    public void linkButtons_openWebViewOrBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogParams params = new DialogParams()
                .setTitleParams(new TitleParams().setText("Notice"))
                .setContentParams(new ContentParams().setText("Server maintenance tonight."))
                .setConfirmBtnParams(new BtnParams().setText("Details").setAction("openWebview").setLink(LINK))
                .setCancelBtnParams(new BtnParams().setText("Browser").setAction("openBrowser").setLink(LINK));

        CustomDialog dialog = new CustomDialog(activity, params);
        dialog.show();
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm")).performClick();
        assertFalse(dialog.isShowing());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LINK, web.getStringExtra(WebViewActivity.URL));

        dialog = new CustomDialog(activity, params);
        dialog.show();
        View cancel = dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
    }
}

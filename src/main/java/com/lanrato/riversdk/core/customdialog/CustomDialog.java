/*
 * Builds a modal dialog from DialogParams. populate inflates a layout looked up by name, finds the
 * title, content, button and background views, caps the content height at half the screen, and
 * binds whichever title, content, confirm and cancel parameters are present. Each bind step
 * applies text, an optional text colour and a background chosen in priority order: image URL
 * loaded with Glide, then colour string, then drawable. Button clicks are reported to
 * RiverDataMonitor and routed through handleButtonAction. It dismisses the dialog, then opens a
 * link through the optional OpenLinkListener or WebViewUtil, or ends the process.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisplayUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

public class CustomDialog extends BaseDialog implements View.OnClickListener {
    public final static String TAG = "CustomDialog";
    /**
     * Kept from populate so click handling can read each button's action and link. The field is
     * null when that button was not configured.
     */
    private BtnParams confirmParams;
    private BtnParams cancelParams;
    /**
     * Optional hook set through setOpenLinkAction. When it is null, links open through WebViewUtil
     * instead.
     */
    private OpenLinkListener openLinkListener;
    private Activity activity;
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private RelativeLayout contentContainer;

    private ImageView titleBgView;
    private ImageView contentBgView;

    public CustomDialog(Activity activity, DialogParams dialogParams) {
        super(activity);
        this.activity = activity;
        setBackgroundAlpha(0.4f);
        // Views are built in the constructor, so every field is ready before show is called.
        populate(activity, dialogParams);
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the monitor before the action runs and the dialog closes.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(confirmButton)) {
            handleButtonAction(activity, confirmParams);

        } else if (v.equals(cancelButton)) {
            handleButtonAction(activity, cancelParams);
        }
    }

    /**
     * Returns this for chaining, as in new CustomDialog(a, p).setOpenLinkAction(l).show(). It
     * takes effect for any button clicked after it is set.
     */
    public CustomDialog setOpenLinkAction(OpenLinkListener action) {
        this.openLinkListener = action;
        return this;
    }

    /**
     * 展示弹框界面
     */
    @Override
    public void show() {
        super.show();
    }

    private void populate(Activity activity, DialogParams dialogParams) {
        // Layout and view ids are looked up by name through ResourceUtils rather than through
        // generated R fields, so these names must exist as resources.
        rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_custom_dialog_layout"), null);
        setContentView(rootView);
        // With cancelable off, neither the back key nor a tap outside closes the dialog; only the
        // buttons do.
        setCancelable(false);

        titleView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        contentView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        confirmButton = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        cancelButton = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        contentContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "rl_content_container"));

        titleBgView = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_title_bg"));
        contentBgView = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_content_bg"));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A scrolling movement method with non-fading scrollbars lets text beyond the capped
        // height scroll with a visible bar.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        contentView.setScrollbarFadingEnabled(false);
        //动态设置内容描述最大Height，最大为屏幕高度的一半
        int maxContentHeight;
        // In portrait the cap is half the device height, so a screen 1920 pixels tall caps the
        // content at 960. Otherwise it is half the device width.
        if (DisplayUtils.isPortrait(activity)) {   //竖屏
            maxContentHeight = DisplayUtils.getDeviceHeight(activity) / 2;
        } else {
            maxContentHeight = DisplayUtils.getDeviceWidth(activity) / 2;
        }
        contentView.setMaxHeight(maxContentHeight);

        // Runs once before the first draw, when the line count is known, and removes itself first
        // so it does not run on every frame. Text of zero or one line is centred, while longer
        // text keeps the layout's gravity. Returning true lets that draw go ahead.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (contentView.getLineCount() < 2) {
                    contentView.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });

        if (dialogParams != null) {
            // Any exception while binding, such as a colour string that Color.parseColor rejects,
            // is printed, and the parts not yet bound stay as the layout left them.
            try {
                TitleParams titleParams = dialogParams.getTitleParams();
                ContentParams contentParams = dialogParams.getContentParams();
                // Button params are stored even when null, so handleButtonAction treats a missing
                // button config as a plain close.
                confirmParams = dialogParams.getConfirmBtnParams();
                cancelParams = dialogParams.getCancelBtnParams();

                if (titleParams != null) {
                    bindTitle(titleParams);
                }
                if (contentParams != null) {
                    bindContent(contentParams);
                }
                if (confirmParams != null) {
                    bindConfirmButton(confirmParams);
                }
                if (cancelParams != null) {
                    bindCancelButton(cancelParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background priority is URL, then colour string, then drawable. With none of these, the
     * layout's own background stays. If the URL fails to load, the confirm colour resource is
     * shown instead.
     */
    private void bindConfirmButton(BtnParams params) {
        confirmButton.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            confirmButton.setTextColor(Color.parseColor(params.getTextColor()));
        }
        if (!TextUtils.isEmpty(params.getBgUrl())) {
            int defaultColor = ResourceUtils.getColorId(activity, "r1_custom_dialog_confirm_color");
            // The loaded image becomes the button's background through TextViewBackgroundTarget
            // rather than going into an ImageView.
            Glide.with(activity)
                    .load(params.getBgUrl())
                    .apply(new RequestOptions().error(defaultColor))
                    .into(new TextViewBackgroundTarget(confirmButton));
        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            confirmButton.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            confirmButton.setBackground(params.getBgDrawable());
        }
    }

    private void bindTitle(TitleParams params) {
        titleView.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            titleView.setTextColor(Color.parseColor(params.getTextColor()));
        }
        // The URL takes priority over a colour, which in turn takes priority over a drawable. Only
        // the URL path also changes the root view's background.
        if (!TextUtils.isEmpty(params.getBgUrl())) {
            //设置背景图后，背景色设置透明
            rootView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            //设置背景图
            int defaultColor = ResourceUtils.getColorId(activity, "r1_custom_dialog_color");
            Glide.with(activity)
                    .load(params.getBgUrl())
                    .apply(new RequestOptions().error(defaultColor))
                    .into(titleBgView);
        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            titleView.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            titleView.setBackground(params.getBgDrawable());
        }
    }

    private void bindContent(final ContentParams params) {
        contentView.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            contentView.setTextColor(Color.parseColor(params.getTextColor()));
        }

        // The content image needs the container's measured size, so sizing and loading are posted
        // to run after layout. The picture is centre-cropped to the stretched view, and plain
        // white is shown if the load fails.
        if (!TextUtils.isEmpty(params.getBgUrl())) {
            contentBgView.post(new Runnable() {
                @Override
                public void run() {
                    //ImageView的宽改为父布局的宽，高改为父布局的高
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentBgView.getLayoutParams();
                    layoutParams.width = contentContainer.getWidth();
                    layoutParams.height = contentContainer.getHeight();
                    contentBgView.setLayoutParams(layoutParams);

                    //加载网络图片
                    RequestOptions requestOptions = new RequestOptions().error(new ColorDrawable(Color.WHITE)).centerCrop();
                    Glide.with(activity)
                            .load(params.getBgUrl())
                            .apply(requestOptions)
                            .into(contentBgView);
                }
            });
        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            contentContainer.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            contentContainer.setBackground(params.getBgDrawable());
        } else {
            // Unlike the title and the buttons, the content falls back to a white container when
            // no background is given.
            contentContainer.setBackgroundColor(Color.WHITE);
        }
    }

    private void bindCancelButton(BtnParams params) {
        // Made visible only here, so a dialog without cancel params never turns the cancel button
        // visible.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            cancelButton.setTextColor(Color.parseColor(params.getTextColor()));
        }

        //加载或设置取消按钮背景
        if (!TextUtils.isEmpty(params.getBgUrl())) {
            // A failed load falls back to the general dialog colour resource, not the confirm
            // colour used by the other button.
            int defaultColor = ResourceUtils.getColorId(activity, "r1_custom_dialog_color");
            Glide.with(activity)
                    .load(params.getBgUrl())
                    .apply(new RequestOptions().error(defaultColor))
                    .into(new TextViewBackgroundTarget(cancelButton));
        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            cancelButton.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            cancelButton.setBackground(params.getBgDrawable());
        }
    }

    /**
     * The dialog is dismissed before any action runs. A null action, "close" or an unknown action
     * just closes it. A button whose params were not given also just closes it.
     */
    private void handleButtonAction(final Activity activity, BtnParams params) {
        String action = params == null ? null : params.getAction();
        String link = params == null ? null : params.getLink();
        // Dismissing first means the dialog closes even when the action then opens a page or ends
        // the process.
        dismiss();

        if (action == null) {
            return;
        }

        switch (action) {
            case "openWebview":
                // When set, the listener replaces WebViewUtil, and isUriMatcher is false for
                // openWebview. link may be null if the params carry none.
                if (openLinkListener != null) {
                    openLinkListener.openLink(activity, link, false);
                } else {
                    WebViewUtil.openInWebView(activity, link);
                }
                break;

            case "openBrowser":
                // Same routing as openWebview, but isUriMatcher is true.
                if (openLinkListener != null) {
                    openLinkListener.openLink(activity, link, true);
                } else {
                    WebViewUtil.openInBrowser(activity, link);
                }
                break;

            case "exit":
                // 退出游戏
                TaskExecutor.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            System.exit(0);
                        }
                    }
                });
                break;

            case "close":
                // 关闭弹框
                break;
        }
    }

    public interface OpenLinkListener {
        /**
         * Receives the activity, the link from the button params, and isUriMatcher, which is true
         * for openBrowser and false for openWebview.
         */
        void openLink(Activity activity, String url, boolean isUriMatcher);
    }
}

/*
 * Dialog that asks the user to enable notifications. Builder fills a DialogConfig. The constructor
 * inflates a layout looked up by name, finds its views and applies the config. The close icon and
 * the back key call onCancel, and the confirm button calls onConfirm; all three dismiss the dialog
 * first.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 通知权限提示弹窗
 */

public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected Context context;
    protected ImageView closeButton;
    protected Button confirmButton;
    protected TextView contentText;
    protected TextView titleText;
    protected ImageView iconView;

    protected DialogConfig config;

    public NoticePermissionDialog(Context context, DialogConfig config) {
        super(context);

        // Touches outside do not close it, so the user leaves by the close icon, the confirm
        // button or back.
        setCanceledOnTouchOutside(false);

        this.config = config;
        this.context = context;
        // initViews must run first, because bindConfig writes into the views it finds.
        initViews();
        bindConfig();

    }

    @Override
    public void onClick(View v) {
        // Every click is tracked before the dialog is dismissed.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if (v.equals(closeButton)){
            this.dismiss();
            if (config.callback != null){
                config.callback.onCancel();
            }
        }else if (v.equals(confirmButton)){
            this.dismiss();
            if (config.callback != null){
                config.callback.onConfirm();
            }
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // super.onBackPressed closes the dialog; then onCancel runs as it does for the close icon.
        if (config.callback != null){
            config.callback.onCancel();
        }
    }

    protected void initViews() {
        // The layout and view ids are resolved by name at runtime, so any resource with these
        // names in the app package is used.
        View mContentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_notice_permission_dialog"), null);
        setContentView(mContentView);

        contentText = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        titleText = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(context, "tv_title"));
        confirmButton = (Button) mContentView.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        closeButton = (ImageView) mContentView.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        iconView = (ImageView) mContentView.findViewById(ResourceUtils.getResourceId(context,"iv_notice_icon"));

        // Only the close icon and the confirm button get listeners, so only they reach onClick.
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    protected void bindConfig(){
        // Each field is applied only when set. Unset values, such as a null string, contentSize
        // -1, btnColor 0 or a null drawable, keep what the layout defines, so a color value of 0
        // cannot be applied.
        if (StringUtils.isNotEmpty(config.content)){
            contentText.setText(config.content);
        }

        if (config.contentSize != -1){
            // TextView.setTextSize(float) takes the size in scaled pixels.
            contentText.setTextSize(config.contentSize);
        }

        if (StringUtils.isNotEmpty(config.title)){
            titleText.setText(config.title);
        }
        if (StringUtils.isNotEmpty(config.confirmText)){
            confirmButton.setText(config.confirmText);
        }
        if (config.btnColor != 0){
            confirmButton.setBackgroundColor(config.btnColor);
        }

        if (config.iconDrawable != null){
            iconView.setImageDrawable(config.iconDrawable);
        }
    }

    /**
     * Mutable holder read at construction, and again at click time for callback.
     */
    public static class DialogConfig{

        public String content;
        public int contentSize = -1;
        public String confirmText;
        public Drawable iconDrawable;
        public int btnColor;
        public DialogCallback callback;
        public String title;
    }

    /**
     * Each build call hands over the same DialogConfig, so later setter calls change the callback
     * of dialogs already built.
     */
    public static final class Builder{

        private DialogConfig config;

        public Builder(){
            config = new DialogConfig();
        }

        public Builder setContent(String content){
            config.content = content;
            return this;
        }

        public Builder setContentSize(int size){
            config.contentSize = size;
            return this;
        }

        public Builder setComfirmText(String text){
            config.confirmText = text;
            return this;
        }

        /**
         * Stores the Drawable shown in the icon view.
         */
        public Builder setIconResId(Drawable iconDrawable){
            config.iconDrawable = iconDrawable;
            return this;
        }

        public Builder setBtnColor(int color){
            config.btnColor = color;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback callback){
            config.callback = callback;
            return this;
        }

        public NoticePermissionDialog build(Context context){
            return new NoticePermissionDialog(context,config);
        }
    }
}

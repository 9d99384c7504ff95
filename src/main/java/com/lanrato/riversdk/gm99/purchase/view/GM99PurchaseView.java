/*
 * Full-screen GM99 purchase view that shows a spinning loading image and starts the purchase as
 * soon as it is created, driving it through the shared GM99 presenter.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenter;

public class GM99PurchaseView extends PurchaseView {
    public static final String TAG = GM99PurchaseView.class.getSimpleName();

    public GM99PurchaseView(Activity context, Bundle extras) {
        super(context, extras);
        // Set after super returns, so the base constructor cannot yet see the GM99 presenter.
        presenter = GM99PurchasePresenter.getInstance();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        initView(activity);
        // The layout and animation are set up before the purchase starts, so the loading image is
        // already visible while the request runs.
        purchase(activity);
    }

    private void initView(Activity activity) {
        // The layout and view ids are looked up by resource name at runtime.
        int layoutId = ResourceUtils.getLayoutId(activity, "a1_sdk_activity_googlepay");
        inflate(activity, layoutId, this);
        int imageResourceId = ResourceUtils.getResourceId(activity, "pay_loading_image");
        ImageView imageView = (ImageView) findViewById(imageResourceId);
        showAnim(imageView);
    }
}

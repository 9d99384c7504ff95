/*
 * Hosts a purchase screen whose content and behaviour come from an IView built by reflection from
 * the class path in the launching intent. onCreate builds the view and installs it as the content.
 * Lifecycle callbacks and activity results go to the view after the base class has run, and back
 * presses go only to the view. When no view is built, each forwarding method skips it.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.util.ReflectInvoker;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.data.annotation.RiverLogger;

@RiverLogger
public class GooglePlayV3Activity extends BaseActivity
{
    public static final String TAG = "GooglePlayV3Activity";

    /**
     * Stays null when the intent has no class path or the reflective call returns nothing.
     */
    private IView iView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        init();
        // init has already called finish when the class path was empty, so returning here leaves
        // the closing activity without content.
        if (null == iView)
        {
            return;
        }
        setContentView(iView);
        iView.onCreate(this);
    }

    private void init()
    {
        LogHelper.d();

        // viewClassPath,purchaseInfo都有扔到Intent,传递过来.
        Intent intent = getIntent();
        String viewClassPath = intent.getStringExtra("IVIEW_CLASS_PATH");
        if (StringUtils.isNotEmpty(viewClassPath))
        {
            Bundle bundle = new Bundle();
            // The extras cannot be null here, since the class path was just read from them. The
            // view receives a fresh Bundle with every extra, including PURCHASEINFO and
            // PURCHASE_PLATFORM put there by PurchaseManager.openPurchase.
            bundle.putAll(getIntent().getExtras());
            // The activity and the extras bundle are passed as the Activity and Bundle arguments,
            // and the call's result is cast to IView.
            iView = (IView) ReflectInvoker
                    .invokeMethod(viewClassPath, new Class[] { Activity.class, Bundle.class }, new Object[] { this, bundle });
        }
        else
        {
            LogHelper.w(TAG, "the class path is empty!");
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        LogHelper.d();
        super.onStart();
        if (null != iView)
        {
            iView.onStart(this);
        }
    }

    @Override
    protected void onPause()
    {
        LogHelper.d();
        super.onPause();
        if (null != iView)
        {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop()
    {
        LogHelper.d();
        super.onStop();
        if (null != iView)
        {
            iView.onStop(this);
        }
    }

    @Override
    protected void onResume()
    {
        LogHelper.d();
        super.onResume();
        if (null != iView)
        {
            iView.onResume(this);
        }
    }

    @Override
    protected void onRestart()
    {
        LogHelper.d();
        super.onRestart();
        if (null != iView)
        {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (null != iView)
        {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.d();
        super.onDestroy();
        if (null != iView)
        {
            iView.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the back key does not close the activity by itself; any closing
        // is left to the view.
        LogHelper.d();
        if (null != iView)
        {
            iView.onBackPressed();
        }
    }


}

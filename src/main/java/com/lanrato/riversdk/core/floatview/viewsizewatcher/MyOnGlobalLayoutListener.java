/*
 * Registers itself as a global layout listener on the given view's tree observer from inside its
 * constructor, so creating an instance is enough to start receiving callbacks. Subclasses supply
 * onGlobalLayout, and dispose unregisters the listener.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener,Dispose{

    private View mView;

    public MyOnGlobalLayoutListener(View view){
        this.mView = view;
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    @Override
    public void dispose() {
        // removeOnGlobalLayoutListener only exists from API 16; older releases only offer the
        // deprecated removeGlobalOnLayoutListener, which performs the same removal.
        if (Build.VERSION.SDK_INT >= 16) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            //noinspection deprecation
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public abstract void onGlobalLayout();

}

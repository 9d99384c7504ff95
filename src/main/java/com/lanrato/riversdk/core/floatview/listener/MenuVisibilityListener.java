/*
 * Callback told when the float-view menu is shown or hidden.
 */
package com.lanrato.riversdk.core.floatview.listener;

public interface MenuVisibilityListener {

    void onMenushow();

    void onMenuHide();
}

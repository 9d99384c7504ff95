/*
 * Callback for a tap on a float-view menu item, given its menu type and its item info.
 */
package com.lanrato.riversdk.core.floatview.listener;

import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

public interface MenuItemClickListener {

    void onMenuItemClick(String menuType, MenuFunctionInfo menuFunctionInfo);

}

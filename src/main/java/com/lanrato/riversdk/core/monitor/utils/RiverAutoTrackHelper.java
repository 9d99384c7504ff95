/*
 * Turns click callbacks on views and dialogs into monitoring events sent through the
 * RiverDataMonitor singleton. A view click passes a double-click filter, has its details gathered
 * into a map by AopUtil, and is reported under the event type custom_sdk_ui with a page name and a
 * composed button name. A dialog click builds a view_info map from the dialog's activity, its
 * decor-view tag and the clicked button text or list item, and is reported as custom_view_click.
 * Each public method catches every exception and prints it, so a tracking error does not reach the
 * caller's click handling.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.lanrato.riversdk.core.R;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 自动埋点相关的工具类
 */
public class RiverAutoTrackHelper {

    /**
     * Joins the view type, id and content in the button name so the parts stay apart, e.g.
     * Button$$btn_ok$$OK.
     */
    private static final String SEPERATOR = "$$";

    /**
     * 侦测View的点击事件
     */
    public static void trackViewOnClick(Object object, View view) {
        if (null != view) {
            // The pressed state is read at click time and handed on to AopUtil.injectClickInfo
            // through the three-argument overload.
            trackViewOnClick(object, view, view.isPressed());
        }
    }

    /**
     * Builds a page name and a button name from what AopUtil puts in viewInfoMap and reports them.
     * Nothing is sent when AopUtil returns false or when no page name can be found.
     */
    public static void trackViewOnClick(Object object, View view, boolean isPressed) {
        try {
            if (view == null) {
                return;
            }
            //防抖动，防止快速点击
            if (MonitorUtil.isDoubleClick(view)) return;


            Map<String, Object> eventMap = new HashMap<>();
            Map<String, Object> viewInfoMap = new HashMap<>();
            // AopUtil fills viewInfoMap under screen_name, view_container, view_type, view_id and
            // view_content, which are read back below; the casts expect String values or null.
            boolean injectResult = AopUtil.injectClickInfo(object, view, viewInfoMap, isPressed);
            if (injectResult) {
                String screenName = (String) viewInfoMap.get("screen_name");
                String viewContainer = (String) viewInfoMap.get("view_container");
                String viewType = (String) viewInfoMap.get("view_type");
                String viewId = (String) viewInfoMap.get("view_id");
                String viewContent = (String) viewInfoMap.get("view_content");

                StringBuilder eventPageName = new StringBuilder();
                StringBuilder eventName = new StringBuilder();
                // The container name becomes the page name only when the click source object is
                // not itself a View. Otherwise the screen name is used, and if both are empty the
                // page name stays empty.
                if (!TextUtils.isEmpty(viewContainer) && !(object instanceof View)) {
                    eventPageName.append(viewContainer);
                } else if (!TextUtils.isEmpty(screenName)) {
                    eventPageName.append(screenName);
                }
                // The type always starts the name, and id and content are added only when
                // non-empty: type Button, no id and content OK gives Button$$OK. A null type is
                // appended by StringBuilder as the text null.
                eventName.append(viewType);
                if (!TextUtils.isEmpty(viewId)) {
                    eventName.append(SEPERATOR).append(viewId);
                }
                if (!TextUtils.isEmpty(viewContent)) {
                    eventName.append(SEPERATOR).append(viewContent);
                }

                // An event with no page name is skipped entirely.
                if (!TextUtils.isEmpty(eventPageName.toString())) {
                    eventMap.put("button", eventName.toString());
                    // The page name is passed as the second argument, and the composed name
                    // travels in the map under the key button.
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", eventPageName.toString(), eventMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports a click on a dialog button or list row. The value which is the button constant or
     * row index that the DialogInterface listener received.
     */
    public static void trackDialogClick(final DialogInterface dialog, final int which) {
        try {
            Dialog mDialog = null;
            if (dialog instanceof Dialog) {
                mDialog = (Dialog) dialog;
            }

            if (mDialog != null) {
                // The activity is looked up from the dialog's context first, then from the owner
                // activity set on the dialog; if both give null, screen_name is left out.
                Activity mActivity = AopUtil.getActivityFromContext(mDialog.getContext(), null);
                if (mActivity == null) {
                    mActivity = mDialog.getOwnerActivity();
                }

                Map<String, Object> viewInfoMap = new HashMap<>();
                // Reading the id tag is wrapped on its own, so a failure there still lets the
                // event go out, just without view_id.
                try {
                    Window mWindow = mDialog.getWindow();
                    if (mWindow != null) {
                        View decorView = mWindow.getDecorView();
                        String viewId = (String) decorView.getTag(R.id.river_data_monitor_tag_view_id);
                        if (!TextUtils.isEmpty(viewId)) {
                            viewInfoMap.put("view_id", viewId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mActivity != null) {
                    viewInfoMap.put("screen_name", mActivity.getClass().getSimpleName());
                }
                viewInfoMap.put("view_type", "Dialog");

                // Both appcompat AlertDialog classes are probed by name; a class that cannot be
                // loaded just leaves its variable null.
                Class mAlertDialog = null;
                try {
                    mAlertDialog = Class.forName("android.support.v7.app.AlertDialog");
                } catch (Exception e) {
                }
                Class mV7AlertDialog = null;
                try {
                    mV7AlertDialog = Class.forName("androidx.appcompat.app.AlertDialog");
                } catch (Exception e) {
                }

                // Nothing is reported unless at least one of the two classes loaded, even for a
                // framework AlertDialog. When both load, the support-library class is the one
                // tested below.
                if (mAlertDialog != null || mV7AlertDialog != null) {
                    if (mAlertDialog == null) {
                        mAlertDialog = mV7AlertDialog;
                    }

                    if (mDialog instanceof AlertDialog) {
                        android.app.AlertDialog alertDialog = (android.app.AlertDialog) mDialog;
                        // When no button is returned for which, the value is used as a row index
                        // into the list adapter instead.
                        Button button = alertDialog.getButton(which);
                        if (button != null) {
                            if (!TextUtils.isEmpty(button.getText())) {
                                viewInfoMap.put("view_content", button.getText());
                            }
                        } else {
                            ListView listView = alertDialog.getListView();
                            if (listView != null) {
                                Object item = listView.getAdapter().getItem(which);
                                if (item != null) {
                                    // Only String items become view_content; any other adapter
                                    // item leaves it unset.
                                    if (item instanceof String) {
                                        viewInfoMap.put("view_content", item);
                                    }
                                }
                            }
                        }
                    } else if (mAlertDialog.isInstance(mDialog)) {
                        Button button = null;
                        if (null != mDialog) {
                            try {
                                // The appcompat dialog is reached by reflection, so neither
                                // library is needed at compile time. Any reflection failure leaves
                                // button null and falls through to the list lookup.
                                Method method = mDialog.getClass().getMethod("getButton",
                                        int.class);
                                if (method != null) {
                                    button = (Button) method.invoke(mDialog, which);
                                }
                            } catch (Exception e) {
                                button = null;
                            }
                        }
                        if (button != null) {
                            if (!TextUtils.isEmpty(button.getText())) {
                                viewInfoMap.put("view_content", button.getText());
                            }
                        } else {
                            try {
                                // Errors in the reflective list lookup are swallowed, so the event
                                // is still sent, only without view_content.
                                Method method = mDialog.getClass().getMethod("getListView");
                                if (method != null) {
                                    ListView listView = (ListView) method.invoke(mDialog);
                                    if (listView != null) {
                                        Object item = listView.getAdapter().getItem(which);
                                        if (item != null) {
                                            if (item instanceof String) {
                                                viewInfoMap.put("view_content", item);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }


                    Map<String, Object> eventMap = new HashMap<>();
                    // All collected details travel nested under the single key view_info. The same
                    // string, custom_view_click, is passed as both of the first two arguments.
                    eventMap.put("view_info", viewInfoMap);
                    RiverDataMonitor.getInstance().trackEvent("custom_view_click", "custom_view_click", eventMap);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrato.riversdk.core.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class AopUtil {

    private static ArrayList<String> sOSViewPackage = new ArrayList<String>() {
        {
            add("android##widget");
            add("android##support##v7##widget");
            add("android##support##design##widget");
            add("android##support##text##emoji##widget");
            add("androidx##appcompat##widget");
            add("androidx##emoji##widget");
            add("androidx##cardview##widget");
            add("com##google##android##material");
        }
    };

    public static boolean injectClickInfo(Object object, View view, Map<String, Object> eventInfo, boolean isStatefulView) {
        boolean montitor = false;
        if (null != view && null != eventInfo) {
            montitor = true;
            String viewType = "";
            String viewId;
            String screenName;
            CharSequence event = null;

            // 获取view所属page
            Activity activity = AopUtil.getActivityFromContext(view.getContext(), view);

            // 获取view id相关属性值
            viewId = AopUtil.getViewId(view);
            if (!TextUtils.isEmpty(viewId)) {
                eventInfo.put("view_id", viewId);
            }

            if (null != activity) {
                // 获取view所属页面
                screenName = activity.getClass().getSimpleName();
                eventInfo.put("screen_name", screenName);
            }

            // 按View类型获取类型名与内容
            viewType = view.getClass().getCanonicalName();
            if (view instanceof CheckBox) {
                if (isStatefulView) {
                    viewType = getViewType(viewType, "CheckBox");
                    event = ((CheckBox) view).getText();
                } else {
                    return false;
                }
            } else if (view instanceof RadioButton) {
                if (isStatefulView) {
                    viewType = getViewType(viewType, "RadioButton");
                    event = ((RadioButton) view).getText();
                } else {
                    return false;
                }
            } else if (view instanceof ToggleButton) {
                if (isStatefulView) {
                    viewType = getViewType(viewType, "ToggleButton");
                    event = AopUtil.getCompoundButtonText(view);
                } else {
                    return false;
                }
            } else if (view instanceof CompoundButton) {
                if (isStatefulView) {
                    viewType = AopUtil.getViewTypeByReflect(view);
                    event = AopUtil.getCompoundButtonText(view);
                } else {
                    return false;
                }
            } else if (view instanceof Button) {//所有Button
                viewType = getViewType(viewType, "Button");
                event = ((Button) view).getText();
            } else if (view instanceof CheckedTextView) {
                viewType = getViewType(viewType, "CheckedTextView");
                event = ((CheckedTextView) view).getText();
            } else if (view instanceof TextView) {
                viewType = getViewType(viewType, "TextView");
                event = ((TextView) view).getText();
            } else if (view instanceof ImageView) {
                viewType = getViewType(viewType, "ImageView");
                ImageView mImageView = (ImageView) view;
                if (!TextUtils.isEmpty(mImageView.getContentDescription())) {
                    event = mImageView.getContentDescription().toString();
                }
            } else if (view instanceof RatingBar) {
                if (isStatefulView) {
                    viewType = getViewType(viewType, "RatingBar");
                    event = String.valueOf(((RatingBar) view).getRating());
                } else {
                    return false;
                }
            } else if (view instanceof SeekBar) {
                viewType = getViewType(viewType, "SeekBar");
                event = String.valueOf(((SeekBar) view).getProgress());
            } else if (view instanceof Spinner) {
                viewType = getViewType(viewType, "Spinner");
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    // 遍历子view，去掉末尾的分隔符
                    String content = traverseView(stringBuilder, (ViewGroup) view);
                    if (!TextUtils.isEmpty(content)) {
                        content = content.substring(0, content.length() - 1);
                    }
                    event = content;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (view instanceof ViewGroup) {
                viewType = getViewGroupTypeByReflect(view);
                event = view.getContentDescription();
                if (TextUtils.isEmpty(event)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        // 遍历子view，去掉末尾的分隔符
                        String content = traverseView(stringBuilder, (ViewGroup) view);
                        if (!TextUtils.isEmpty(content)) {
                            content = content.substring(0, content.length() - 1);
                        }
                        event = content;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //带有提示的TextView
            if (TextUtils.isEmpty(event) && view instanceof TextView) {
                event = ((TextView) view).getHint();
            }

            //其他View
            if (TextUtils.isEmpty(event)) {
                event = view.getContentDescription();
            }

            //不需要获取view输入框内容
            if (view instanceof EditText) {
                event = "";
            }

            if (!TextUtils.isEmpty(event)) {
                eventInfo.put("view_content", event.toString());
            }
            eventInfo.put("view_type", viewType);

            //拼装view_container
            if (null != object) {
                String viewContainer = object.getClass().getSimpleName();
                eventInfo.put("view_container", viewContainer);
            }
        }
        return montitor;
    }

    public static String getViewGroupTypeByReflect(View view) {
        Class<?> viewClass;
        String viewType = view.getClass().getCanonicalName();
        viewClass = getClassByName("android.support.v7.widget.CardView");
        if (viewClass != null && viewClass.isInstance(view)) {
            viewType = getViewType(viewType, "CardView");
        } else {
            viewClass = getClassByName("androidx.cardview.widget.CardView");
            if (viewClass != null && viewClass.isInstance(view)) {
                viewType = getViewType(viewType, "CardView");
            } else {
                viewClass = getClassByName("android.support.design.widget.NavigationView");
                if (viewClass != null && viewClass.isInstance(view)) {
                    viewType = getViewType(viewType, "NavigationView");
                } else {
                    viewClass = getClassByName("com.google.android.material.navigation.NavigationView");
                    if (viewClass != null && viewClass.isInstance(view)) {
                        viewType = getViewType(viewType, "NavigationView");
                    }
                }
            }
        }

        return viewType;
    }

    /**
     * 遍历子View
     */
    public static String traverseView(StringBuilder stringBuilder, ViewGroup group) {

        try {

            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            }

            if (group == null) {
                return stringBuilder.toString();
            }

            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = group.getChildAt(i);
                if (view.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (view instanceof ViewGroup) {
                    //递归
                    traverseView(stringBuilder, (ViewGroup) view);
                } else {
                    String content = getViewText(view);
                    if (!TextUtils.isEmpty(content)) {
                        stringBuilder.append(content).append("-");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    public static Activity getActivityFromContext(Context context, View targetView) {
        Activity activity = null;
        if (context == null) {
            return activity;
        }

        try {
            if (context instanceof Activity) {
                return (Activity) context;
            }

            if (context instanceof ContextWrapper) {
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }

                if (context instanceof Activity) {
                    activity = (Activity) context;
                }
            } else if (null != targetView) {
                Object fragment = targetView.getTag(R.id.river_data_monitor_tag_view_activity);
                if (null != fragment && fragment instanceof Activity) {
                    activity = (Activity) fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * 获取view唯一标识
     */
    public static String getViewId(View view) {
        String vId = null;
        try {
            vId = (String) view.getTag(R.id.river_data_monitor_tag_view_id);
            if (TextUtils.isEmpty(vId)) {
                if (view.getId() != View.NO_ID) {
                    vId = view.getContext().getResources().getResourceEntryName(view.getId());
                }
            }
        } catch (Exception e) {
        }
        return vId;
    }

    public static String getViewType(String canonicalType, String tagType) {
        String viewType = tagType;
        if (!TextUtils.isEmpty(canonicalType)) {
            if (TextUtils.isEmpty(tagType)) {
                viewType = canonicalType;
            } else {
                if (isOSViewByPackage(canonicalType)) {
                    //系统View
                    viewType = tagType;
                } else {
                    viewType = canonicalType;
                }
            }
        }

        return viewType;
    }

    private static boolean isOSViewByPackage(String canonicalName) {
        boolean isOSView = false;
        if (!TextUtils.isEmpty(canonicalName)) {
            canonicalName = canonicalName.replace(".", "##");
            for (String packageName : sOSViewPackage) {
                if (canonicalName.startsWith(packageName)) {
                    return true;
                }
            }
        }
        return isOSView;
    }

    public static String getCompoundButtonText(View view) {
        String viewText = "UNKNOWN";
        try {
            Method method;
            if (((CompoundButton) view).isChecked()) {
                method = view.getClass().getMethod("getTextOn");
            } else {
                method = view.getClass().getMethod("getTextOff");
            }
            viewText = (String) method.invoke(view);
        } catch (Exception e) {
        }

        return viewText;
    }

    /**
     * 通过反射识别Switch类控件的类型
     */
    public static String getViewTypeByReflect(View view) {
        Class<?> viewClass = null;
        String viewType = view.getClass().getCanonicalName();
        viewClass = getClassByName("android.widget.Switch");
        if (viewClass != null && viewClass.isInstance(view)) {
            viewType = getViewType(viewType, "Switch");
        } else {
            viewClass = getClassByName("android.support.v7.widget.SwitchCompat");
            if (viewClass != null && viewClass.isInstance(view)) {
                viewType = getViewType(viewType, "SwitchCompat");
            } else {

                viewClass = getClassByName("androidx.appcompat.widget.SwitchCompat");
                if (viewClass != null && viewClass.isInstance(view)) {
                    viewType = getViewType(viewType, "SwitchCompat");
                }
            }
        }
        return viewType;
    }

    private static Class<?> getClassByName(String className) {
        Class<?> viewClass = null;
        try {
            viewClass = Class.forName(className);
        } catch (ClassNotFoundException e) {

        }
        return viewClass;
    }

    /**
     * 获取View数据
     */
    public static String getViewText(View view) {

        StringBuilder stringBuilder = new StringBuilder();

        //不需要获取view输入框内容
        if (view instanceof EditText) {
            return "";
        }

        Class<?> viewClass = null;
        try {
            viewClass = Class.forName("android.support.v7.widget.SwitchCompat");
        } catch (Exception e) {
        }

        try {
            if (viewClass == null) {
                try {
                    viewClass = Class.forName("androidx.appcompat.widget.SwitchCompat");
                } catch (Exception e) {
                }
            }

            CharSequence charSequence = null;
            if (view instanceof CheckBox) {
                charSequence = ((CheckBox) view).getText();
            } else if (viewClass != null && viewClass.isInstance(view)) {
                Method method;
                if (((CompoundButton) view).isChecked()) {
                    method = view.getClass().getMethod("getTextOn");
                } else {
                    method = view.getClass().getMethod("getTextOff");
                }
                charSequence = (String) method.invoke(view);
            } else if (view instanceof RadioButton) {
                charSequence = ((RadioButton) view).getText();
            } else if (view instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) view;
                if (toggleButton.isChecked()) {
                    charSequence = ((ToggleButton) view).getTextOn();
                } else {
                    charSequence = ((ToggleButton) view).getTextOff();
                }
            } else if (view instanceof Button) {//所有Button
                charSequence = ((Button) view).getText();
            } else if (view instanceof CheckedTextView) {
                charSequence = ((CheckedTextView) view).getText();
            } else if (view instanceof TextView) {
                charSequence = ((TextView) view).getText();
            } else if (view instanceof ImageView) {
                ImageView mImageView = (ImageView) view;
                if (!TextUtils.isEmpty(mImageView.getContentDescription())) {
                    charSequence = mImageView.getContentDescription().toString();
                }
            } else {
                charSequence = view.getContentDescription();
            }

            //带有提示的TextView
            if (TextUtils.isEmpty(charSequence) && view instanceof TextView) {
                charSequence = ((TextView) view).getHint();
            }

            if (!TextUtils.isEmpty(charSequence)) {
                stringBuilder.append(charSequence);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * 获取view 所属的fragment
     */
    public static Object getFragmentFromView(View view) {
        if (view == null) {
            return null;
        }

        try {

            String old_name = (String) view.getTag(R.id.river_data_monitor_tag_view_fragment_name);
            String new_name = (String) view.getTag(R.id.river_data_monitor_tag_view_fragment_name2);

            String fixed_name = "";
            if (!TextUtils.isEmpty(new_name)) {
                fixed_name = new_name;
            } else {
                fixed_name = old_name;
            }

            if (!TextUtils.isEmpty(fixed_name)) {
                return Class.forName(fixed_name).newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

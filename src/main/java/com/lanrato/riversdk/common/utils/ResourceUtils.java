package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Looks resources up by name in the app package, so SDK code needs no R class. An id of 0 means
 * the resource does not exist.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // Resources are looked up in the app package, so SDK resources must be merged into the
        // app.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * Returns "" when no string resource has that name.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Check for 0 first; getString(0) would throw Resources.NotFoundException.
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * View id (type "id").
     */
    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    /**
     * The color resource id, not the color value.
     */
    public static int getColorId(Context context, String name) {
        // Pass the result to getColor, not to a view as a color value.
        return getIdentifier(context, name, "color");
    }

    /**
     * The ARGB value of the color resource; a missing color throws Resources.NotFoundException.
     */
    public static int getColor(Context context, String name) {
        // Passing the theme resolves colors that refer to theme attributes.
        return context.getResources().getColor(getColorId(context, name), context.getTheme());
    }

    /**
     * Background that shows the pressed drawable while pressed and the normal one otherwise.
     */
    public static Drawable addStateDrawable(Context context, String normalName, String pressedName) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must go first: StateListDrawable uses the first matching entry, and
        // the empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(getDrawableId(context, pressedName), context.getTheme()));
        drawable.addState(new int[]{},
                context.getResources().getDrawable(getDrawableId(context, normalName), context.getTheme()));
        return drawable;
    }
}

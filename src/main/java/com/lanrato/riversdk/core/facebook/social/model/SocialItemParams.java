package com.lanrato.riversdk.core.facebook.social.model;

/**
 * One row of the social centre's menu: icon and text by resource name, and how it starts out.
 */
public class SocialItemParams {

    /**
     * All fields are final, so selected and redPoint give only how a row starts out.
     */
    private final String iconName;
    private final String textName;
    private final boolean selected;
    private final boolean redPoint;

    /**
     * Icon and text are resource names that are looked up by name, not R ids, so a typo fails only
     * at run time.
     */
    public SocialItemParams(String iconName, String textName, boolean selected, boolean redPoint) {
        this.iconName = iconName;
        this.textName = textName;
        this.selected = selected;
        this.redPoint = redPoint;
    }

    /**
     * Drawable resource name.
     */
    public String getIconName() {
        return iconName;
    }

    /**
     * String resource name.
     */
    public String getTextName() {
        return textName;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }
}

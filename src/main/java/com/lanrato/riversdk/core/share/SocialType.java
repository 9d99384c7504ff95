package com.lanrato.riversdk.core.share;

/**
 * Social apps a share can go to; getSimpleName is the name sent with share and invite events.
 */
public enum SocialType {
    /**
     * The strings are sent as they are. Renaming a constant keeps them, but changing a string
     * changes what the events carry.
     */
    FACEBOOK_TYPE("facebook"),
    MESSENGER_TYPE("messenger"),
    LINE_TYPE("line"),
    KAKAO_TYPE("kakao");

    private final String simpleName;

    SocialType(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getSimpleName() {
        return simpleName;
    }
}

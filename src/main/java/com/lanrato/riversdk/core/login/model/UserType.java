package com.lanrato.riversdk.core.login.model;

/**
 * Account type a user logged in with.
 */
public enum UserType {
    /**
     * No user logged in.
     */
    NULL_TYPE,
    /**
     * SDK account with name and password.
     */
    NORMAL_TYPE,
    /**
     * Guest login (the spelling is the stored name).
     */
    ANYNOMOUS_TYPE,
    /**
     * Constant names are stored in preferences, so renaming one makes old stored values read as
     * NULL_TYPE.
     */
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    TWITTER_TYPE;

    /**
     * Parses a stored type name (as written by name()); empty or unknown text gives NULL_TYPE.
     */
    public static UserType toUserType(String type) {
        if (type != null) {
            for (UserType userType : values()) {
                // Ignores case and surrounding spaces, so " facebook_type" parses too.
                if (userType.name().equalsIgnoreCase(type.trim())) {
                    return userType;
                }
            }
        }
        return NULL_TYPE;
    }
}

package com.lanrato.riversdk.core.facebook.social.model;

/**
 * A Facebook friend who plays the game; the field names are the keys of its JSON form.
 */
public class Friend {

    /**
     * The id a game request to this friend is sent to.
     */
    private String token;
    private String name;
    private String picture;
    private String fbId;

    /**
     * Filled from the friend bundle keys inviteToken, name, picture and fbid. Of its fields, only
     * the name is read back.
     */
    public Friend() {
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }
}

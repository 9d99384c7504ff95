package com.lanrato.riversdk.core.social.model;

/**
 * What to share; each platform handler reads the fields it supports.
 */
public class ShareContent {

    public String title;
    public String text;
    public String description;
    /**
     * Link the share opens.
     */
    public String link;
    /**
     * Link the share opens on platforms that call it a target (Kakao).
     */
    public String target;
    /**
     * All fields start null. A handler reads only the fields it supports.
     */
    public String imageUrl;

    public ShareContent() {
    }
}

package com.lanrato.riversdk.functions.line;

import android.app.Activity;

import com.lanrato.riversdk.functions.line.LineWrapper.LineCallback;

/**
 * LINE share for the social component, by the line:// intents of LineWrapper.
 */
public class LineSocialApi {

    public LineSocialApi() {
    }

    /**
     * imagePath is an absolute path, so it starts with the '/' the LINE image link needs.
     */
    public void shareImage(Activity activity, String imagePath, LineCallback<Boolean> callback) {
        // The path goes on unchanged, so a relative path does not get the leading '/'.
        LineWrapper.getInstance().lineSharePhoto(activity, imagePath, callback);
    }

    /**
     * The text and the link go out as one message; a missing part is left empty.
     */
    public void shareText(Activity activity, String text, String link, LineCallback<Boolean> callback) {
        // Null parts become "", so lineShare never gets null.
        LineWrapper.getInstance().lineShare(activity, text == null ? "" : text, link == null ? "" : link, callback);
    }
}

package com.lanrato.riversdk.core.customdialog;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that puts the loaded image (or the error drawable) as a TextView's background, so
 * a button keeps its text over the image.
 */
public class TextViewBackgroundTarget extends CustomViewTarget<TextView, Drawable> {

    public TextViewBackgroundTarget(TextView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setBackground(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A null error drawable leaves the current background as it is.
        if (errorDrawable != null) {
            view.setBackground(errorDrawable);
        }
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        // Glide calls this when the request is cleared; the old image must be dropped here so a
        // recycled bitmap is never drawn. A null placeholder removes the background.
        view.setBackground(placeholder);
    }
}

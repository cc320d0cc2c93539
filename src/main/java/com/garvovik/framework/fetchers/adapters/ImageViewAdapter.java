/*
 * Shows loaded data in an ImageView. setImageView must be called before updateUI.
 */
package com.garvovik.framework.fetchers.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.garvovik.framework.fetchers.IResourceAdapter;

public class ImageViewAdapter implements IResourceAdapter {

    private ImageView imageView;

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void updateUI(Object data) {
        // Data of any other type throws ClassCastException. Null data clears the image.
        Drawable drawable = (Drawable) data;
        imageView.setImageDrawable(drawable);
    }
}

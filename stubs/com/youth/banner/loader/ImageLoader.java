package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Stand-in for the Banner library's image loader type (com.youth.banner, not served): a banner
 * hands each of its items and the image view that shows it to displayImage.
 */
public abstract class ImageLoader implements Serializable {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

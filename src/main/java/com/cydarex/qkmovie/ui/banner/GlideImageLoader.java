/*
 * Loads banner images: each banner item is taken as an AlbumModel, and its picW URL is fetched
 * with Glide as a bitmap. The bitmap is center-cropped, given rounded corners (radius 20, margin
 * 0) and shown in the given ImageView. An optional BitmapCallback, set through the chainable
 * setCallback, receives the loaded bitmap. On failure it receives the placeholder drawable decoded
 * as a bitmap instead, and in both cases the request model comes along as a string.
 */
package com.cydarex.qkmovie.ui.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.youth.banner.loader.ImageLoader;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideImageLoader extends ImageLoader {

    private static final long serialVersionUID = 7338929115611451024L;

    /**
     * extra is String.valueOf of the Glide model, that is the cleaned picW URL that was requested.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap, String extra);
    }

    private BitmapCallback callback;

    public GlideImageLoader setCallback(BitmapCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Used both as Glide's error drawable and as the bitmap handed to the callback when loading
     * fails.
     */
    private final int placeholderRes = R.drawable.xml_box_cover_bg;

    @Override
    public void displayImage(final Context context, Object item, final ImageView imageView) {

        // The banner must be fed AlbumModel items, since any other type makes this cast throw; a
        // null item just leaves the view unchanged.
        AlbumModel albumModel = (AlbumModel) item;
        if (albumModel == null) return;
        MultiTransformation multiTransformation = new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL));
        Log.e("TAG", "displayImage: "+ albumModel.getPicW());
        String picW = albumModel.getPicW().replace("\\","");
        Glide.with(context)
                .asBitmap()
                .load(picW)
                .thumbnail(1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(multiTransformation))
                .error(placeholderRes)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The callback is read when the load finishes, so one set after
                        // displayImage still gets the result.
                        if (callback != null) {
                            callback.onBitmapReady(ImageUtils.getBitmap(placeholderRes), String.valueOf(model));
                        }
                        // Returning false lets Glide go on to show the error drawable in the
                        // ImageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onBitmapReady(resource, String.valueOf(model));
                        }
                        // Returning false lets Glide still set the bitmap on the ImageView itself.
                        return false;
                    }
                })
                .into(imageView);
    }
}

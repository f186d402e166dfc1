/*
 * Static helpers shared across the app: debug-only logging, conversion between HH:MM:SS strings
 * and milliseconds, access to the player's VideoViewManager, and detaching a view from a
 * FrameLayout. A lazily created singleton offers Glide image loading into an ImageView. Each
 * loading variant strips backslashes from the URL and shows a drawable while loading and on error.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydarex.qkmovie.R;

import java.util.Formatter;
import java.util.Locale;

import app.config.ServiceConfig;
import jp.wasabeef.glide.transformations.BlurTransformation;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class MediaHelper {

    /**
     * Logs only when ServiceConfig.FLAG_DEBUG_MODE is set; other utilities import this for their
     * debug output.
     */
    public static void logDebug(String tagParam, Object message) {
        if (ServiceConfig.FLAG_DEBUG_MODE) {
            LogUtils.dTag(tagParam, message);
        }
    }

    /**
     * Puts the runtime class of ctx into the tag so the log shows which screen wrote it.
     */
    public static void logDebugWithClass(String tagParam, String msg, Context ctx) {
        if (ServiceConfig.FLAG_DEBUG_MODE) {
            LogUtils.d(
                    "CLASSNAME:" + ctx.getClass().getName() + " TAG:" + tagParam,
                    msg
            );
        }
    }

    /**
     * Expects at least three colon-separated numbers as hours, minutes and seconds; extra parts
     * are ignored. Empty input or fewer parts give 0, and a non-numeric part throws
     * NumberFormatException. E.g. "01:02:03" gives 3600 + 120 + 3 = 3723 s, returned as 3723000.
     */
    public static long parseDurationMillis(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        String[] timeSplits = duration.split(":");
        if (timeSplits.length < 3) {
            return 0;
        }
        int times = 0;
        times += Integer.parseInt(timeSplits[0]) * 60 * 60;
        times += Integer.parseInt(timeSplits[1]) * 60;
        times += Integer.parseInt(timeSplits[2]);
        // The 1000L makes the millisecond product a long.
        return times * 1000L;
    }

    /**
     * Inverse of parseDurationMillis: milliseconds are truncated to whole seconds and hours are
     * not wrapped at 24. E.g. 3723999 gives 3723 s, which prints 01:02:03.
     */
    public static String formatDuration(long duration) {
        StringBuilder mFormatBuilder = new StringBuilder();
        // Locale.US keeps the digits ASCII whatever the device locale.
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.US);
        long totalSeconds = duration / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    public static VideoViewManager getVideoViewManager() {
        return VideoViewManager.instance();
    }

    private static MediaHelper mInstance;

    /**
     * The null check is repeated under the class lock, so two first calls that both pass the outer
     * check build only one instance.
     */
    public static MediaHelper getInstance() {
        if (mInstance == null) {
            synchronized (MediaHelper.class) {
                if (mInstance == null) {
                    mInstance = new MediaHelper();
                }
            }
        }
        return mInstance;

    }


    /**
     * Null is ignored, and a view whose parent is not a FrameLayout is left attached.
     */
    public static void removeFromParent(View mediaView) {
        if (mediaView == null) return;
        ViewParent parent = mediaView.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;
            frameLayout.removeView(mediaView);
        }
    }


    public void clearImage(@NonNull Context ctx, @NonNull ImageView targetImageView) {
        // Cancels any pending load for the view and frees the resource it showed.
        Glide.with(ctx).clear(targetImageView);
    }

    public void loadCover(@NonNull String cover, @NonNull ImageView imageView, @NonNull Context ctx) {
        String coverUrl = cover.replace("\\", "");
        // Caches both the original and the transformed data on disk; dontAnimate shows the bitmap
        // without a cross-fade.
        Glide.with(ctx)
                .asBitmap()
                .load(Uri.parse(coverUrl))
                .thumbnail(1.0f)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.xml_box_cover_normal)//默认图片
                .error(R.drawable.xml_box_cover_normal)//加载失败
                .into(imageView);

    }


    public void loadRoundedCover(@NonNull String cover, @NonNull ImageView imageView, @NonNull Context ctx, int radius) {
        String coverUrl = cover.replace("\\", "");

        // CenterInside runs first, so corners are rounded on the fitted bitmap. radius is the
        // corner radius in pixels.
        MultiTransformation transformation = new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius));

        Glide.with(ctx)
                .asBitmap()
                .load(Uri.parse(coverUrl))
                .thumbnail(1.0f)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(transformation))
                .placeholder(R.drawable.xml_box_cover_bg)//默认图片
                .error(R.drawable.xml_box_cover_bg)//加载失败
                .into(imageView);
    }

    /**
     * 圆角图（如头像），占位与出错时显示给定的图
     */
    public void loadRoundedCover(@NonNull String cover, @NonNull ImageView imageView, @NonNull Context ctx, int radius,
                                 @DrawableRes int placeholder, @DrawableRes int error) {
        // Unlike the four-argument overload it sets no thumbnail, animation or disk cache option,
        // so the library defaults apply.
        Glide.with(ctx)
                .asBitmap()
                .load(Uri.parse(cover.replace("\\", "")))
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius))))
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    /**
     * Same loading as loadCover, blurred with the given radius and sampling.
     */
    public void loadBlurredCover(@NonNull String cover, @NonNull ImageView imageView, @NonNull Context ctx, int radius, int sampling) {
        String coverUrl = cover.replace("\\", "");
        // radius and sampling go straight to BlurTransformation, applied as the bitmap transform.
        Glide.with(ctx)
                .asBitmap()
                .load(Uri.parse(coverUrl))
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(radius, sampling)))
                .thumbnail(1.0f)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.xml_box_cover_normal)//默认图片
                .error(R.drawable.xml_box_cover_normal)//加载失败
                .into(imageView);

    }

}

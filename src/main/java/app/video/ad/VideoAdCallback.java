/*
 * Kotlin one-argument callback that casts its argument to String, hands it to the fragment's
 * closeAd and returns null; a non-String argument throws ClassCastException.
 */
package app.video.ad;

import com.cydarex.qkmovie.ui.video.VideoPlayerAdFragment;

import kotlin.jvm.functions.Function1;

public final class VideoAdCallback implements Function1{

    public final VideoPlayerAdFragment fragment;

    public VideoAdCallback(VideoPlayerAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o) {
        fragment.closeAd((String) o);
        return null;
    }
}

/*
 * Sizes a SurfaceView so the video keeps its aspect ratio inside the container, or the screen in
 * fullscreen, and centers it. The video and container sizes must be set first; layoutVideo does
 * nothing while either of them or the surface view is null. The host view is held weakly, so the
 * helper does not keep it alive.
 */
package app.layout;

import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class VideoLayoutHelper {

    public static class VideoSize {
        public int width;
        public int height;
        public VideoSize(int width, int height, float sourcePAR) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class ContainerSize {
        public int width;
        public int height;
        public ContainerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public WeakReference<View> viewRef;
    public ContainerSize containerSize;
    public VideoSize videoSize;

    public VideoLayoutHelper(View view) {
        viewRef = new WeakReference<>(view);
    }

    public View getView() {
        // Yields null when the reference is unset or its view has been collected.
        return viewRef != null ? viewRef.get() != null ? viewRef.get() : null : null;
    }

    public VideoSize getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(VideoSize videoSize) {
        this.videoSize = videoSize;
    }

    public ContainerSize getContainerSize() {
        return containerSize;
    }

    public void setContainerSize(ContainerSize containerSize) {
        this.containerSize = containerSize;
    }

    public void layoutVideo(SurfaceView surfaceView, boolean fullscreen) {
        if (surfaceView != null && getVideoSize() != null && getContainerSize() != null) {
            int parentWidth = getContainerSize().getWidth();
            int parentHeight = getContainerSize().getHeight();
            float parentRatio = (float)parentWidth / (float)parentHeight;
            float videoRatio = (float)getVideoSize().getWidth() / (float)getVideoSize().getHeight();
            if (fullscreen) {
                // Fullscreen bounds come from the screen instead of the container, with the status
                // bar height taken off the width.
                int screenWidth = ScreenUtils.getScreenWidth(getView().getContext()) - ScreenUtils.getStatusBarHeight(getView().getContext());
                int screenHeight = ScreenUtils.getScreenHeight(getView().getContext());
                float screenRatio = (float)screenWidth/screenHeight;
                // A video wider than the screen fills the width and gets a shorter height;
                // otherwise it fills the height.
                if (videoRatio > screenRatio) {
                    parentWidth = screenWidth;
                    parentHeight = (int)((float)screenWidth / videoRatio);
                } else {
                    parentHeight = screenHeight;
                    parentWidth = (int)((float)screenHeight * videoRatio);
                }
            } else {
                // Example: container 1000x500 (ratio 2.0) and video 1280x720 (about 1.78); the
                // video is narrower, so height stays 500 and width becomes 888.
                if (videoRatio > parentRatio) {
                    parentHeight = (int)((float)parentWidth / videoRatio);
                } else {
                    parentWidth = (int)((float)parentHeight * videoRatio);
                }
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parentWidth, parentHeight);
            // Gravity.CENTER splits the leftover space evenly, leaving bars on both sides.
            layoutParams.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(layoutParams);
            // Asks the host view for a layout pass so the new size is applied.
            getView().requestLayout();
        }
    }
}

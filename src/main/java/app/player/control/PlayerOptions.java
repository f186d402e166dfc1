/*
 * Lets a controller change playback speed without depending on the concrete player view.
 */
package app.player.control;

/**
 * 控制器可调的播放器选项
 */
public interface PlayerOptions {
    void setVideoSpeed(float speed);
}

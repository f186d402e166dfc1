/*
 * Callback through which a player control reports button clicks and playback progress to its
 * owner.
 */
package app.player.control;

import android.view.View;

/**
 * 播放器控件回调：按钮点击与播放进度
 */
public interface PlayerEventListener {
    void onClick(View view);

    /**
     * @param position 当前位置（毫秒）
     * @param duration 总时长（毫秒）
     * @param percent  已播放的百分比（0-100）
     */
    void onProgress(int position, int duration, int percent);
}

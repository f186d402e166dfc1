package app.common.movie.event;

/**
 * 离开短视频播放页时发出的事件（粘性）
 */
public class ShortVideoExitEvent {
}

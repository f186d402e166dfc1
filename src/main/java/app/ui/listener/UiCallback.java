package app.ui.listener;

/**
 * 标记：返回键直接关闭所在页面的 Fragment
 */
public interface UiCallback {
}

package app.flag;

/**
 * 启动页结束、进入主界面的事件
 */
public class CloseEvent {
}

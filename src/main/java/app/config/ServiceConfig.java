/*
 * Holds a process-wide debug flag, off by default and not final, so it can be switched at run
 * time.
 */
package app.config;

/**
 * 调试开关：打开后输出调试日志
 */
public class ServiceConfig {
    public static boolean FLAG_DEBUG_MODE = false;
}

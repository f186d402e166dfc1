/*
 * Defines the logging calls used through LogPrinter.getInstance, for formatted messages and
 * throwables.
 */
package app.logging;

public interface Logger {
    void logError(Throwable e);

    void log(String template, Object... arguments);
}

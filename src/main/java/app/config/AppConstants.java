/*
 * Holds static version, build code and channel strings; the reporter sends the version.
 */
package app.config;

public class AppConstants {
    public static String sdkVersion = "2.1.6.6";

    public static String buildCode = getBuildCode();

    public static String getBuildCode() {
        return "2001075";
    }

    public static String appChannel = "demochannel";
}

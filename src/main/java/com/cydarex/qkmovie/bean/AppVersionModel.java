/*
 * Holds the latest version number and its url, and compares that version against another dotted
 * version string.
 */
package com.cydarex.qkmovie.bean;

/**
 * 最新版本信息
 */
public class AppVersionModel {
    private String newVersion;
    private String url;

    public String getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Compares the dotted parts as numbers, a missing part counting as 0: 1.1 is newer than 1.0.9.
     */
    public boolean isNewerThan(String version) {
        String[] newParts = newVersion.split("\\.");
        String[] parts = version.split("\\.");
        int compared = 0;
        // The loop stops at the first part that differs. "1.2" against "1.2.0" stays equal and
        // returns false, and a part that is not a plain integer makes parseInt throw.
        for (int i = 0; compared == 0 && i < Math.max(newParts.length, parts.length); i++) {
            compared = Integer.compare(i < newParts.length ? Integer.parseInt(newParts[i]) : 0,
                    i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        return compared > 0;
    }
}

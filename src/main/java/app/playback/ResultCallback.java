/*
 * Callback for the offline play-URL lookup, which receives a success flag and a URL that callers
 * set to empty on failure.
 */
package app.playback;

public interface ResultCallback {
    void onResult(boolean success, String url);
}

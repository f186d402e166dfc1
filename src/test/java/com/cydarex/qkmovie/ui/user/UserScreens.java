/*
 * Static helpers shared by the user-screen tests: building AlbumModel entries as the player stores
 * them, reading text, finding views by their text, tapping buttons in the latest popup, and
 * checking which activity was started. It also holds the update-flow steps. These copy an APK to
 * where the server serves it, write version lists into TestServer's data, and walk check-update
 * and install through popups, toasts and the started install Intent. The steps that hit the
 * network wait through TestServer.waitUntil rather than idling the looper. started consumes the
 * next started Intent, so each start is checked once and in the order it happened.
 */
package com.cydarex.qkmovie.ui.user;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.TestServer.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.setting.SettingActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import app.storage.LocalCache;

/** What the user screens' tests share: rows of the list screens, the confirm popup, started screens. */
final class UserScreens {
    private UserScreens() {
    }

    /** An album as the player stores it after watching the episode to the percent. */
    static AlbumModel watched(String albumId, String name, String videoType, String episode, int percent) {
        AlbumModel album = new AlbumModel();
        album.setAlbumId(albumId);
        album.setName(name);
        album.setVideoType(videoType);
        // The wide picture path is built from the album id, so each album points at its own image.
        album.setPicW("http://127.0.0.1:8765/img/" + albumId + "_w.jpg");
        PlayEpisodesModel current = new PlayEpisodesModel();
        // The episode and percent are what the list rows read back, for example episode 1 at 10
        // percent.
        current.setEpisode(episode);
        album.setmCurrPlayEpisodes(current);
        album.setmCurPercent(percent);
        return album;
    }

    static String text(View parent, int id) {
        // Throws NullPointerException when no view under parent has the id, and ClassCastException
        // when the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the button with this text in the latest popup. */
    static void tapInPopup(String label) {
        Dialog popup = ShadowDialog.getLatestDialog();
        // Fails with a NullPointerException if no dialog has been shown at all, because
        // getLatestDialog is then null.
        assertTrue(popup.isShowing());
        View button = find(popup.getWindow().getDecorView(), label);
        // The label is the failure message, naming the button that was not found.
        assertNotNull(label, button);
        button.performClick();
    }

    /**
     * Depth-first search with children in index order, returning the first TextView (buttons
     * included, since they extend it) whose whole text equals label, or null when none matches.
     */
    static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The server serves the APKs of its app versions from the apk folder beside its data file. */
    static final Path SERVED_APK = Paths.get("target", "tmp", "apk", "qkmovie-1.1.0.apk");
    private static final Path APK = Paths.get("stubs", "server", "apk", "qkmovie-1.1.0.apk");

    static void serveApk() throws IOException {
        // Creates the folders first so the copy works on a fresh build directory; REPLACE_EXISTING
        // lets repeated runs overwrite the file.
        Files.createDirectories(SERVED_APK.getParent());
        Files.copy(APK, SERVED_APK, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Replaces appVersions in TestServer's data with one entry per version and saves it; for
     * example "1.1" becomes {version 1.1, apk qkmovie-1.1.apk}. Only a version whose name matches
     * SERVED_APK has a served file behind it.
     */
    static void serveVersions(String... versions) throws Exception {
        JsonObject data = TestServer.data();
        JsonArray list = new JsonArray();
        for (String version : versions) {
            JsonObject entry = new JsonObject();
            entry.addProperty("version", version);
            entry.addProperty("apk", "qkmovie-" + version + ".apk");
            list.add(entry);
        }
        data.add("appVersions", list);
        TestServer.save(data);
    }

    /** Check update against the installed 1.0.0 compares the versions part by part. */
    static void checkUpdateComparesThePartsOfTheVersions(View screen) throws Exception {
        serveVersions("1.1");
        screen.findViewById(R.id.user_update).performClick();
        // The check answers after a network call, so this waits for the popup instead of idling
        // the looper.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本【1.1】,是否更新?"));
        tapInPopup("取消");
        serveVersions("0.9.9.9");
        screen.findViewById(R.id.user_update).performClick();
        waitUntil(() -> "当前已经是最新版本，无需更新".equals(latestToast()));
    }

    /**
     * An album played to 0 % elsewhere comes first in the history strip when the screen is back:
     * its row, which showed the progress of another album, shows none.
     */
    static void rowOfAnUnwatchedPlayShowsNoProgress(ActivityController<?> screen, RecyclerView history) {
        // Pausing, storing and resuming makes the screen reload its history strip on resume, with
        // the new 0 percent entry first.
        screen.pause();
        LocalCache.getInstance().addPlayHistory(watched("1003", "山海奇谈", "3", "4", 0));
        screen.resume();
        // Two rows are expected, the new entry and the one already stored.
        waitUntil(() -> history.getChildCount() == 2);
        assertEquals("山海奇谈", text(history.getChildAt(0), R.id.user_item_title));
        // A 0 percent entry hides its progress subtitle, even in a recycled row that showed a
        // percentage before.
        assertEquals(View.GONE, history.getChildAt(0).findViewById(R.id.user_item_subtitle).getVisibility());
    }

    /** Taps check update, confirms the newer version, and waits for the install of the download. */
    static Intent updateAndInstall(View screen) throws Exception {
        screen.findViewById(R.id.user_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapInPopup("确定");
        // The install starts only after the download finishes, so this waits for any started
        // activity.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install must be a view of an APK MIME type through the app's file provider
        // authority.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("com.cydarex.qkmovie.utilcode.fileprovider", apk.getAuthority());
        // Locates the download by the URI's last segment under getFilesDir, then compares it byte
        // for byte with the source APK.
        File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), apk.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(APK), Files.readAllBytes(downloaded.toPath()));
        assertEquals("下载完成", latestToast());
        return install;
    }

    /** Opens the settings from the screen, clears the cache there and comes back to the screen. */
    static void clearCache(ActivityController<?> screen) {
        // The click starts SettingActivity, which is built below from that very Intent.
        screen.get().findViewById(R.id.user_btn_setting).performClick();
        screen.pause();
        // started also checks that the started Intent is for SettingActivity before it is used.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        setting.findViewById(R.id.setting_btn_cache_clear).performClick();
        setting.findViewById(R.id.top_btn_back).performClick();
        // Resuming lets the screen refresh after the cache was cleared.
        screen.resume();
    }

    /** The screen started last, which must be of the given class. */
    static Intent started(Class<?> screen) {
        // getNextStartedActivity removes the Intent it returns, so a second call sees the start
        // after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

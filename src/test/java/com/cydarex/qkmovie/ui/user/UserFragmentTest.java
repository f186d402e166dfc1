/*
 * Checks the user tab as MainActivity hosts it, and the download manager behind its update button.
 * History and favourites are produced by playing albums through the player for a set time, then
 * the tab's strips are compared with what the local cache recorded. Update tests change the
 * versions and APK the test server offers. Download tests call DownloadManager directly, including
 * against a bare HttpServer that sends no length, to show that concurrent and partial downloads
 * end with one complete file in the app's files directory.
 */
package com.cydarex.qkmovie.ui.user;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.user.UserScreens.SERVED_APK;
import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.ui.user.UserScreens.serveApk;
import static com.cydarex.qkmovie.ui.user.UserScreens.serveVersions;
import static com.cydarex.qkmovie.ui.user.UserScreens.started;
import static com.cydarex.qkmovie.ui.user.UserScreens.tapInPopup;
import static com.cydarex.qkmovie.ui.user.UserScreens.text;
import static com.cydarex.qkmovie.ui.user.UserScreens.watched;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.setting.SettingAboutActivity;
import com.cydarex.qkmovie.ui.setting.SettingActivity;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download.DownloadManager;
import app.download.DownloadObserver;
import app.storage.LocalCache;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    @Before
    public void setUp() throws Exception {
        Playback.start();
        // Every test starts with the APK served; the failed-download test deletes it and then
        // serves it again itself.
        serveApk();
    }

    /** The user tab, as the main screen hosts it. */
    private static View userTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.showTab(main, UserFragment.class);
        // The root view of any view in the tab holds the whole tab, which is what the helpers
        // search.
        return main.findViewById(R.id.user_update).getRootView();
    }

    /** Plays the album's first episode for the time, favourites it, and leaves with back. */
    private static void watch(Activity from, String albumId, String ceCode, long millis) {
        VideoActivity video = Playback.open(from, albumId);
        // Waits until the player is playing the URL built from the album, the episode code and the
        // quality string given.
        waitUntil(() -> Playback.plays(Playback.url(albumId, ceCode, "720")));
        waitUntil(() -> video.findViewById(R.id.play_detail_content) != null
                && ((RecyclerView) video.findViewById(R.id.play_detail_content)).getChildCount() > 0);
        RecyclerView detail = video.findViewById(R.id.play_detail_content);
        // The album is favourited from the first detail row before time runs, so every watched
        // album is also a favourite.
        detail.getChildAt(0).findViewById(R.id.item_album_btn_favorite).performClick();
        // Playing for this long sets the watched percent that the history keeps.
        Playback.advance(millis);
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String percent(String albumId) {
        // Reads the percent the cache recorded instead of hard-coding it.
        return "已看 " + LocalCache.getInstance().findPlayHistoryByAlbumId(albumId).getmCurPercent() + "%";
    }

    @Test
    public void userTabShowsWhatWasPlayedAndFavouritedAndOpensItsScreens() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // 1001 plays for 60 s, then 1004 plays for 120 s.
        watch(list, "1001", "e1001a01", 60_000);
        watch(list, "1004", "e1004a01", 120_000);

        View tab = userTab();
        RecyclerView history = tab.findViewById(R.id.user_history_recycler_view);
        RecyclerView favorites = tab.findViewById(R.id.user_favorite_recycler_view);
        waitUntil(() -> history.getChildCount() == 2 && favorites.getChildCount() == 2);
        // Both strips list the album watched last first, so 1004 leads and 1001 follows.
        assertEquals("周末好声音", text(history.getChildAt(0), R.id.user_item_title));
        assertEquals("第1期  " + percent("1004"), text(history.getChildAt(0), R.id.user_item_subtitle));
        assertEquals("星河守望者", text(history.getChildAt(1), R.id.user_item_title));
        assertEquals("第1集  " + percent("1001"), text(history.getChildAt(1), R.id.user_item_subtitle));
        // A minute of play must leave a percent above zero.
        assertFalse(percent("1001").equals("已看 0%"));
        assertEquals("周末好声音", text(favorites.getChildAt(0), R.id.user_item_title));
        // Favourite rows hide their subtitle completely.
        assertEquals(View.GONE, favorites.getChildAt(0).findViewById(R.id.user_item_subtitle).getVisibility());
        assertEquals("星河守望者", text(favorites.getChildAt(1), R.id.user_item_title));

        history.getChildAt(1).performClick();
        AlbumModel opened = (AlbumModel) started(VideoActivity.class).getSerializableExtra("PlayActivity");
        assertEquals("1001", opened.getAlbumId());
        favorites.getChildAt(0).performClick();
        assertEquals("1004", ((AlbumModel) started(VideoActivity.class).getSerializableExtra("PlayActivity")).getAlbumId());

        tab.findViewById(R.id.user_history_btn_more).performClick();
        started(UserHistoryActivity.class);
        tab.findViewById(R.id.user_favorite_btn_more).performClick();
        started(UserFavoriteActivity.class);
        // Two different buttons both open the settings screen.
        tab.findViewById(R.id.user_btn_setting).performClick();
        started(SettingActivity.class);
        tab.findViewById(R.id.user_setting).performClick();
        started(SettingActivity.class);
        tab.findViewById(R.id.user_about).performClick();
        started(SettingAboutActivity.class);
    }

    @Test
    public void clearedCacheEmptiesTheTabsStrips() {
        LocalCache.getInstance().addPlayHistory(watched("1001", "星河守望者", "1", "2", 30));
        LocalCache.getInstance().addFavorite(watched("1003", "山海奇谈", "3", "4", 0));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.showTab(main.get(), UserFragment.class);
        RecyclerView history = main.get().findViewById(R.id.user_history_recycler_view);
        RecyclerView favorites = main.get().findViewById(R.id.user_favorite_recycler_view);
        waitUntil(() -> history.getChildCount() == 1 && favorites.getChildCount() == 1);
        UserScreens.rowOfAnUnwatchedPlayShowsNoProgress(main, history);

        UserScreens.clearCache(main);
        waitUntil(() -> history.getChildCount() == 0 && favorites.getChildCount() == 0);
    }

    @Test
    public void checkUpdateDownloadsTheNewerApkIntoTheAppFilesAndInstallsIt() throws Exception {
        Intent install = UserScreens.updateAndInstall(userTab());
        // The install intent's data ends in the downloaded file's name, which carries the newer
        // version.
        assertEquals("qkmovie-1.1.0.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void checkUpdateComparesThePartsOfTheVersions() throws Exception {
        UserScreens.checkUpdateComparesThePartsOfTheVersions(userTab());
    }

    @Test
    public void checkUpdateWithoutANewerVersionSaysSo() throws Exception {
        View tab = userTab();
        // Offers only versions no newer than the installed one, so the up-to-date toast is
        // expected.
        serveVersions("0.9.0", "1.0.0");
        tab.findViewById(R.id.user_update).performClick();
        waitUntil(() -> "当前已经是最新版本，无需更新".equals(latestToast()));

        // With no versions offered at all, a different toast appears and nothing is started.
        serveVersions();
        tab.findViewById(R.id.user_update).performClick();
        waitUntil(() -> "没有获取到新版本".equals(latestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedApkDownloadInstallsNothingAndCanBeTriedAgain() throws Exception {
        View tab = userTab();
        // Removing the served file makes the server answer the download with HTTP 404.
        Files.delete(SERVED_APK);
        // the download observer prints its error
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The observer's printed error goes to this buffer so the test can wait for the 404, and
        // the finally block puts System.err back even if the wait times out.
        System.setErr(new PrintStream(printed, true));
        try {
            tab.findViewById(R.id.user_update).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            tapInPopup("确定");
            waitUntil(() -> printed.toString().contains("HTTP 404"));
        } finally {
            System.setErr(err);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The failed download leaves no file under the APK's name.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qkmovie-1.1.0.apk").exists());

        serveApk();
        // Once the file is served again, the same tab downloads and installs it, so the failure
        // left nothing that blocks a retry.
        UserScreens.updateAndInstall(tab);
    }

    /** A download of the app's download manager that notes when it has ended. */
    private static final class Download extends DownloadObserver {
        /**
         * Set by either callback, so a test can wait for the end whichever way it came; the result
         * is then checked on disk.
         */
        boolean ended;

        @Override
        public void onError(Throwable e) {
            ended = true;
        }

        @Override
        public void onComplete() {
            ended = true;
        }
    }

    @Test
    public void apkStartedTwiceAtOnceIsWrittenOnce() throws Exception {
        String url = "http://127.0.0.1:8765/app/v1/apk/qkmovie-1.1.0.apk";
        Download first = new Download();
        Download second = new Download();
        DownloadManager.getInstance().download(url, first);
        // Both downloads of the same URL start before either can end.
        DownloadManager.getInstance().download(url, second);
        waitUntil(() -> first.ended && second.ended);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The file holds exactly the served bytes, with no second write mixed in or appended.
        assertArrayEquals(Files.readAllBytes(SERVED_APK), Files.readAllBytes(new File(files, "qkmovie-1.1.0.apk").toPath()));
        // No second copy was made under a numbered name.
        assertFalse(new File(files, "qkmovie-1.1.0(1).apk").exists());
    }

    @Test
    public void partlyDownloadedApkFromAServerGivingNoLengthIsResumed() throws Exception {
        byte[] apk = Files.readAllBytes(SERVED_APK);
        // sends no length (chunked) and, as servers do, answers only a well-formed range
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A missing Range header becomes the string "null", which does not match, so the
            // server sends from byte 0.
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            int start = range.matches() ? Integer.parseInt(range.group(1)) : 0;
            // A response length of 0 makes HttpServer use chunked encoding, so no Content-Length
            // is sent; a request with a range gets 206 and the bytes from its start.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, 0);
            exchange.getResponseBody().write(apk, start, apk.length - start);
            exchange.close();
        });
        server.start();
        File partial = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qkmovie-1.1.0.apk");
        // The first 10 bytes already sit on disk under the final name, so a resuming download asks
        // from byte 10 and appends the rest.
        Files.write(partial.toPath(), Arrays.copyOf(apk, 10));
        try {
            Download resumed = new Download();
            DownloadManager.getInstance().download("http://127.0.0.1:" + server.getAddress().getPort() + "/qkmovie-1.1.0.apk", resumed);
            waitUntil(() -> resumed.ended);
        } finally {
            // Stopping the server in finally frees its port even if the download never ends.
            server.stop(0);
        }
        // The resumed file equals the whole APK, so the first 10 bytes were neither dropped nor
        // written twice.
        assertArrayEquals(apk, Files.readAllBytes(partial.toPath()));
    }
}

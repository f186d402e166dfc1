/*
 * Checks the standalone user screen: the history and favourite strips filled from the local cache,
 * the screens its buttons start, the update flow, copying to the clipboard and clearing the cache.
 * The shared steps live in UserScreens, which the fragment test uses too, so this test hands them
 * the window's decor view as the root to search.
 */
package com.cydarex.qkmovie.ui.user;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.user.UserScreens.started;
import static com.cydarex.qkmovie.ui.user.UserScreens.text;
import static com.cydarex.qkmovie.ui.user.UserScreens.watched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.setting.SettingAboutActivity;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.storage.LocalCache;

/** The user screen of the other main-screen version, started on its own. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Before
    public void setUp() throws Exception {
        // Playback and the served APK are set up before anything, then one history entry and one
        // favourite are seeded before the screen is built, so each strip should show exactly one
        // row.
        Playback.start();
        UserScreens.serveApk();
        LocalCache.getInstance().addPlayHistory(watched("1001", "星河守望者", "1", "2", 30));
        LocalCache.getInstance().addFavorite(watched("1003", "山海奇谈", "3", "4", 0));
    }

    @Test
    public void userScreenShowsTheStripsOpensItsScreensCopiesAndGoesBack() throws Exception {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity screen = controller.get();
        // The UserScreens helpers search a View, so the window's decor view is passed as their
        // root.
        View root = screen.getWindow().getDecorView();
        assertEquals("我的", text(root, R.id.top_title_view));
        RecyclerView history = screen.findViewById(R.id.user_history_recycler_view);
        RecyclerView favorites = screen.findViewById(R.id.user_favorite_recycler_view);
        waitUntil(() -> history.getChildCount() == 1 && favorites.getChildCount() == 1);
        assertEquals("星河守望者", text(history.getChildAt(0), R.id.user_item_title));
        // The subtitle pairs the episode with the 30 given to watched as the watched percent,
        // separated by two spaces.
        assertEquals("第2集  已看 30%", text(history.getChildAt(0), R.id.user_item_subtitle));
        assertEquals("山海奇谈", text(favorites.getChildAt(0), R.id.user_item_title));

        favorites.getChildAt(0).performClick();
        // The tapped album reaches the player as a serializable extra under the key
        // "PlayActivity".
        assertEquals("1003", ((AlbumModel) started(VideoActivity.class).getSerializableExtra("PlayActivity")).getAlbumId());
        screen.findViewById(R.id.user_history_btn_more).performClick();
        started(UserHistoryActivity.class);
        screen.findViewById(R.id.user_favorite_btn_more).performClick();
        started(UserFavoriteActivity.class);
        screen.findViewById(R.id.user_about).performClick();
        started(SettingAboutActivity.class);
        UserScreens.updateAndInstall(root);
        UserScreens.checkUpdateComparesThePartsOfTheVersions(root);

        screen.findViewById(R.id.copy_qq).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts this text on the system clipboard and confirms it with a toast.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", latestToast());

        UserScreens.rowOfAnUnwatchedPlayShowsNoProgress(controller, history);
        UserScreens.clearCache(controller);
        // Both strips empty after the cache is cleared, without the screen being rebuilt.
        waitUntil(() -> history.getChildCount() == 0 && favorites.getChildCount() == 0);

        screen.findViewById(R.id.top_btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}

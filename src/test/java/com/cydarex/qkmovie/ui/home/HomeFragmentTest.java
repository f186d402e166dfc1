/*
 * Robolectric tests of MainActivity's home tab: the category tabs and the rotating hot-word bar,
 * and on each category page the banner, the album grids, the feed rows and their previews,
 * favourites, the continue-watching dialog and the back-press rules. Each test builds the screen
 * through open, which keeps the ActivityController so the lifecycle can be driven. The test then
 * waits for the five tabs and for a page's list to hold a given number of rows. Server data is
 * edited through TestServer.data and save between steps, and Playback.advance moves the clock for
 * timed behaviour such as the banner turns, the marquee and the preview start. setUp stores the
 * hot words in LocalCache before any screen opens, so the marquee has them to show.
 */
package com.cydarex.qkmovie.ui.home;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.video.Playback.players;
import static com.cydarex.qkmovie.ui.video.Playback.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.HomeItemType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.banner.BlurBannerView;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.user.UserHistoryActivity;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sunfusheng.marqueeview.MarqueeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.storage.LocalCache;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Exact preview addresses of albums 1004 and 1008 on the local test server; plays() is checked
     * against these strings.
     */
    private static final String PREVIEW_1004 = "http://127.0.0.1:8765/media/1004/e1004a01_720.mp4";
    private static final String PREVIEW_1008 = "http://127.0.0.1:8765/media/1008/e1008a01_720.mp4";
    /**
     * Kept so tests can pause, resume or destroy the screen; main is the activity it built.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Playback.start();
        // the hot words the startup screen saves from the boot config
        LocalCache.getInstance().saveSearchHotWords(Arrays.asList("流浪地球", "狂飙", "三体"));
    }

    private void open() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
    }

    private TabLayout tabs() {
        TabLayout tabs = main.findViewById(R.id.home_top_tab_layout);
        // The tabs come from the server's page labels, so they only appear after a load; five is
        // the count the test data gives.
        waitUntil(() -> tabs.getTabCount() == 5);
        return tabs;
    }

    /** The list of the category page at the position, once it shows this many rows. */
    private RecyclerView page(int position, int rows) {
        ViewPager pager = main.findViewById(R.id.home_content_view_pager);
        waitUntil(() -> {
            // The pager creates its pages lazily, so the list may not exist yet; the check accepts
            // null and tries again on the next poll.
            RecyclerView list = TestServer.pageView(pager, position, R.id.item_drawer_fragment_recycler_view);
            return list != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
        });
        return TestServer.pageView(pager, position, R.id.item_drawer_fragment_recycler_view);
    }

    /** The list of the category page once its first load and the refresh the page starts with are done. */
    private RecyclerView settledPage(int position, int rows) {
        // Waits for the first load, lets three seconds pass for the refresh the page starts with,
        // then waits again. Without the pause the test could read rows that the refresh is about
        // to replace.
        page(position, rows);
        Playback.advance(3000);
        return page(position, rows);
    }

    private static View row(RecyclerView list, int position) {
        // A row far down has no view holder until the list scrolls it into layout.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The album titles a grid row shows. */
    private static List<String> cells(View row) {
        // Only the laid-out children of the nested grid are read, so the result is the cells on
        // screen in order, not the whole adapter.
        RecyclerView grid = row.findViewById(R.id.item_drawer_content);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(text(grid.getChildAt(i), R.id.item_album_title));
        }
        return titles;
    }

    /** The empty page the list shows in place of its rows (a tap loads again), or null. */
    private static View emptyPage(RecyclerView list) {
        // An empty list has a single child that wraps the empty view. The text check tells that
        // child apart from one real row, such as a page that holds only a banner.
        View shown = list.getChildCount() == 1 ? ((ViewGroup) list.getChildAt(0)).getChildAt(0) : null;
        return shown instanceof TextView && "暂无数据，点击重试".equals(((TextView) shown).getText().toString()) ? shown : null;
    }

    /** The banner's page in view. */
    private static View shownPage(BlurBannerView banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The page whose left edge equals the banner's scroll offset is the one in view; pages
            // to either side fail the match.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page in view");
    }

    private static List<String> feed(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data, not its views, so feed rows off screen count too. Only FEED
        // items are kept, which skips the banner and the grids.
        for (HomeItemType item : ((HomeBoxViewAdapter) list.getAdapter()).getData()) {
            if (item.getItemType() == HomeItemType.FEED) {
                names.add(((AlbumModel) item.getT()).getName());
            }
        }
        return names;
    }

    private String openedAlbum() {
        // Consumes the next started intent, so each click that opens an album needs exactly one
        // call here. The album travels as a serializable extra under the key PlayActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        return ((AlbumModel) next.getSerializableExtra("PlayActivity")).getAlbumId();
    }

    /** Scrolls the list as a fling would, until the row is wholly on screen and the list rests. */
    private static void scrollTo(RecyclerView list, int position) {
        // Unlike scrollToPosition, a smooth scroll passes through the scroll states, so listeners
        // that act when the list goes idle run as they would after a fling.
        list.smoothScrollToPosition(position);
        waitUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void homeTabListsTheCategoriesTurnsTheHotWordsAndOpensSearchAndHistory() {
        open();
        TabLayout tabs = tabs();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        // The names and their order come from the server's page labels.
        assertEquals(Arrays.asList("精选", "电影", "电视剧", "纪录片", "动漫少儿"), names);

        MarqueeView marquee = main.findViewById(R.id.home_top_search_marquee_view);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < marquee.getChildCount(); i++) {
            words.add(((TextView) marquee.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("流浪地球", "狂飙", "三体"), words);
        // one line at a time, the next every three seconds
        int shown = marquee.getDisplayedChild();
        Playback.advance(3000);
        // The index wraps to 0 after the third word: if index 2 (三体) is shown, index 0 (流浪地球)
        // comes next.
        assertEquals((shown + 1) % 3, marquee.getDisplayedChild());
        marquee.getCurrentView().performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.home_top_btn_history).performClick();
        assertEquals(UserHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryPageShowsBannerGridsAndFeedOpensAlbumsAndReloadsOnPull() throws Exception {
        open();
        tabs();
        // Six rows: the banner, two grids and three feed rows at positions 3 to 5, as the asserts
        // below show.
        RecyclerView list = settledPage(0, 6);
        BlurBannerView banner = row(list, 0).findViewById(R.id.item_banner);
        assertEquals(4, banner.getAdapter().getCount());
        // back on the first cover, as a swipe takes it
        banner.setCurrentItem(0, false);
        // The first cover opens album 1007.
        shownPage(banner).performClick();
        assertEquals("1007", openedAlbum());
        // the banner moves on by itself
        Playback.advance(3000);
        // One advance of three seconds takes the banner from 0 to 1, so it turns at least that
        // often.
        assertEquals(1, banner.getCurrentItem());
        View grid = row(list, 1);
        assertEquals("热门推荐", text(grid, R.id.item_drawer_title));
        // The nested grid fills after its own layout, so the test waits for its three cells before
        // reading them.
        waitUntil(() -> cells(grid).size() == 3);
        assertEquals(Arrays.asList("夏日来信", "远方的灯塔", "小熊一家"), cells(grid));
        assertEquals("口碑佳作", text(row(list, 2), R.id.item_drawer_title));
        assertEquals(Arrays.asList("长夜追光", "海港往事"), cells(row(list, 2)));
        assertEquals(Arrays.asList("周末好声音", "归途", "迷城档案"), feed(list));

        ((RecyclerView) grid.findViewById(R.id.item_drawer_content)).getChildAt(0).performClick();
        assertEquals("1010", openedAlbum());

        // 夏日来信 drops to the end of the category; a pull loads page 1 again and the grids show it
        JsonObject data = TestServer.data();
        // The tenth album in the server's array is the one changed; the waits below rely on it
        // being the one shown as 夏日来信.
        data.getAsJsonArray("albums").get(9).getAsJsonObject().addProperty("score", "5.0");
        TestServer.save(data);
        // a drag up at the page's end asks for more, which ends and leaves the pull working
        scrollTo(list, 5);
        // The drag is made on the page's refresh layout while the last row is in view, the gesture
        // that asks for another page.
        TestServer.drag(main.findViewById(R.id.item_drawer_fragment), 300, 20);
        Playback.advance(3000);
        // A pull only refreshes from the top, so the list goes back to position 0; the pauses let
        // the scroll and the ended load settle first.
        list.scrollToPosition(0);
        Playback.advance(3000);
        // below the banner, which takes a touch while it turns
        TestServer.drag(main.findViewById(R.id.item_drawer_fragment), 200, 580);
        // Traced after the refresh: 夏日来信 moves to the end of the feed, the first grid shifts one
        // album along and takes 长夜追光 from the second grid, and the second grid in turn takes 周末好声音
        // from the feed.
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && feed(list).equals(Arrays.asList("归途", "迷城档案", "夏日来信"))
                && list.findViewHolderForAdapterPosition(1) != null
                && cells(list.findViewHolderForAdapterPosition(1).itemView).equals(Arrays.asList("远方的灯塔", "小熊一家", "长夜追光")));
        assertEquals(Arrays.asList("海港往事", "周末好声音"), cells(row(list, 2)));
    }

    @Test
    public void feedFavouriteButtonAddsAndRemovesTheAlbum() {
        AlbumModel liked = new AlbumModel();
        liked.setAlbumId("1011");
        // Saved before the screen opens, so album 1011's feed row at position 4 must already show
        // as favourited.
        LocalCache.getInstance().addFavorite(liked);
        open();
        tabs();
        RecyclerView list = settledPage(0, 6);
        assertEquals("已收藏", text(row(list, 4), R.id.item_album_btn_favorite_text));
        View feedRow = row(list, 3);
        assertEquals("周末好声音", text(feedRow, R.id.item_album_title));
        assertEquals("收藏", text(feedRow, R.id.item_album_btn_favorite_text));

        // The first tap stores album 1004 with its name and marks the button; the second tap
        // removes it and clears the mark.
        feedRow.findViewById(R.id.item_album_btn_favorite).performClick();
        assertEquals("周末好声音", LocalCache.getInstance().findFavoriteByAlbumId("1004").getName());
        assertTrue(feedRow.findViewById(R.id.item_album_btn_favorite_icon).isSelected());
        assertEquals("已收藏", text(feedRow, R.id.item_album_btn_favorite_text));

        feedRow.findViewById(R.id.item_album_btn_favorite).performClick();
        assertNull(LocalCache.getInstance().findFavoriteByAlbumId("1004"));
        assertFalse(feedRow.findViewById(R.id.item_album_btn_favorite_icon).isSelected());
        assertEquals("收藏", text(feedRow, R.id.item_album_btn_favorite_text));
    }

    @Test
    public void firstWhollyVisibleFeedRowPlaysItsPreviewWithAMuteButtonAndOpensTheAlbum() {
        open();
        tabs();
        RecyclerView list = settledPage(0, 6);
        // Row 3 becomes the first feed row wholly in view, which starts its preview.
        scrollTo(list, 3);
        waitUntil(() -> plays(PREVIEW_1004));
        // from the album's highlight, 00:01:30
        waitUntil(() -> players.get(players.size() - 1).getCurrentPositionRaw() >= 90_000);
        View feedRow = row(list, 3);
        View volume = feedRow.findViewById(R.id.btn_volume);
        // Muting marks the button and sets the player's volume to 0; a second tap restores 1.
        volume.performClick();
        assertTrue(volume.isSelected());
        assertEquals(0f, players.get(players.size() - 1).getLeftVolume(), 0f);
        volume.performClick();
        assertFalse(volume.isSelected());
        assertEquals(1f, players.get(players.size() - 1).getLeftVolume(), 0f);

        feedRow.findViewById(R.id.av_bg_view).performClick();
        assertEquals("1004", openedAlbum());
    }

    @Test
    public void continueWatchingDialogShowsTheLastPlayRecordAndPlaysIt() {
        open();
        tabs();
        // With no saved play record, the first open shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The screen is torn down so that the next open starts fresh and reads the record saved
        // below.
        screen.pause().stop().destroy();

        AlbumModel last = new AlbumModel();
        last.setAlbumId("1001");
        last.setName("星河守望者");
        last.setAreaName("中国大陆");
        last.setVideoType("1");
        last.setPicH("http://127.0.0.1:8765/img/1001_h.jpg");
        PlayEpisodesModel episode = new PlayEpisodesModel();
        episode.setEpisode("2");
        last.setmCurrPlayEpisodes(episode);
        // Episode 2 shows in the dialog as 第2集, and the 40 percent shows as 已看 40%.
        last.setmCurPercent(40);
        LocalCache.getInstance().saveLastPlayRecord(last);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("星河守望者", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        assertEquals("中国大陆", text(dialog.getWindow().getDecorView(), R.id.dialog_subtitle));
        assertEquals("第2集", text(dialog.getWindow().getDecorView(), R.id.dialog_curIndex));
        assertEquals("已看 40%", text(dialog.getWindow().getDecorView(), R.id.dialog_update));

        dialog.findViewById(R.id.dialog_btn_play).performClick();
        assertEquals("1001", openedAlbum());
        // Playing from the dialog opens album 1001 and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backReturnsToTheFirstCategoryThenLeavesOnASecondPressWithinASecond() {
        open();
        TabLayout tabs = tabs();
        tabs.getTabAt(2).select();
        // The third category's page is expected to hold a single row.
        page(2, 1);
        SecurityManager previous = System.getSecurityManager();
        // System.exit throws here in place of ending the test run
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Left empty so that every other permission check passes; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // From another category, back selects the first tab instead of leaving.
            main.onBackPressed();
            assertEquals(0, tabs.getSelectedTabPosition());
            // a page scrolled down first goes back to its top
            RecyclerView list = settledPage(0, 6);
            // Brings row 4 into view so the list is no longer at its top.
            row(list, 4);
            main.onBackPressed();
            waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
            // Returning to the top is the press's only effect: no exit warning is shown yet.
            assertNull(latestToast());

            main.onBackPressed();
            // A press at the top of the first category warns, and only a second press within a
            // second leaves.
            assertEquals("再按一次退出应用", latestToast());
            // a press after that second is a first press again
            Playback.advance(1100);
            // Cleared so that latestToast can only see a toast from the next press.
            ShadowToast.reset();
            main.onBackPressed();
            assertEquals("再按一次退出应用", latestToast());
            try {
                // This second press falls within the second, so it calls System.exit(0), which the
                // manager above turns into an exception.
                main.onBackPressed();
                fail("the app did not leave");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // Restored in finally so that a failure here leaves no exit block in place for later
            // tests.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void categoryPagesDropEmptyDrawersAndAFailedPageOffersARetry() throws Exception {
        open();
        TabLayout tabs = tabs();
        JsonObject data = TestServer.data();
        // Held as an object so that its code can be set back to series later and saved with the
        // same data.
        JsonObject series = data.getAsJsonArray("pageLabels").get(2).getAsJsonObject();
        series.addProperty("code", "tv");
        // 归途, the film page's only grid album, has no tall cover
        data.getAsJsonArray("albums").get(10).getAsJsonObject().remove("picH");
        TestServer.save(data);

        // the film page fills the banner and the first grid; its other drawers come empty
        tabs.getTabAt(1).select();
        // Waiting for exactly two rows fails if the empty drawers were kept as rows.
        RecyclerView films = page(1, 2);
        assertEquals(4, ((BlurBannerView) row(films, 0).findViewById(R.id.item_banner)).getAdapter().getCount());
        assertEquals("热门推荐", text(row(films, 1), R.id.item_drawer_title));
        // 归途 still shows in the grid without a tall cover.
        waitUntil(() -> cells(row(films, 1)).equals(Arrays.asList("归途")));

        // the series page's code is no longer the server's: the empty page shows, and a tap on it asks again
        tabs.getTabAt(2).select();
        RecyclerView episodes = page(2, 1);
        // Lets the page's opening refresh run too, so both it and the first load fail before the
        // empty page is checked.
        Playback.advance(3000);
        waitUntil(() -> emptyPage(episodes) != null);
        assertTrue(((HomeBoxViewAdapter) episodes.getAdapter()).getData().isEmpty());
        // and the pull it started with ends
        SmartRefreshLayout pull = TestServer.pageView(main.findViewById(R.id.home_content_view_pager), 2, R.id.item_drawer_fragment);
        // The pull must end before the code is restored, or the retry could overlap it.
        TestServer.waitUntilSettled(pull);
        series.addProperty("code", "series");
        TestServer.save(data);
        emptyPage(episodes).performClick();
        // After the retry the page has one row only: the banner, whose two covers come from the
        // series category.
        waitUntil(() -> ((HomeBoxViewAdapter) episodes.getAdapter()).getData().size() == 1 && episodes.getChildCount() == 1
                && episodes.getChildAt(0).findViewById(R.id.item_banner) != null);
        assertEquals(2, ((BlurBannerView) episodes.getChildAt(0).findViewById(R.id.item_banner)).getAdapter().getCount());
    }

    @Test
    public void previewSkipsWebAlbumsAndComesBackWhenTheScreenReturns() throws Exception {
        open();
        tabs();
        RecyclerView list = settledPage(0, 6);
        // the screen is left as the list comes to rest, before the preview's address comes: none
        // plays until the screen returns
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // Removed at once so that only the first rest pauses the screen. The pause is
                    // posted, so it runs after the current idle pass but before the preview's
                    // address arrives.
                    list.removeOnScrollListener(this);
                    list.post(screen::pause);
                }
            }
        });
        scrollTo(list, 3);
        // Real time passes for the network and fake time for the main looper, so a late answer
        // would have had time to start the preview.
        Thread.sleep(1000);
        Playback.advance(1000);
        assertFalse(plays(PREVIEW_1004));
        screen.resume();
        Playback.advance(1000);
        waitUntil(() -> plays(PREVIEW_1004));
        // 归途 plays on the web only: the preview above it stops and none starts
        scrollTo(list, 4);
        Playback.advance(1000);
        // Still one player: no new one was started for the web-only row.
        assertEquals(1, players.size());
        assertFalse(plays(PREVIEW_1004));

        scrollTo(list, 5);
        waitUntil(() -> plays(PREVIEW_1008));
        screen.pause();
        // Pausing the screen stops the preview that was playing.
        assertFalse(plays(PREVIEW_1008));
        screen.resume();
        // the row that played plays again once the page has settled
        Playback.advance(1000);
        waitUntil(() -> plays(PREVIEW_1008));
    }}

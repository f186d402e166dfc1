/*
 * Robolectric tests of SearchActivity against TestServer, covering keyword search, paged results
 * and the saved search history. setUp starts the server and resets the history in LocalCache, so
 * no test sees another's searches. Helpers read the laid-out result rows and history chips from
 * the activity's views. search() first returns to the history when results are showing, because
 * one button switches between searching and cancelling; it then types the keyword and taps. The
 * paging test counts the adapter's onChanged calls to tell when each page's answer has arrived.
 */
package com.cydarex.qkmovie.ui.search;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.storage.LocalCache;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Saving null here gives every test an empty history to start from.
        LocalCache.getInstance().saveSearchHistory(null);
    }

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The titles of the result rows laid out now. */
    private static List<String> titles(SearchActivity activity) {
        // Only rows now laid out are read, so the list matches what the screen shows, not the
        // whole adapter.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.searchResultRecyclerView.getChildCount(); i++) {
            titles.add(text(activity.searchResultRecyclerView.getChildAt(i), R.id.rank_item_title));
        }
        return titles;
    }

    private static int results(SearchActivity activity) {
        return activity.searchResultRecyclerView.getAdapter().getItemCount();
    }

    private static List<String> chips(SearchActivity activity) {
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < activity.searchHistoryView.getChildCount(); i++) {
            chips.add(((TextView) activity.searchHistoryView.getChildAt(i)).getText().toString());
        }
        return chips;
    }

    /** Taps the search button (searching, or going back to the history from the results). */
    private static void tapSearch(SearchActivity activity) {
        activity.searchBtnSearch.performClick();
        // the button ignores a second tap until the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(SearchActivity activity, String keyword) {
        // While results show, the button reads 取消 and cancels, so one tap first brings back the
        // history before typing.
        if (activity.searchHistoryParentView.getVisibility() != View.VISIBLE) {
            tapSearch(activity);
        }
        activity.searchEditText.setText(keyword);
        tapSearch(activity);
    }

    /** Scrolls the results up, then down to their end. */
    private static void scrollToEnd(SearchActivity activity) {
        // Scrolling up first makes this a new scroll to the bottom, so the end is reached again
        // even when the list already sits there.
        activity.searchResultRecyclerView.scrollBy(0, -300);
        activity.searchResultRecyclerView.scrollBy(0, 100_000);
    }

    @Test
    public void keywordFromButtonOrSearchKeyListsItsAlbumsAndNoMatchSaysSo() throws Exception {
        JsonObject data = TestServer.data();
        // Album 9 gets empty director and actor fields, which the 夏 search below must show as
        // empty.
        JsonObject blank = data.getAsJsonArray("albums").get(9).getAsJsonObject();
        blank.addProperty("directorName", "");
        blank.addProperty("actorName", "");
        TestServer.save(data);
        SearchActivity activity = open();
        activity.searchEditText.setText("海");
        tapSearch(activity);
        // 海 matches three titles, waited for in the order the server returns them.
        waitUntil(() -> titles(activity).equals(Arrays.asList("山海奇谈", "深海纪行", "海港往事")));
        assertEquals("取消", activity.searchBtnSearchText.getText().toString());
        assertEquals(View.GONE, activity.searchHistoryParentView.getVisibility());
        View row = activity.searchResultRecyclerView.getChildAt(1);
        assertEquals("2022/纪录片/英国", text(row, R.id.rank_item_info));
        assertEquals("导演：Helen Ward", text(row, R.id.rank_item_director));
        assertEquals("9.3", text(row, R.id.rank_item_score));
        // Search rows use the rank row layout but keep the hot badge hidden.
        assertEquals(View.GONE, row.findViewById(R.id.rank_item_icon_hot).getVisibility());
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", ((AlbumModel) next.getSerializableExtra("PlayActivity")).getAlbumId());
        // a row that showed another album's director and actors shows none for 夏日来信
        search(activity, "夏");
        waitUntil(() -> titles(activity).equals(Arrays.asList("夏日来信")));
        assertEquals("", text(activity.searchResultRecyclerView.getChildAt(0), R.id.rank_item_director));
        assertEquals("", text(activity.searchResultRecyclerView.getChildAt(0), R.id.rank_item_actor));

        SearchActivity keyboard = open();
        keyboard.searchEditText.requestFocus();
        keyboard.searchEditText.setText("夏");
        // Enter is sent as a down and an up event with the field focused, and it must show results
        // just as the button does.
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> titles(keyboard).equals(Arrays.asList("夏日来信")));
        assertEquals(View.GONE, keyboard.searchHistoryParentView.getVisibility());

        search(keyboard, "无此片");
        // A keyword with no match must give a toast naming it and leave the result list empty.
        waitUntil(() -> "抱歉，平台未收录：无此片".equals(TestServer.latestToast()));
        assertEquals(0, results(keyboard));
    }

    @Test
    public void resultsLoadTenAPageUntilTheTotalAskAgainForAFailedPageAndEmptyKeywordSearchesAllUnsaved() throws Exception {
        SearchActivity activity = open();
        // A one-element array lets the anonymous observer change the count; each onChanged is one
        // answer from the server.
        int[] answers = {0};
        activity.searchResultRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        // Searching with the field empty lists all albums, and its first page holds 10 of the 12.
        tapSearch(activity);
        waitUntil(() -> answers[0] == 1);
        assertEquals(10, results(activity));
        assertEquals("星河守望者", titles(activity).get(0));
        // The empty keyword isn't saved: no chip and no stored history.
        assertTrue(chips(activity).isEmpty());
        assertNull(LocalCache.getInstance().getSearchHistory(""));

        // page 2 fails while the server is down; back up, the end asks for page 2 again, and a
        // second scroll to the end while it is on its way asks for nothing more
        TestServer.stop();
        scrollToEnd(activity);
        // With the server down, the page 2 request fails, and its disposable is awaited as
        // disposed before the server comes back.
        waitUntil(() -> activity.disposable.isDisposed());
        TestServer.start();
        scrollToEnd(activity);
        // The second scroll comes while the retry is still on its way and must not ask again, so
        // exactly one more answer arrives, with the last 2 albums for 12.
        scrollToEnd(activity);
        waitUntil(() -> answers[0] == 2);
        assertEquals(12, results(activity));
        // the page after the last one comes back empty and ends the paging
        scrollToEnd(activity);
        waitUntil(() -> answers[0] == 3);
        assertEquals(12, results(activity));
        // past the end, reaching the bottom asks for nothing more
        scrollToEnd(activity);
        // Advancing, sleeping and idling give any stray request time to come back, so answers
        // staying at 3 shows that none was made.
        Playback.advance(500);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers[0]);
        assertEquals(12, results(activity));
    }

    @Test
    public void historyKeepsTenNewestFirstChipsSearchOrDeleteAndBinClearsAll() {
        SearchActivity activity = open();
        // Eleven searches, 词1 to 词11; only the ten newest are kept, newest first, so 词1 drops out.
        for (int i = 1; i <= 11; i++) {
            search(activity, "词" + i);
        }
        List<String> newest = Arrays.asList("词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2");
        assertEquals(newest, LocalCache.getInstance().getSearchHistory("").getHistoryList());
        // back from the results returns to the history, which a new screen shows as it was saved
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.searchHistoryParentView.getVisibility());
        assertEquals("搜索", activity.searchBtnSearchText.getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(newest, chips(activity));
        // A new screen loads the same saved history.
        SearchActivity again = open();
        assertEquals(newest, chips(again));

        // Chip 8 is 词3; tapping it searches that word and moves it to the front, and the others
        // keep their order.
        again.searchHistoryView.getChildAt(8).performClick();
        assertEquals("词3", again.searchEditText.getText().toString());
        assertEquals(View.VISIBLE, again.searchResultRecyclerView.getVisibility());
        assertEquals(Arrays.asList("词3", "词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词2"), chips(again));
        again.onBackPressed();

        // A long press on chip 1, 词11, deletes it from both the chips and the saved history.
        again.searchHistoryView.getChildAt(1).performLongClick();
        assertEquals(Arrays.asList("词3", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词2"), chips(again));
        assertEquals(chips(again), LocalCache.getInstance().getSearchHistory("").getHistoryList());

        again.searchBtnAllClear.performClick();
        // The looper is idled after the bin tap before the chips are read, and the saved list is
        // then null rather than empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chips(again).isEmpty());
        assertNull(LocalCache.getInstance().getSearchHistory("").getHistoryList());
        // With the history showing, back finishes the screen.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}

/*
 * Robolectric tests of the screening tab on the main screen, whose RecyclerView holds four filter
 * rows (sort, category, genre, region) at positions 0 to 3, followed by the results, three to a
 * row. setUp shows the tab and waits for the default results in NEWEST_FIRST order, so every test
 * starts from the same page. The tests tap chips through ScreeningList and wait for the result
 * names and the tvSelected summary to change. They also cover the bar and slide-in panel that
 * repeat the filters, paging through the refresh layout, and the row shown when nothing matches.
 */
package com.cydarex.qkmovie.ui.screening;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.screening.ScreeningList.chip;
import static com.cydarex.qkmovie.ui.screening.ScreeningList.listRow;
import static com.cydarex.qkmovie.ui.screening.ScreeningList.names;
import static com.cydarex.qkmovie.ui.screening.ScreeningList.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreeningFragmentTest {
    /**
     * The twelve albums of the server data in default order; setUp waits for them, and the paging
     * test expects them to stay first after older albums are added.
     */
    private static final List<String> NEWEST_FIRST = Arrays.asList("归途", "星河守望者", "周末好声音", "雪山之巅",
            "长夜追光", "深海纪行", "山海奇谈", "海港往事", "远方的灯塔", "小熊一家", "夏日来信", "迷城档案");

    private MainActivity main;
    private ScreeningFragment tab;
    private RecyclerView list;

    /** Opens the main screen on the screening tab, once its first page is laid out. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = TestServer.showTab(main, ScreeningFragment.class);
        list = tab.recyclerView;
        // More than four children means at least one result row past the filter rows is laid out.
        waitUntil(() -> names(list).equals(NEWEST_FIRST) && list.getChildCount() > 4);
    }

    private void waitForNames(String... names) {
        // Compares the whole name list in order, so a stale or partly loaded list fails the wait
        // instead of matching.
        waitUntil(() -> names(list).equals(Arrays.asList(names)) && list.getChildCount() >= 4);
    }

    private int panelMargin() {
        // The panel is hidden by a negative top margin and slid in by bringing it to 0, which the
        // test reads through these layout params.
        return ((RelativeLayout.LayoutParams) tab.screeningSelectedItem.getLayoutParams()).topMargin;
    }

    @Test
    public void chipsOfEveryRowReloadWithTheirFilterAndTheBarOpensThePanel() {
        // A chosen chip is told apart only by its text colour, the orange read from resources.
        int orange = main.getColor(R.color.default_font_orange);
        assertEquals(orange, chip(listRow(list, 0), "最新上映").getCurrentTextColor());
        assertEquals("好评", ((TextView) listRow(list, 0).getChildAt(1)).getText().toString());
        assertEquals(orange, chip(listRow(list, 1), "全部分类").getCurrentTextColor());
        assertEquals(orange, chip(listRow(list, 2), "全部类型").getCurrentTextColor());
        assertEquals(orange, chip(listRow(list, 3), "全部地区").getCurrentTextColor());
        // With no filter chosen, the summary shows 综合.
        assertEquals("综合", tab.tvSelected.getText().toString());

        tap(listRow(list, 0), "好评");
        waitForNames("深海纪行", "山海奇谈", "雪山之巅", "星河守望者", "夏日来信", "远方的灯塔", "小熊一家",
                "长夜追光", "海港往事", "周末好声音", "归途", "迷城档案");
        tap(listRow(list, 1), "电影");
        waitForNames("夏日来信", "远方的灯塔", "长夜追光", "海港往事", "归途");
        // Filters add up: 好评 sorts and 电影 narrows the twelve to five.
        assertEquals("好评 · 电影", tab.tvSelected.getText().toString());

        // past the filter rows the bar shows; tapping it slides the panel in, with the same choices
        list.scrollBy(0, 600);
        // Idling the main looper runs the scroll handling that shows the bar and positions the
        // panel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.screeningSelectedHead.getVisibility());
        assertTrue(panelMargin() < 0);
        tab.screeningSelectedHead.performClick();
        // Advancing by 500 lets the slide run to its end, after which the margin is 0 and the bar
        // is gone again.
        Playback.advance(500);
        assertEquals(0, panelMargin());
        assertEquals(View.GONE, tab.screeningSelectedHead.getVisibility());
        // The panel's children 1 and 2 are its category and genre rows; its category row already
        // marks 电影, so panel and list share one filter state.
        RecyclerView panelCategory = (RecyclerView) tab.screeningSelectedItem.getChildAt(1);
        assertEquals(orange, chip(panelCategory, "电影").getCurrentTextColor());
        // A chip tapped in the panel filters the list just as a list row would.
        tap((RecyclerView) tab.screeningSelectedItem.getChildAt(2), "剧情");
        waitForNames("远方的灯塔", "海港往事");

        // Back in the list, 内地 is added to the filters chosen in the panel.
        tap(listRow(list, 3), "内地");
        waitForNames("海港往事");
        assertEquals("好评 · 电影 · 剧情 · 内地", tab.tvSelected.getText().toString());
        // the first chip of a row drops that filter
        tap(listRow(list, 2), "全部类型");
        // Dropping the genre widens the match to two albums, and the panel's genre row follows by
        // marking 全部类型.
        waitForNames("海港往事", "归途");
        assertEquals("好评 · 电影 · 内地", tab.tvSelected.getText().toString());
        assertEquals(orange, chip((RecyclerView) tab.screeningSelectedItem.getChildAt(2), "全部类型").getCurrentTextColor());
    }

    @Test
    public void resultsFillThreeARowLoadTheNextPageAtTheEndAndPullReloadsPageOne() throws Exception {
        // Positions 4 to 6 are the first three results after the filter rows; equal tops and
        // rising lefts show that they share one row.
        View first = list.findViewHolderForAdapterPosition(4).itemView;
        View second = list.findViewHolderForAdapterPosition(5).itemView;
        View third = list.findViewHolderForAdapterPosition(6).itemView;
        assertEquals(first.getTop(), second.getTop());
        assertEquals(first.getTop(), third.getTop());
        assertTrue(first.getLeft() < second.getLeft() && second.getLeft() < third.getLeft());
        assertEquals("归途", ((TextView) first.findViewById(R.id.screening_item_text)).getText().toString());

        // 25 older albums more: 37, more than the page of 30
        JsonObject data = TestServer.data();
        JsonArray albums = data.getAsJsonArray("albums");
        for (int i = 1; i <= 25; i++) {
            // Each copy of album 0 gets a new id, a name and a year before 2000, so newest first
            // puts 旧片1 (1999) to 旧片25 (1975) after the twelve originals.
            JsonObject album = albums.get(0).deepCopy().getAsJsonObject();
            album.addProperty("albumId", String.valueOf(2000 + i));
            album.addProperty("name", "旧片" + i);
            album.addProperty("screenYear", String.valueOf(2000 - i));
            albums.add(album);
        }
        TestServer.save(data);
        // The pull then reloads page one, which with 37 albums holds 30: the twelve originals plus
        // 旧片1 to 旧片18, so index 29 is 旧片18.
        Playback.advance(3000);
        TestServer.drag(tab.ivRefresh, 20, 400);
        Playback.advance(1000);
        waitUntil(() -> names(list).size() == 30);
        assertEquals(NEWEST_FIRST, names(list).subList(0, 12));
        assertEquals("旧片18", names(list).get(29));

        // once the refresh has settled, a drag at the end asks for page 2, then for page 3, which
        // has nothing and ends the paging: a drag at the end then asks for no more
        Playback.advance(1000);
        // Scrolling far past the end leaves the list at its bottom, so the upward drag counts as a
        // pull for more.
        list.scrollBy(0, 100_000);
        TestServer.drag(tab.ivRefresh, 300, 20);
        // Page 2 brings the last seven, 旧片19 to 旧片25, for 37 in all.
        waitUntil(() -> names(list).size() == 37);
        assertEquals("旧片25", names(list).get(36));
        TestServer.waitUntilSettled(tab.ivRefresh);
        list.scrollBy(0, 100_000);
        TestServer.drag(tab.ivRefresh, 300, 20);
        // Read right after the drag, Loading shows that this pull did start a request, unlike the
        // final one below.
        assertEquals(RefreshState.Loading, tab.ivRefresh.getState());
        TestServer.waitUntilSettled(tab.ivRefresh);
        list.scrollBy(0, 100_000);
        TestServer.drag(tab.ivRefresh, 300, 20);
        // After the empty page no load starts, and the count stays at 37.
        assertFalse(tab.ivRefresh.isLoading());
        assertEquals(37, names(list).size());
    }

    @Test
    public void noMatchShowsTheEmptyRowAnAlbumOpensItsVideoAndSearchOpensSearch() {
        // Position 5 is the second result, 星河守望者, whose album id is 1001.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", ((AlbumModel) next.getSerializableExtra("PlayActivity")).getAlbumId());

        tab.topBtnSearch.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // 儿童 alone leaves one album, and adding 美国 leaves none.
        tap(listRow(list, 1), "儿童");
        waitForNames("小熊一家");
        tap(listRow(list, 3), "美国");
        // With no match, the adapter holds the four filter rows plus one item of view type 6, the
        // message row at position 4.
        waitUntil(() -> list.getAdapter().getItemCount() == 5 && list.getAdapter().getItemViewType(4) == 6
                && list.getChildCount() == 5);
        assertEquals("没有符合条件的影片", ((TextView) list.getChildAt(4)).getText().toString());
        tap(listRow(list, 3), "全部地区");
        // Dropping the region brings back the single result as a type 5 item, the type names()
        // reads.
        waitUntil(() -> list.getAdapter().getItemCount() == 5 && list.getAdapter().getItemViewType(4) == 5);
        assertEquals(Arrays.asList("小熊一家"), names(list));
    }
}

/*
 * Robolectric tests of the rank tab on the main screen, run against TestServer, whose JSON the
 * tests edit through data() and save() before the screen loads or reloads. setUp starts the
 * server, builds MainActivity and shows the RankFragment tab. Each test then reaches a ViewPager
 * page through list(), which waits until that page's RecyclerView holds the expected number of
 * albums and has laid out rows. names() reads album names from the adapter data, so order checks
 * don't depend on which rows are on screen, while text() and badge() read bound row views.
 */
package com.cydarex.qkmovie.ui.rank;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {
    /**
     * Built fresh in setUp for every test; every view lookup goes through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity, so that the tab's first load, awaited in
        // list(), can be answered.
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.showTab(main, RankFragment.class);
    }

    private static String text(View parent, int id) {
        // The cast is unchecked, so the id must name a TextView inside parent; if the id is
        // missing, findViewById gives null and getText throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list of the page at the position, once it shows this many albums. */
    private RecyclerView list(int position, int albums) {
        ViewPager pager = main.findViewById(R.id.rank_content_view_pager);
        // The page is looked up again on every poll, since pageView may give null until the pager
        // has created that page. Also requiring getChildCount() > 0 means rows are bound, so
        // callers can read getChildAt(0) at once.
        waitUntil(() -> {
            RecyclerView list = TestServer.pageView(pager, position, R.id.rank_child_recycler);
            return list != null && list.getAdapter().getItemCount() == albums && list.getChildCount() > 0;
        });
        // The list is fetched again after the wait, because the lambda can't assign a local.
        return TestServer.pageView(pager, position, R.id.rank_child_recycler);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's backing list, so every album counts, including rows scrolled off
        // screen; the cast assumes a BaseQuickAdapter holding AlbumModel items.
        for (Object album : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((AlbumModel) album).getName());
        }
        return names;
    }

    private static int badge(RecyclerView list, int position) {
        // The holder at that position must be laid out, or findViewHolderForAdapterPosition gives
        // null and this throws; callers scroll first where needed.
        View icon = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rank_item_icon_hot);
        // Gives the drawable resource the badge background was created from, or 0 when the icon
        // isn't visible, so 0 means no badge: position 9 gives icon_rank_top_10 and position 10,
        // the eleventh album, gives 0.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getBackground()).getCreatedFromResId() : 0;
    }

    @Test
    public void rankTabsListTheirAlbumsInOrderWithTheTopTenBadged() throws Exception {
        // 归途, the last of the first rank, has no tall cover
        JsonObject data = TestServer.data();
        // Removes picH from album 10 of the data, so the row for that album must still bind
        // without it.
        data.getAsJsonArray("albums").get(10).getAsJsonObject().remove("picH");
        TestServer.save(data);
        TabLayout tabs = main.findViewById(R.id.rank_top_tab_box);
        waitUntil(() -> tabs.getTabCount() == 3);
        assertEquals("热播榜", tabs.getTabAt(0).getText().toString());
        assertEquals("高分榜", tabs.getTabAt(1).getText().toString());
        assertEquals("电影榜", tabs.getTabAt(2).getText().toString());
        // The time is matched only as two digits, a colon and two digits, since it depends on the
        // clock when the test runs.
        assertTrue(((TextView) main.findViewById(R.id.rank_top_hot_time)).getText().toString()
                .matches("基于实时热度排行 \\d\\d:\\d\\d 更新"));

        RecyclerView hot = list(0, 12);
        assertEquals(Arrays.asList("星河守望者", "山海奇谈", "迷城档案", "长夜追光", "深海纪行", "夏日来信",
                "远方的灯塔", "周末好声音", "海港往事", "雪山之巅", "小熊一家", "归途"), names(hot));
        View first = hot.getChildAt(0);
        assertEquals("2023/电视剧/中国大陆", text(first, R.id.rank_item_info));
        assertEquals("导演：陈一鸣", text(first, R.id.rank_item_director));
        assertEquals("主演：林远、苏晴、周野", text(first, R.id.rank_item_actor));
        assertEquals("8.6", text(first, R.id.rank_item_score));
        assertEquals(R.drawable.icon_rank_top_1, badge(hot, 0));
        // Scrolling to the last position lays out the last rows, so holders exist for the badges
        // at 9 and 10 and the title at 11.
        hot.scrollToPosition(11);
        waitUntil(() -> hot.findViewHolderForAdapterPosition(11) != null);
        assertEquals("归途", text(hot.findViewHolderForAdapterPosition(11).itemView, R.id.rank_item_title));
        assertEquals(R.drawable.icon_rank_top_10, badge(hot, 9));
        assertEquals(0, badge(hot, 10));
        // back first takes the list to its top
        main.onBackPressed();
        // Polled rather than asserted, so the return to the top may finish after onBackPressed has
        // returned.
        waitUntil(() -> ((LinearLayoutManager) hot.getLayoutManager()).findFirstVisibleItemPosition() == 0);

        // Selecting the second tab leads to page 1, whose list is awaited with its own 7 albums in
        // an order unrelated to the first rank.
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("深海纪行", "山海奇谈", "雪山之巅", "星河守望者", "夏日来信", "远方的灯塔", "小熊一家"),
                names(list(1, 7)));
    }

    @Test
    public void pullToRefreshReloadsTheRankOrEndsWhenItFailsAndTappingAnAlbumOpensIt() throws Exception {
        // Waits for the first load before the data changes, so the edit only affects the pulls
        // below.
        RecyclerView hot = list(0, 12);
        SmartRefreshLayout pull = main.findViewById(R.id.rank_refreshLayout);
        // once the first load's refresh settles, a pull the server answers with no such rank
        // ends, and the albums stay
        JsonObject data = TestServer.data();
        // Setting the first rank's id to "0" gives the server no such rank for the next pull; it
        // is set back to "1" further down.
        data.getAsJsonArray("ranks").get(0).getAsJsonObject().addProperty("id", "0");
        TestServer.save(data);
        Playback.advance(3000);
        // A drag from 20 down to 400 is the pull from the top; the paging tests drag from 300 to
        // 20 the other way, to load more.
        TestServer.drag(pull, 20, 400);
        Playback.advance(1000);
        // Waiting until the layout settles lets the assertion show that the failed refresh ended
        // with the old albums still in place.
        TestServer.waitUntilSettled(pull);
        assertEquals("星河守望者", names(hot).get(0));

        data.getAsJsonArray("ranks").get(0).getAsJsonObject().addProperty("id", "1");
        JsonArray order = data.getAsJsonArray("ranks").get(0).getAsJsonObject().getAsJsonArray("albums");
        // Moving the rank's first album id to the end rotates the order: 山海奇谈, second before,
        // becomes first, and 星河守望者 becomes twelfth, index 11 as asserted below.
        order.add(order.remove(0));
        // 山海奇谈, now first, in the row that showed another album's director and actors
        JsonObject blank = data.getAsJsonArray("albums").get(2).getAsJsonObject();
        // Empty strings rather than removed properties, so binding must clear the director and
        // actor texts left in the reused row.
        blank.addProperty("directorName", "");
        blank.addProperty("actorName", "");
        TestServer.save(data);

        // with the rank back, the next pull loads it
        Playback.advance(3000);
        TestServer.drag(pull, 20, 400);
        Playback.advance(1000);
        // Waits on both the data and the bound first row, since the adapter data can change before
        // that row is rebound.
        waitUntil(() -> "山海奇谈".equals(names(hot).get(0)) && hot.getChildCount() > 0
                && "山海奇谈".equals(text(hot.getChildAt(0), R.id.rank_item_title)));
        assertEquals("星河守望者", names(hot).get(11));
        assertEquals("", text(hot.getChildAt(0), R.id.rank_item_director));
        assertEquals("", text(hot.getChildAt(0), R.id.rank_item_actor));

        // The click must start VideoActivity with the tapped album as a Serializable extra under
        // "PlayActivity"; 1003 is that album's id in the server data.
        hot.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", ((AlbumModel) next.getSerializableExtra("PlayActivity")).getAlbumId());
    }

    @Test
    public void searchButtonOpensSearch() {
        // Clicking the tab's search button must start SearchActivity.
        main.findViewById(R.id.rank_btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric test of ScreeningActivity started on its own rather than inside the main screen,
 * using the ScreeningList helpers to tap chips and read result names. The single test runs its
 * steps in order, each on the state the previous one left: it waits for the 12 results, narrows
 * them with two filters, opens an album and search, then leaves with the back button.
 */
package com.cydarex.qkmovie.ui.screening;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.screening.ScreeningList.listRow;
import static com.cydarex.qkmovie.ui.screening.ScreeningList.names;
import static com.cydarex.qkmovie.ui.screening.ScreeningList.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreeningActivityTest {

    @Test
    public void startedOnItsOwnItFiltersOpensAlbumsAndSearchAndItsBackButtonLeaves() throws Exception {
        TestServer.start();
        ScreeningActivity activity = Robolectric.buildActivity(ScreeningActivity.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // More than four children means rows past the four filter rows are laid out, so the first
        // result can be read.
        waitUntil(() -> names(list).size() == 12 && list.getChildCount() > 4);
        assertEquals("归途", names(list).get(0));

        tap(listRow(list, 0), "好评");
        tap(listRow(list, 3), "日韩");
        // Six children are the four filter rows plus two results, so getChildAt(5) below is the
        // second result, 夏日来信, whose id is 1010.
        waitUntil(() -> names(list).equals(Arrays.asList("山海奇谈", "夏日来信")) && list.getChildCount() == 6);
        // The summary joins the chosen filters with " · ", sort first.
        assertEquals("好评 · 日韩", activity.tvSelected.getText().toString());

        list.getChildAt(5).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1010", ((AlbumModel) next.getSerializableExtra("PlayActivity")).getAlbumId());
        activity.topBtnSearch.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.topBtnBack.performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the short-video feed screen against the local test server. Pages arrive five at a time, a
 * page's clip plays once it is shown, nearing the end loads five more, ads add a page per load, a
 * failed load is asked for again, and a connectivity broadcast sets the player SDK flag again.
 * Playback runs the clock and the player, and waitUntil runs the main looper until a check passes.
 */
package com.cydarex.qkmovie;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.video.Playback.clipUrl;
import static com.cydarex.qkmovie.ui.video.Playback.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.qkmovie.bean.AdItemType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.instant.InstantAdapter;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.user.UserActivity;
import com.cydarex.qkmovie.ui.video.Playback;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainShortActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts with ads off in the saved config; the ad test turns them on itself.
        Playback.start();
        TestServer.adSwitch(0);
    }

    private static List<String> playLinks(ViewPager2 feed) {
        List<String> links = new ArrayList<>();
        for (AdItemType item : ((InstantAdapter) feed.getAdapter()).getData()) {
            // Items of type 2 hold a PlayEpisodesModel and add its play link; any other type adds
            // "ad", so the list follows the feed's page order.
            links.add(item.getItemType() == 2 ? ((PlayEpisodesModel) item.getT()).getPlayLink() : "ad");
        }
        return links;
    }

    /** The player, which goes into the page that plays. */
    private static AVideoView player(ViewPager2 feed, int position) {
        RecyclerView pages = (RecyclerView) feed.getChildAt(0);
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The player is the second
        // child of the page's video container, and the page must be bound at that moment.
        return (AVideoView) ((ViewGroup) pages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.instant_video_container)).getChildAt(1);
    }

    @Test
    public void feedPlaysAndPagesSearchAndMineOpenTheirScreens() throws Exception {
        MainShortActivity screen = Robolectric.buildActivity(MainShortActivity.class).setup().get();
        ViewPager2 feed = screen.findViewById(R.id.instant_video_vp);
        waitUntil(() -> playLinks(feed).size() == 5);
        // the first clip plays half a second after the first page comes
        Playback.advance(500);
        waitUntil(() -> plays(clipUrl("c01")));
        // The first load's links are c01 to c05, in the server's order.
        assertEquals(Arrays.asList("c01", "c02", "c03", "c04", "c05"), playLinks(feed));
        Playback.swipe(feed, 1);
        waitUntil(() -> plays(clipUrl("c02")));
        // back a page, its clip plays again, and when it ends the next one does
        Playback.swipe(feed, 0);
        waitUntil(() -> plays(clipUrl("c01")));
        // Seeking to 599 000 ms and moving the clock 2 s lets the clip end.
        player(feed, 0).seekTo(599_000);
        Playback.advance(2000);
        waitUntil(() -> plays(clipUrl("c02")));
        // a page passed before its clip's address comes plays nothing of its own in the next
        feed.setCurrentItem(2);
        feed.setCurrentItem(3);
        waitUntil(() -> plays(clipUrl("c04")));
        // Being at index 3 of 5 pages is what starts the second load.
        waitUntil(() -> playLinks(feed).size() == 10);
        assertEquals(Arrays.asList("c06", "c07", "c08", "c09", "c10"), playLinks(feed).subList(5, 10));

        // Robolectric records each started intent instead of opening it, and
        // getNextStartedActivity hands them back one at a time.
        screen.btnSearch.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.btnMine.performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAdsOnAnAdPageComesBeforeTheNextPage() throws Exception {
        // Turned on after setUp and before the activity is built, so the screen starts with ads
        // on.
        TestServer.adSwitch(1);
        MainShortActivity screen = Robolectric.buildActivity(MainShortActivity.class).setup().get();
        ViewPager2 feed = screen.findViewById(R.id.instant_video_vp);
        // the pager hears of every page as inserted
        int[] inserted = {feed.getAdapter().getItemCount()};
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        waitUntil(() -> playLinks(feed).size() == 5);
        Playback.advance(500);
        waitUntil(() -> plays(clipUrl("c01")));
        Playback.swipe(feed, 3);
        waitUntil(() -> playLinks(feed).size() == 11);
        // The ad page sits between the two loads: 5 clips, 1 ad and 5 clips make 11.
        assertEquals(Arrays.asList("c05", "ad", "c06"), playLinks(feed).subList(4, 7));
        assertEquals(11, inserted[0]);

        Playback.swipe(feed, 5);
        RecyclerView pages = (RecyclerView) feed.getChildAt(0);
        // The ad page is ready once its av_ad_view holds exactly one view, whose first child shows
        // 广告.
        waitUntil(() -> pages.findViewHolderForAdapterPosition(5) != null
                && ((ViewGroup) pages.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.av_ad_view)).getChildCount() == 1);
        ViewGroup ad = pages.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.av_ad_view);
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainByTheNextLoad() throws Exception {
        MainShortActivity screen = Robolectric.buildActivity(MainShortActivity.class).setup().get();
        ViewPager2 feed = screen.findViewById(R.id.instant_video_vp);
        waitUntil(() -> playLinks(feed).size() == 5);
        // the server answers the next page with a failure: a clip's author is gone
        JsonObject data = TestServer.data();
        // Written to the file the server was given, so the change counts from the next request on.
        data.getAsJsonArray("clips").get(17).getAsJsonObject().addProperty("authorId", "u99");
        TestServer.save(data);
        Playback.swipe(feed, 3);
        // The sleep gives the reply real time on its background thread; idle then runs what it
        // posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // then the request fails: the server drops the connection on a clip it cannot read
        data.getAsJsonArray("clips").get(17).getAsJsonObject().remove("authorId");
        TestServer.save(data);
        feed.setCurrentItem(4);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither attempt added pages, so the feed still holds only the first five.
        assertEquals(5, playLinks(feed).size());

        // start copies data.json over the edited file again, restoring the clips, and leaves the
        // running server alone.
        TestServer.start();
        // Going back to index 3 and on to 4 asks for the second load again, which now succeeds.
        feed.setCurrentItem(3);
        feed.setCurrentItem(4);
        waitUntil(() -> playLinks(feed).size() == 10);
        assertEquals(Arrays.asList("c06", "c07", "c08", "c09", "c10"), playLinks(feed).subList(5, 10));
    }

    @Test
    public void theNetworkComingUpReadiesThePlayerSdk() {
        Robolectric.buildActivity(MainShortActivity.class).setup();
        // Cleared here so that only the handling of the broadcast sent next can set it back to
        // true.
        App.getInstance().sdkInitialized = false;
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> App.getInstance().sdkInitialized);
    }
}

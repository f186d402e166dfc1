/*
 * Robolectric tests of the author page. The helpers fetch an author's clip through the same API
 * service the feed uses, open AlbumActivity from a bare host activity with the intent
 * AlbumActivity.startActivity fires, and wait for grid cells to be laid out. The first test covers
 * the header and first cells, a load of more that fails followed by one that works, and the chip
 * that jumps back to the watched clip and opens the short-video player. The second opens the page
 * for a clip its author's list no longer holds. Playback.start runs before each test, ahead of any
 * activity.
 */
package com.cydarex.qkmovie.ui.album;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoShortActivity;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.AppApi;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * A bare activity that only serves as the context the author page is started from; the intents
     * it starts are read through its shadow.
     */
    private Activity feed;

    @Before
    public void setUp() throws Exception {
        Playback.start();
        feed = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The author's clip at this index of his list, as the feed has it. */
    public static PlayEpisodesModel clip(String authorId, int index) {
        // blockingFirst makes the call synchronous on the test thread. The clip is read at
        // position index, so the returned list must hold at least index + 1 clips; for index 9 the
        // second argument is 10 and the tenth entry is taken.
        return HttpUtils.INSTANCE.createService(AppApi.class).getAuthorEpisodes(1, index + 1, authorId)
                .blockingFirst().getData().getList().get(index);
    }

    /** Opens the author page of the clip, as the feed's avatar does. */
    public static AlbumActivity open(Activity from, PlayEpisodesModel clip) {
        AlbumActivity.startActivity(from, clip);
        // Under Robolectric, startActivity only records the intent on the host's shadow. Building
        // AlbumActivity from that recorded intent is what creates the page with the clip's extras.
        return Robolectric.buildActivity(AlbumActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The grid's cell at the position, once it is laid out. */
    public static View cell(AlbumActivity album, int position) {
        RecyclerView grid = album.recyclerViewAlbum;
        // The grid lays out after its data arrives, so the holder can be null at first; waitUntil
        // polls until it exists, and the lookup is then repeated to read it.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags up on the view, as a finger pushing the list on past its end. */
    public static void dragUp(View view) {
        // All events share one down time, and each move's event time grows by 20 ms as y falls by
        // 20 px: y = 380 is at down + 40, y = 20 at down + 400, and the up comes at down + 420,
        // for a 380 px drag upward.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 20; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 420 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, 100, 20, 0));
    }

    @Test
    public void authorPageListsHisClipsLoadsMoreAndJumpsBackToTheWatchedOne() throws Exception {
        // Gives u01 a hundred more clips. The header then reports 110, the first load shows 100 of
        // them behind the header (101 items), and one more load brings the other ten (111).
        Playback.addClips("u01", 100);
        AlbumActivity album = open(feed, clip("u01", 9));
        RecyclerView grid = album.recyclerViewAlbum;
        // More than one child means the header and at least one clip cell are laid out, not just
        // the header.
        waitUntil(() -> album.refreshAlbum.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 101
                && grid.getChildCount() > 1);
        assertEquals("星河剪辑室", album.albumTitle.getText().toString());
        assertEquals("每天三分钟，看完一部好片。", album.albumDesc.getText().toString());
        View header = cell(album, 0);
        assertEquals("视频", text(header, R.id.tv_title));
        assertEquals("110", text(header, R.id.tv_num));
        View first = cell(album, 1);
        assertEquals("《星河守望者》最后的信号", text(first, R.id.item_album_title));
        assertEquals("00:01:35", text(first, R.id.item_album_update));
        // the watched clip is the tenth: the chip back to it shows
        assertEquals(View.VISIBLE, album.llSeeJustNow.getVisibility());

        // a load the server answers with no such author ends, and the next asks for the same page
        JsonObject data = TestServer.data();
        // The same JsonObject is edited and saved twice, so setting the id back below restores the
        // server data without reading it again.
        JsonObject author = data.getAsJsonArray("authors").get(0).getAsJsonObject();
        author.addProperty("authorId", "u00");
        TestServer.save(data);
        // Scrolling far beyond the content leaves the grid at its last row, so the drag that
        // follows pushes past the end and asks for more.
        grid.scrollBy(0, 100_000);
        dragUp(grid);
        // The failed load must finish before u01 is restored; otherwise the second drag could land
        // while the first load is still running.
        TestServer.waitUntilSettled(album.refreshAlbum);
        author.addProperty("authorId", "u01");
        TestServer.save(data);
        dragUp(grid);
        // 111 = header + 110 clips: the retried load brought the ten the failed one asked for,
        // with none skipped.
        waitUntil(() -> grid.getAdapter().getItemCount() == 111);

        // Clip index 9 sits at grid position 10, because the header takes position 0.
        album.llSeeJustNow.performClick();
        View watched = cell(album, 10);
        assertEquals(View.VISIBLE, watched.findViewById(R.id.ll_masking).getVisibility());
        assertEquals("《小熊一家》片场花絮", text(watched, R.id.item_album_title));
        watched.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoShortActivity.class.getName(), next.getComponent().getClassName());
        // The position extra is the clip's index in the episode list (9), not its grid position
        // (10).
        assertEquals(9, next.getIntExtra("position", -1));
        assertEquals("t01", ((AlbumModel) next.getSerializableExtra(VideoShortActivity.TAG)).getAlbumId());
        // The whole loaded list of 110 clips reaches the player through the App instance, not
        // through the intent.
        assertEquals(110, App.getInstance().pendingPlaySource.getEpisodes().size());
    }

    @Test
    public void aClipNoLongerInItsAuthorsListStillOpensHisPage() {
        PlayEpisodesModel gone = clip("u01", 0);
        // The changed play link matches no clip in the author's list, as if the clip had been
        // removed.
        gone.setPlayLink("gone");
        AlbumActivity album = open(feed, gone);
        // 11 = header + the ten clips u01 has in the base data.
        waitUntil(() -> album.refreshAlbum.getVisibility() == View.VISIBLE && album.recyclerViewAlbum.getAdapter().getItemCount() == 11);
        // The spinner must be hidden even though no clip in the list matched the one that opened
        // the page.
        assertEquals(View.GONE, album.progress.getVisibility());
    }
}

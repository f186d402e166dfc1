/*
 * Drives the history and favourites screens under Robolectric, using play history and favourites
 * seeded into LocalCache before each test. Each test builds a screen and lays out its RecyclerView
 * at a fixed size so the rows exist as children. It then taps rows and the edit, select-all and
 * delete buttons, and checks row text, checkbox state, button labels, popups, toasts and what
 * remains in LocalCache. Row positions follow the seeding order, because both screens list the
 * entry added last first. Outside edit mode a row click starts VideoActivity, which
 * UserScreens.started reads back.
 */
package com.cydarex.qkmovie.ui.user;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.ui.user.UserScreens.started;
import static com.cydarex.qkmovie.ui.user.UserScreens.tapInPopup;
import static com.cydarex.qkmovie.ui.user.UserScreens.text;
import static com.cydarex.qkmovie.ui.user.UserScreens.watched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.UserHistoryModel;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import app.storage.LocalCache;

/** The history and favourites screens: their lists, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    @Before
    public void setUp() {
        // Seeded oldest first and listed newest first, so in the history test row 0 is 1001 (10
        // percent), row 1 is 1004 (99 percent) and row 2 is 1008. Type 1 with episode 1 reads
        // "第1集", while type 4 with episode 3 reads "第3期".
        LocalCache.getInstance().addPlayHistory(watched("1008", "迷城档案", "1", "2", 40));
        LocalCache.getInstance().addPlayHistory(watched("1004", "周末好声音", "4", "3", 99));
        LocalCache.getInstance().addPlayHistory(watched("1001", "星河守望者", "1", "1", 10));
        // Favourites are listed as row 0 = 1003 and row 1 = 1002; 1002 carries a null episode and
        // both are at 0 percent.
        LocalCache.getInstance().addFavorite(watched("1002", "长夜追光", "2", null, 0));
        LocalCache.getInstance().addFavorite(watched("1003", "山海奇谈", "3", "4", 0));
    }

    /**
     * Rows exist as children only after a layout, so every read of the rows goes through here:
     * pending work first, then a measure and a layout at 1080x1920. Call it again after any change
     * so getChildAt sees the current rows.
     */
    private static RecyclerView list(BaseActivity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Runs adapter updates posted to the main looper before the layout, so the rows reflect
        // the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Idling after the click makes toasts, popups and list refreshes posted by the click happen
     * before the next assertion.
     */
    private static void tap(BaseActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A checked box hidden outside edit mode reads as false, so only a shown and ticked box counts
     * as selected.
     */
    private static boolean checked(RecyclerView list, int row) {
        CheckBox box = list.getChildAt(row).findViewById(R.id.user_item_checkbox);
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    @Test
    public void historyListsThePlaysAndDeletesTheSelectedOnesAfterConfirming() {
        UserHistoryActivity screen = Robolectric.buildActivity(UserHistoryActivity.class).setup().get();
        assertEquals("我的历史", text(screen.getWindow().getDecorView(), R.id.top_title_view));
        RecyclerView list = list(screen, R.id.user_history_recycler_view);
        // Three seeded plays give three rows.
        assertEquals(3, list.getChildCount());
        assertEquals("星河守望者", text(list.getChildAt(0), R.id.user_item_title));
        assertEquals("第1集", text(list.getChildAt(0), R.id.user_item_current_play_index));
        // The progress text is built from the stored percent, here 10 for album 1001.
        assertEquals("已看 10%", text(list.getChildAt(0), R.id.user_item_process));
        assertEquals("第3期", text(list.getChildAt(1), R.id.user_item_current_play_index));
        // Row 1 is 1004 at 99 percent, which shows the finished label rather than a percentage.
        assertEquals("已看完", text(list.getChildAt(1), R.id.user_item_process));

        // outside edit mode a row opens the album
        list.getChildAt(2).performClick();
        // The started Intent carries the AlbumModel under the key "PlayActivity"; row 2 is the
        // oldest play, 1008.
        assertEquals("1008", ((AlbumModel) started(VideoActivity.class)
                .getSerializableExtra("PlayActivity")).getAlbumId());

        tap(screen, R.id.top_btn_edit);
        assertEquals("取消", text(screen.getWindow().getDecorView(), R.id.top_btn_edit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_edit_view).getVisibility());
        // deleting with nothing selected only says so
        tap(screen, R.id.bottom_btn_delete);
        assertEquals("未选泽任何数据", latestToast());
        // No popup has opened in this test yet, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());

        // In edit mode a row click toggles its selection instead of opening an album; rows 0 and 2
        // are 1001 and 1008.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        // Lays the list out again so the rebound checkboxes are the ones read.
        list(screen, R.id.user_history_recycler_view);
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        assertTrue(checked(list, 2));
        // The delete label counts the selection, here the two toggled rows.
        assertEquals("删除(2)", text(screen.getWindow().getDecorView(), R.id.bottom_btn_delete));
        // cancelling the popup keeps everything
        tap(screen, R.id.bottom_btn_delete);
        tapInPopup("取消");
        // Cancelling must leave all three entries in LocalCache.
        assertEquals(3, LocalCache.getInstance().getPlayHistory().getHistoryList().size());
        tap(screen, R.id.bottom_btn_delete);
        tapInPopup("确定");
        // After confirming, only 1004 remains, and it moves up to row 0.
        list(screen, R.id.user_history_recycler_view);
        assertEquals(1, list.getChildCount());
        assertEquals("周末好声音", text(list.getChildAt(0), R.id.user_item_title));
        assertNull(LocalCache.getInstance().findPlayHistoryByAlbumId("1001"));
        assertNull(LocalCache.getInstance().findPlayHistoryByAlbumId("1008"));
        assertNotNull(LocalCache.getInstance().findPlayHistoryByAlbumId("1004"));
        // deleting ends edit mode
        assertEquals("编辑", text(screen.getWindow().getDecorView(), R.id.top_btn_edit));
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_edit_view).getVisibility());

        // select all, then delete all
        tap(screen, R.id.top_btn_edit);
        // With one row left, select all gives a count of 1, and the select-all button switches to
        // its cancel label.
        tap(screen, R.id.bottom_btn_select_all);
        assertEquals("取消全选", text(screen.getWindow().getDecorView(), R.id.bottom_btn_select_all));
        assertEquals("删除(1)", text(screen.getWindow().getDecorView(), R.id.bottom_btn_delete));
        tap(screen, R.id.bottom_btn_delete);
        tapInPopup("确定");
        // Deleting every entry empties the stored history itself, not only the rows.
        assertTrue(LocalCache.getInstance().getPlayHistory().getHistoryList().isEmpty());
        list(screen, R.id.user_history_recycler_view);
        // The empty-list text is searched by content anywhere under the list view.
        assertNotNull(UserScreens.find(list, "暂无数据，点击重试"));
    }

    @Test
    public void selectAllTogglesAndUncheckingOneLeavesSelectAll() {
        UserFavoriteActivity screen = Robolectric.buildActivity(UserFavoriteActivity.class).setup().get();
        // Two favourites, so select all counts 2.
        RecyclerView list = list(screen, R.id.user_favorite_recycler_view);
        tap(screen, R.id.top_btn_edit);
        tap(screen, R.id.bottom_btn_select_all);
        assertEquals("删除(2)", text(screen.getWindow().getDecorView(), R.id.bottom_btn_delete));
        // Unticking one row drops the count to 1 and turns the select-all button back to its plain
        // label, even though it was pressed.
        list.getChildAt(0).performClick();
        assertEquals("全选", text(screen.getWindow().getDecorView(), R.id.bottom_btn_select_all));
        assertEquals("删除(1)", text(screen.getWindow().getDecorView(), R.id.bottom_btn_delete));
        // The first tap selects all again and the second clears all, giving a count of 0.
        tap(screen, R.id.bottom_btn_select_all);
        tap(screen, R.id.bottom_btn_select_all);
        assertEquals("删除(0)", text(screen.getWindow().getDecorView(), R.id.bottom_btn_delete));
        // leaving edit mode and coming back starts with nothing selected
        tap(screen, R.id.bottom_btn_select_all);
        tap(screen, R.id.top_btn_edit);
        tap(screen, R.id.top_btn_edit);
        list(screen, R.id.user_favorite_recycler_view);
        assertFalse(checked(list, 0));
        assertFalse(checked(list, 1));
    }

    @Test
    public void favouritesListsThemAndDeletesTheSelectedOnesAfterConfirming() {
        UserFavoriteActivity screen = Robolectric.buildActivity(UserFavoriteActivity.class).setup().get();
        assertEquals("我的收藏", text(screen.getWindow().getDecorView(), R.id.top_title_view));
        RecyclerView list = list(screen, R.id.user_favorite_recycler_view);
        assertEquals(2, list.getChildCount());
        assertEquals("山海奇谈", text(list.getChildAt(0), R.id.user_item_title));
        assertEquals("长夜追光", text(list.getChildAt(1), R.id.user_item_title));

        // Row 1 is the older favourite, 1002.
        list.getChildAt(1).performClick();
        assertEquals("1002", ((AlbumModel) started(VideoActivity.class)
                .getSerializableExtra("PlayActivity")).getAlbumId());

        tap(screen, R.id.top_btn_edit);
        tap(screen, R.id.bottom_btn_delete);
        assertEquals("未选泽任何数据", latestToast());
        // Row 0 is 1003, the only one selected and deleted.
        list.getChildAt(0).performClick();
        tap(screen, R.id.bottom_btn_delete);
        tapInPopup("确定");
        assertNull(LocalCache.getInstance().findFavoriteByAlbumId("1003"));
        assertNotNull(LocalCache.getInstance().findFavoriteByAlbumId("1002"));
        list(screen, R.id.user_favorite_recycler_view);
        assertEquals(1, list.getChildCount());
        // Deleting ends edit mode here too, hiding the bottom bar.
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_edit_view).getVisibility());

        tap(screen, R.id.top_btn_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editWithNothingStoredSaysThereIsNothingToEdit() {
        // Empties both stores: history through its clear call, and favourites by saving a fresh
        // UserHistoryModel.
        LocalCache.getInstance().clearPlayHistory();
        LocalCache.getInstance().saveFavorites(new UserHistoryModel());
        for (Class<? extends BaseActivity> type : Arrays.asList(UserHistoryActivity.class, UserFavoriteActivity.class)) {
            BaseActivity screen = Robolectric.buildActivity(type).setup().get();
            tap(screen, R.id.top_btn_edit);
            // The simple name as the message tells which of the two screens failed.
            assertEquals(type.getSimpleName(), "没有数据可编辑", latestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.bottom_edit_view).getVisibility());
        }
    }

    @Test
    public void historyShowsTheNoNetworkViewWhileOffline() {
        UserHistoryActivity screen = Robolectric.buildActivity(UserHistoryActivity.class).setup().get();
        View list = screen.findViewById(R.id.user_history_recycler_view);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network is what the screen treats as offline once the connectivity
        // broadcast arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        // Takes the offline view as the third child of the list's parent, so this depends on the
        // child order of the layout.
        View offline = ((ViewGroup) list.getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("网络不可用，点击重试", ((TextView) offline).getText().toString());

        // A connected Wi-Fi network, broadcast the same way, brings the list back and hides the
        // offline view.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
    }
}

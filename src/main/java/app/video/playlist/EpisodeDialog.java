/*
 * Shows the episodes in a dialog pinned to the top right that fills the screen height, laid out as
 * a four-column grid of fixed-size cells. The selected cell's text is orange and the others white;
 * EpisodeAdapter reads selectedIndex through its dialog reference. Tapping a different episode
 * stores the index and reports a view event for the hosting VideoActivity's current album when
 * there is one. It then asks the activity to play that episode, repaints the grid and closes the
 * dialog. Tapping the current episode does nothing and leaves the dialog open.
 */
package app.video.playlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.EnumVideoType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import app.util.stats.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 集数选择弹窗
 */
public class EpisodeDialog extends Dialog {
    //选择项的下标
    private int selectedIndex = 0;
    //集数数据
    private List<PlayEpisodesModel> episodes;
    //activity引用
    private WeakReference<VideoActivity> activityRef;
    //每行显示4个
    private final int spanCount = 4;
    //适配器
    private EpisodeAdapter adapter;

    /**
     * Context must be a VideoActivity or the cast throws ClassCastException; the activity is kept
     * only through a weak reference.
     */
    public EpisodeDialog(@NonNull Context context, int selected, List<PlayEpisodesModel> episodes) {
        super(context, R.style.PlayListDialogStyle);
        activityRef = new WeakReference<>((VideoActivity) context);
        selectedIndex = selected;
        this.episodes = episodes;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_list);
        Window dialogWindow = this.getWindow();
        //获取当前Activity所在的窗体
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height matches the parent while width wraps the grid, so the panel spans the full screen
        // height against the right edge.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        dialogWindow.setAttributes(lp);

        adapter = new EpisodeAdapter(R.layout.item_play_list_dialog, episodes, this);

        // Uses spanCount columns, four, filled row by row from the top.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every cell takes one span, so four episodes fit per row; e.g. 10 episodes give
                // rows of 4, 4 and 2.
                return 1;
            }
        });
        RecyclerView recyclerView = this.findViewById(R.id.select_episodes_recycler);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //如果选择了新的集数
                if (selectedIndex != position) {
                    // The index is updated before playback is requested, so the repaint below
                    // marks the new cell.
                    selectedIndex = position;
                    //当前专辑
                    AlbumModel model = activityRef.get().albumModel;
                    // Stats are reported only when the activity holds an album; playback below
                    // happens either way.
                    if (null != model) {
                        // Reports the album id, name and type text with the label "全屏", before
                        // playback starts.
                        StatsReporter.reportView(
                                getContext(),
                                model.getAlbumId(),
                                model.getName(),
                                EnumVideoType.getString(model.getVideoType(), ""),
                                "全屏"
                        );
                    }
                    // The grid position is handed to the activity as the episode index.
                    activityRef.get().playEpisode(position);
                    EpisodeDialog.this.adapter.notifyDataSetChanged();
                    // Closing sits inside the branch, so only a change of episode dismisses the
                    // dialog.
                    EpisodeDialog.this.dismiss();

                }
            }
        });
    }

    public static class EpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {
        private final EpisodeDialog dialog;

        public EpisodeAdapter(int layoutResId, @Nullable List<PlayEpisodesModel> data, EpisodeDialog dialog) {
            super(layoutResId, data);
            this.dialog = dialog;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, PlayEpisodesModel item) {
            ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
            // Each cell is forced to 60 by 50 dp, converted to pixels for the screen density,
            // replacing the item layout's own size.
            params.width = ConvertUtils.dp2px(60);
            params.height = ConvertUtils.dp2px(50);
            helper.itemView.setLayoutParams(params);
            // Layout position is compared with the dialog's selectedIndex to pick orange or white.
            int count = helper.getLayoutPosition();
            if (count == dialog.selectedIndex) {
                helper.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                helper.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.white));
            }
            helper.setText(R.id.item_select_episodes, item.getEpisode());
        }
    }
}

/*
 * Shows the playback sources as a vertical list in a centred, content-sized dialog. Each row is
 * named after its source, with the selected one coloured orange and the rest white. SourceAdapter
 * reads selectedIndex through its dialog reference while binding. Tapping a different row stores
 * the index, passes the position to the hosting VideoActivity's selectSource, repaints the list
 * and closes the dialog. Tapping the current row does nothing and keeps the dialog open.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 线路选择弹窗
 */
public class SourceDialog extends Dialog {
    //选择项的下标
    private int selectedIndex;
    //线路数据
    private List<PlaySourceModel> sources;
    //activity引用
    private WeakReference<VideoActivity> activityRef;
    //每行显示4个
    private int spanCount = 4;
    //适配器
    private SourceAdapter adapter;

    /**
     * Context is cast to VideoActivity, so another context throws ClassCastException; the activity
     * is then held only weakly.
     */
    public SourceDialog(@NonNull Context context, int selected, List<PlaySourceModel> sources) {
        super(context, R.style.PlayListDialogStyle);
        activityRef = new WeakReference<>((VideoActivity) context);
        selectedIndex = selected;
        this.sources = sources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_list);
        // The list view comes from dialog_play_list, so this lookup must follow setContentView.
        RecyclerView recyclerView = this.findViewById(R.id.select_episodes_recycler);

        Window dialogWindow = this.getWindow();
        //获取当前Activity所在的窗体
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        adapter = new SourceAdapter(R.layout.item_play_list_dialog, sources, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //如果选择了新的线路
                if (selectedIndex != position) {
                    // Stored before the repaint so convert marks the new row, e.g. moving from row
                    // 0 to row 2 recolours both rows.
                    selectedIndex = position;
                    // The activity receives the row position, not the PlaySourceModel itself.
                    activityRef.get().selectSource(position);
                    SourceDialog.this.adapter.notifyDataSetChanged();
                    // Dismissal is inside the branch, so a tap on the current source leaves the
                    // dialog open.
                    SourceDialog.this.dismiss();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);
    }

    public static class SourceAdapter extends BaseQuickAdapter<PlaySourceModel, BaseViewHolder> {
        private SourceDialog dialog;

        public SourceAdapter(int layoutResId, @Nullable List<PlaySourceModel> data, SourceDialog dialog) {
            super(layoutResId, data);
            this.dialog = dialog;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, PlaySourceModel item) {
            // Layout position is compared with the dialog's selectedIndex to choose the text
            // colour.
            int count = holder.getLayoutPosition();
            if (count == dialog.selectedIndex) {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.white));
            }
            holder.setText(R.id.item_select_episodes, item.getName());
        }
    }
}

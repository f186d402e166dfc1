/*
 * Shows playback speeds as a list docked on the right side of a VideoActivity. Clicking a
 * different row stores its position, sends that label to the activity's sendSpeedToPlayer,
 * refreshes the highlight and closes. The adapter colours the row at selectedIndex.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SpeedDialog extends Dialog {

    private List<String> speeds = new ArrayList<>();
    private SpeedAdapter adapter;
    /**
     * Position in speeds of the highlighted row, -1 for none; SpeedAdapter reads it directly.
     */
    private int selectedIndex = -1;
    /**
     * Weak, so the dialog does not keep the activity alive. The constructor casts context, so it
     * must be a VideoActivity.
     */
    private WeakReference<VideoActivity> activityRef;

    public SpeedDialog(@NonNull Context context, int selectedIndex) {
        super(context, R.style.PlayListDialogStyle);
        activityRef = new WeakReference<>((VideoActivity) context);
        this.selectedIndex = selectedIndex;

        // Order matters: positions run fastest first, so selectedIndex 3 means 1.0X and 5 means
        // 0.5X.
        speeds.add("2.0X");
        speeds.add("1.5X");
        speeds.add("1.25X");
        speeds.add("1.0X");
        speeds.add("0.75X");
        speeds.add("0.5X");
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_list);
        RecyclerView recyclerView = findViewById(R.id.select_speed_recycler);
        Window dialogWindow = getWindow();
        // The dialog takes content width and full height, pinned to the right edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        dialogWindow.setAttributes(lp);

        adapter = new SpeedAdapter(R.layout.item_speed_list_dialog, speeds, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //如果点击了两次同一个则不更新
                if (selectedIndex != position) {
                    selectedIndex = position;
                    // Passes the label string itself, e.g. "1.25X" for position 2.
                    activityRef.get().sendSpeedToPlayer(speeds.get(position));
                    // Rebinds every row so the old highlight turns white and the new one orange
                    // before the dialog closes.
                    SpeedDialog.this.adapter.notifyDataSetChanged();
                    dismiss();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each speed label and colours it by comparing the row position with the dialog's
     * selectedIndex.
     */
    public static class SpeedAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private final SpeedDialog dialog;

        public SpeedAdapter(int layoutResId, @Nullable List<String> data, SpeedDialog dialog) {
            super(layoutResId, data);
            this.dialog = dialog;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, String item) {
            ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
            // Forces each row to 50dp wide, whatever the item layout says.
            layoutParams.width = ConvertUtils.dp2px(50);
            helper.itemView.setLayoutParams(layoutParams);
            if (helper.getLayoutPosition() == dialog.selectedIndex) {
                helper.setTextColor(R.id.item_speed_text, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                helper.setTextColor(R.id.item_speed_text, ColorUtils.getColor(R.color.white));
            }

            helper.setText(R.id.item_speed_text, item);
        }
    }


}

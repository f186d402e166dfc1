/*
 * Shows the playable definitions as a vertical list in a centred, content-sized dialog, colouring
 * the selected row orange and the rest white. The dialog owns selectedIndex, and its
 * DefinitionAdapter reads it through the dialog reference while binding rows. A tap on a different
 * row, when there is more than one definition, stores the new index and passes that list element
 * to the hosting VideoActivity's sendDefinitionToPlayer. It then repaints the list. Every tap
 * closes the dialog.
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
import com.fun.xm.Definition;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 清晰度选择弹窗
 */
public class DefinitionDialog extends Dialog {
    //选择项的下标
    private int selectedIndex = -1;
    //选择结合
    private List<Object> definitions;
    //activity引用
    private final WeakReference<VideoActivity> activityRef;
    //适配器
    private DefinitionAdapter adapter;

    /**
     * The context is cast to VideoActivity, so any other context throws ClassCastException here;
     * the activity is then held only through a weak reference.
     */
    public DefinitionDialog(@NonNull Context context, int selectedIndex, List<Object> definitions) {
        super(context, R.style.PlayListDialogStyle);
        activityRef = new WeakReference<>((VideoActivity) context);
        // Passing -1 matches no row position, so no row is highlighted until a new one is picked.
        this.selectedIndex = selectedIndex;
        this.definitions = definitions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_list);
        RecyclerView recyclerView = this.findViewById(R.id.select_episodes_recycler);

        Window dialogWindow = this.getWindow();
        //获取当前Activity所在的窗体
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // The adjusted size and gravity take effect only once the attributes are written back to
        // the window.
        dialogWindow.setAttributes(lp);

        // The adapter gets this dialog so convert can compare each row with the current
        // selectedIndex.
        adapter = new DefinitionAdapter(R.layout.item_play_list_dialog, definitions, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //如果选择了新的清晰度
                if (selectedIndex != position && definitions.size()>1) {
                    // Besides needing a new row, the list must hold at least two definitions; with
                    // one, a tap only closes the dialog. E.g. selectedIndex 1 and a tap on row 0
                    // of three: the index becomes 0 and definitions.get(0) is sent.
                    selectedIndex = position;
                    activityRef.get().sendDefinitionToPlayer(definitions.get(position));
                    // Rebinds all rows so the old row turns white and the new one orange.
                    DefinitionDialog.this.adapter.notifyDataSetChanged();
                }
                // Runs for every tap, including a tap on the row already selected.
                DefinitionDialog.this.dismiss();

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);
    }

    public static class DefinitionAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        private final DefinitionDialog dialog;

        public DefinitionAdapter(int layoutResId, @Nullable List<Object> data, DefinitionDialog dialog) {
            super(layoutResId, data);
            this.dialog = dialog;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, Object item) {
            // Layout position is compared with the dialog's selectedIndex to choose the text
            // colour.
            int count = holder.getLayoutPosition();
            // Elements that are not Definition objects get no text here, so the row keeps whatever
            // text its view already shows.
            if (item instanceof Definition) {
                holder.setText(R.id.item_select_episodes, ((Definition) item).getDefinitionText());
            }
            if (count == dialog.selectedIndex) {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.white));
            }
        }
    }
}

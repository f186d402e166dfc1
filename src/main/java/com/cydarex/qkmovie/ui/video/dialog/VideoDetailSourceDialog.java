/*
 * A popup attached to an anchor view that lists the given play sources in a vertical list and
 * colours the row at infoFragment.selectedSource orange. Tapping a row other than the selected one
 * reports its position through OnSourceSelectListener, and every tap then dismisses the popup.
 * Dismissal by any path calls the listener's onDismiss. The selected index is read once, when
 * onCreate builds the adapter.
 */
package com.cydarex.qkmovie.ui.video.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.core.AttachPopupView;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.EnumVideoChineseType;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.ui.video.VideoInfoFragment;

import java.util.List;

/**
 * 播放详情页：源弹窗
 */
@SuppressLint("ViewConstructor")
public class VideoDetailSourceDialog extends AttachPopupView {

    /**
     * VideoInfoFragment
     */
    private final VideoInfoFragment infoFragment;

    /**
     * 播放源
     */
    private final List<PlaySourceModel> playSources;

    /**
     * 回调
     */
    private OnSourceSelectListener callback;


    /**
     * The sources list is not read here; it is handed to the adapter only when onCreate runs.
     */
    public VideoDetailSourceDialog(@NonNull Context context, List<PlaySourceModel> sources, VideoInfoFragment infoFragment) {
        super(context);
        this.playSources = sources;
        this.infoFragment = infoFragment;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_play_detail_source;
    }

    /**
     * Delegates unchanged, so whether the popup opens above the anchor follows XPopup's default
     * placement.
     */
    @Override
    public boolean isShowUpToTarget() {
        return super.isShowUpToTarget();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        RecyclerView rv = findViewById(R.id.play_detail_source_dialog_recycler);
        // The highlight index is fixed for this adapter's lifetime. Any tap closes the popup, so a
        // stale highlight is never shown after a new pick.
        BaseQuickAdapter<PlaySourceModel, BaseViewHolder> adapter = new SourceAdapter(R.layout.item_play_source_dialog,infoFragment.selectedSource);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the source that is already selected fires no callback. dismiss() runs in both
                // cases.
                if(infoFragment.selectedSource != position){
                    // callback is used without a null check here and in onDismiss(), so setCallback must
                    // be called before the popup is used.
                    callback.onSourceSelected(view,position);
                }
                dismiss();
            }
        });
        // Rows are bound from playSources, so a row's position is the index reported to
        // onSourceSelected.
        adapter.setNewData(playSources);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Runs on every dismissal, including one caused by a tap. The listener sees
        // onSourceSelected first and then onDismiss.
        callback.onDismiss();
    }

    /**
     * Returns this so the call can be chained onto the constructor, e.g. new
     * VideoDetailSourceDialog(ctx, list, fragment).setCallback(listener).
     */
    public VideoDetailSourceDialog setCallback(OnSourceSelectListener callback){
        this.callback = callback;
        return this;
    }

    public interface OnSourceSelectListener{
        void onSourceSelected(View v,int position);

        void onDismiss();
    }

    /**
     * Colours each row by comparing its layout position with the index given at construction. With
     * -1 or any out-of-range index, no row is orange.
     */
    public static class SourceAdapter extends BaseQuickAdapter<PlaySourceModel, BaseViewHolder>{

        private final int selectedPosition;

        public SourceAdapter(int layoutResId,int selectedPosition) {
            super(layoutResId);
            this.selectedPosition = selectedPosition;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, PlaySourceModel item) {
            if (selectedPosition == helper.getLayoutPosition()){
                helper.setTextColor(R.id.item_source_text, ColorUtils.getColor(R.color.default_font_orange));
            }else {
                helper.setTextColor(R.id.item_source_text, ColorUtils.getColor(R.color.default_font_gray_small));
            }
            // The label is the matching EnumVideoChineseType's string form when the source's play
            // type maps to one; otherwise it falls back to the source's own name.
            helper.setText(R.id.item_source_text,
                    EnumVideoChineseType.getByValue(item.getPlayType())!=null?String.valueOf(EnumVideoChineseType.getByValue(item.getPlayType())):item.getName());
        }
    }
}

/*
 * Lists the saved favorites from LocalCache in a vertical list and lets the user open one in
 * VideoActivity or, in edit mode, mark rows and delete them. initViews creates the list adapter,
 * initData wires the row clicks and the back, edit, select-all and delete buttons, and onRetry
 * reloads the rows from the cache. The isEditing and isAllSelected flags are shared by those
 * handlers, while each row's mark lives on its own AlbumModel, so the delete count is always
 * recounted from the adapter's rows. Deleting drops a row from both the adapter and the cache and
 * then leaves edit mode.
 */
package com.cydarex.qkmovie.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.base.BaseRecyclerView;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.UserHistoryModel;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import app.ui.format.AlbumTextFormatter;
import app.util.MediaHelper;
import app.storage.LocalCache;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.List;

public class UserFavoriteActivity extends BaseActivity {

    @BindView(R.id.user_favorite_recycler_view) @SuppressLint("NonConstantResourceId") public BaseRecyclerView userFavoriteRecycler;
    @BindView(R.id.top_btn_back) @SuppressLint("NonConstantResourceId") public ImageView userBtnBack;
    @BindView(R.id.top_btn_edit) @SuppressLint("NonConstantResourceId") public TextView userBtnEdit;
    @BindView(R.id.top_title_view) @SuppressLint("NonConstantResourceId") public TextView userTitleView;
    @BindView(R.id.bottom_edit_view) @SuppressLint("NonConstantResourceId") public LinearLayout bottomEditView;
    @BindView(R.id.bottom_btn_select_all) @SuppressLint("NonConstantResourceId") public TextView bottomBtnSelectAll;
    @BindView(R.id.bottom_btn_delete) @SuppressLint("NonConstantResourceId") public TextView bottomBtnDelete;

    /**
     * Created in initViews, so initData, onRetry and every handler here assume initViews already
     * ran; its rows are the AlbumModel objects whose own selected flag holds the edit-mode marks.
     */
    private UserHistoryActivity.UserHistoryAdapter adapter;
    /**
     * True while the bottom edit bar is shown; flipped by the edit button and set back to false
     * after a delete.
     */
    private boolean isEditing = false;
    /**
     * Records whether the last select-all press marked every row; it picks the button label and
     * which way the next press goes.
     */
    private boolean isAllSelected = false;

    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, UserFavoriteActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_favorite;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        UserHistoryModel model = LocalCache.getInstance().getFavorites();
        // With no favorites record in the cache the current rows are kept as they are rather than
        // cleared.
        if (null != model) {
            adapter.setNewData(model.getHistoryList());
        }
    }

    @Override
    public void initData() {
        super.initData();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getItem(position);
                if (item instanceof AlbumModel) {
                    AlbumModel albumModel = (AlbumModel) item;
                    // Outside edit mode a tap opens the video; inside it, the tap flips this row's
                    // mark instead.
                    if (!isEditing) {
                        VideoActivity.start(currentActivity, albumModel);
                    } else {
                        albumModel.setmIsSelected(!albumModel.ismIsSelected());
                        // Unmarking any row while all are marked means the set is no longer
                        // complete, so the flag and label go back to select all; e.g. with three
                        // rows all marked, tapping the second leaves two marked, and the next
                        // select-all press marks all three again.
                        if (isAllSelected) {
                            if (!albumModel.ismIsSelected()) {
                                isAllSelected = false;
                                bottomBtnSelectAll.setText("全选");
                            }
                        }
                        adapter.setData(position, albumModel);
                        adapter.notifyItemChanged(position);

                        // The label shows the freshly counted marks, e.g. 删除(2) when two rows are
                        // marked.
                        bottomBtnDelete.setText("删除(" + getSelectedCount() + ")");

                    }
                }
            }
        });


        userBtnBack.setOnClickListener( view -> finish());
        bottomBtnSelectAll.setOnClickListener( view -> {

            // Each press sets every row to the opposite of the current flag and rebinds the whole
            // list once, after the loop.
            if (isAllSelected) {
                isAllSelected = false;
                bottomBtnSelectAll.setText("全选");
                List<AlbumModel> allData = adapter.getData();

                for (int i = 0; i < allData.size(); i++) {
                    AlbumModel albumModel = allData.get(i);
                    albumModel.setmIsSelected(false);
                    adapter.setData(i, albumModel);
                }
            } else {
                isAllSelected = true;
                bottomBtnSelectAll.setText("取消全选");
                List<AlbumModel> allData = adapter.getData();
                for (int i = 0; i < allData.size(); i++) {
                    AlbumModel albumModel = allData.get(i);
                    albumModel.setmIsSelected(true);
                    adapter.setData(i, albumModel);
                }
            }
            adapter.notifyDataSetChanged();

            bottomBtnDelete.setText("删除(" + getSelectedCount() + ")");
        });

        bottomBtnDelete.setOnClickListener( view -> {
            int selCount = getSelectedCount();
            // With nothing marked only a toast appears and no dialog opens; otherwise the rows are
            // deleted only after the user confirms.
            if (selCount == 0) {
                ToastUtils.showShort("未选泽任何数据");
            } else {
                new XPopup.Builder(UserFavoriteActivity.this)
                        .asConfirm("提醒", "是否确认删除", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteSelected();
                            }
                        })
                        .show();
            }
        });

        userBtnEdit.setOnClickListener( view -> {
            UserHistoryModel favorites = LocalCache.getInstance().getFavorites();
            // The check reads the cache, not the adapter's rows, so edit mode opens only while
            // stored favorites exist; a second tap on the same button leaves edit mode.
            if (favorites == null || favorites.getHistoryList() == null || favorites.getHistoryList().size() == 0) {
                ToastUtils.showShort("没有数据可编辑");
                return;
            }

            isEditing = !isEditing;
            updateEditMode();
        });
    }

    @Override
    public void initViews() {
        userBtnEdit.setVisibility(View.VISIBLE);
        userTitleView.setText("我的收藏");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // The row binding comes from UserHistoryActivity and uses the history row layout; the
        // empty view shows whenever the adapter has no rows.
        adapter = new UserHistoryActivity.UserHistoryAdapter(R.layout.box_user_history);
        userFavoriteRecycler.setLayoutManager(linearLayoutManager);
        userFavoriteRecycler.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView(userFavoriteRecycler));
    }

    /**
     * Entering edit mode clears every mark so each session starts at zero; leaving it only hides
     * the bar and keeps the marks on the models. The new state is passed to the adapter in both
     * cases.
     */
    private void updateEditMode() {
        if (isEditing) {
            userBtnEdit.setText("取消");
            bottomBtnSelectAll.setText("全选");
            bottomEditView.setVisibility(View.VISIBLE);
            // Reset all selection
            List<AlbumModel> allData = adapter.getData();
            for (int i = 0; i < allData.size(); i++) {
                AlbumModel model = allData.get(i);
                model.setmIsSelected(false);
                adapter.setData(i, model);
            }
            adapter.notifyDataSetChanged();
        } else {
            userBtnEdit.setText("编辑");
            bottomEditView.setVisibility(View.GONE);
        }
        adapter.setEditMode(isEditing);
    }

    private void deleteSelected() {
        List<AlbumModel> allData = adapter.getData();
        // Walks backwards because adapter.remove shifts later rows down; going forwards would skip
        // the row after each removal, e.g. removing index 1 of four moves the old index 2 into
        // slot 1. Each removed album is also dropped from the cache by its album id.
        for (int i = allData.size() - 1; i >= 0; i--) {
            AlbumModel model = allData.get(i);
            if (model.ismIsSelected()) {
                adapter.remove(i);
                LocalCache.getInstance().removeFavorite(model.getAlbumId());
            }
        }

        adapter.notifyDataSetChanged();
        // Closing edit mode through updateEditMode hides the bar and resets the edit button label.
        isEditing = false;
        updateEditMode();
    }

    /**
     * Counts marks with a full scan on every call; an empty list gives zero.
     */
    private int getSelectedCount() {
        List<AlbumModel> allData = adapter.getData();
        int count = 0;
        for (AlbumModel model : allData) {
            if (model.ismIsSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Binds an AlbumModel row with its title, watch progress and cover, and shows a checkbox
     * ticked from the model's mark only while edit mode is on.
     */
    public static class FavoriteAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        private boolean editMode = false;
        
        public FavoriteAdapter(int layoutResId) {
            super(layoutResId);
        }
        
        public void setEditMode(boolean editMode) {
            // Setting the mode rebinds every row so the checkboxes appear or vanish together.
            this.editMode = editMode;
            notifyDataSetChanged();
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel item) {
            holder.setText(R.id.user_item_title, item.getName());
            TextView playIndex = holder.itemView.findViewById(R.id.user_item_current_play_index);
            TextView process = holder.itemView.findViewById(R.id.user_item_process);
            AlbumTextFormatter.bindWatchProgress(playIndex, process, item);
            MediaHelper.getInstance().loadCover(item.getPicW(), holder.getView(R.id.user_item_cover), holder.itemView.getContext());
            
            // Both branches set the visibility, so a recycled holder never keeps a checkbox from
            // its previous bind.
            if (editMode) {
                holder.getView(R.id.user_item_checkbox).setVisibility(View.VISIBLE);
                holder.setChecked(R.id.user_item_checkbox, item.ismIsSelected());
            } else {
                holder.getView(R.id.user_item_checkbox).setVisibility(View.GONE);
            }
        }
    }
}

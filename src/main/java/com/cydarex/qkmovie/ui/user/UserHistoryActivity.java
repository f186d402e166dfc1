/*
 * Lists the locally cached play history and lets the user open an entry or delete a set of
 * entries. initData wires listeners onto the adapter that initViews creates, so initViews has to
 * run first; onRetry fills the list from LocalCache. The click handlers share two flags, editMode
 * and allSelected. The edit button toggles editMode and calls refreshEditMode, which unchecks
 * every item and shows or hides the bottom bar. The delete button asks for confirmation before
 * deleteSelected removes checked entries from both the adapter and LocalCache, and the nested
 * adapter shows each row's checkbox only in edit mode.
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

/**
 * 用户历史Activity
 */
public class UserHistoryActivity extends BaseActivity {
    /**
     * While true, item clicks toggle selection instead of opening the video.
     */
    private boolean editMode = false;
    /**
     * Tracks the select-all button's state, not a count: deselecting any item clears it, but
     * checking every item by hand does not set it.
     */
    private boolean allSelected = false;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.user_history_recycler_view)
    public BaseRecyclerView userHistoryRecycler;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_back)
    public ImageView userBtnBack;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_edit)
    public TextView userBtnEdit;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_title_view)
    public TextView userTitleView;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.bottom_edit_view)
    public LinearLayout bottomEditView;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.bottom_btn_select_all)
    public TextView bottomBtnSelectAll;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.bottom_btn_delete)
    public TextView bottomBtnDelete;

    /**
     * Created in initViews and null before then, so every listener and helper below depends on
     * initViews having run.
     */
    private UserHistoryAdapter adapter;

    /**
     * Starts the history screen from any context, with no extras.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, UserHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        userHistoryRecycler.hideNetworkView();
    }

    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        userHistoryRecycler.showNetworkView();
    }

    /**
     * A state change shows the no-network view; onNetworkConnected is where it is hidden again.
     */
    @Override
    public void onNetworkStateChanged() {
        super.onNetworkStateChanged();
        userHistoryRecycler.showNetworkView();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Replaces the whole list with the cached history; when nothing is cached, the adapter
        // keeps its current data.
        UserHistoryModel userHistoryModel = LocalCache.getInstance().getPlayHistory();
        if (userHistoryModel != null) {
            adapter.setNewData(userHistoryModel.getHistoryList());
        }
    }

    @Override
    public void initData() {
        super.initData();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The raw adapter parameter returns Object, so the item is type-checked first;
                // items of any other type are ignored.
                Object item = adapter.getItem(position);
                if (item instanceof AlbumModel) {
                    AlbumModel albumModel = (AlbumModel) item;

                    if (!editMode) {
                        VideoActivity.start(currentActivity, albumModel);
                    } else {
                        // The selection flag lives on the model object itself, so it stays in the
                        // adapter's list until select-all or refreshEditMode resets it.
                        albumModel.setmIsSelected(!albumModel.ismIsSelected());

                        // Unchecking one item after select-all drops the select-all state, so the
                        // button offers select-all again.
                        if (allSelected && !albumModel.ismIsSelected()) {
                            allSelected = false;
                            bottomBtnSelectAll.setText("全选");
                        }

                        // Only this row is redrawn, but the delete label is recounted over the
                        // whole list; for example, 3 of 5 checked gives a count of 3.
                        adapter.setData(position, albumModel);
                        adapter.notifyItemChanged(position);

                        bottomBtnDelete.setText("删除(" + countSelected() + ")");
                    }

                }
            }
        });

        userBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 全选
        bottomBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between checking and clearing every item; setData writes the same object
                // back, and one notifyDataSetChanged after the loop redraws all rows.
                if (allSelected) {
                    allSelected = false;
                    bottomBtnSelectAll.setText("全选");
                    List<AlbumModel> list = adapter.getData();
                    for (int i = 0; i < list.size(); i++) {
                        AlbumModel albumModel = list.get(i);
                        albumModel.setmIsSelected(false);
                        adapter.setData(i, albumModel);
                    }
                } else {
                    allSelected = true;
                    bottomBtnSelectAll.setText("取消全选");
                    List<AlbumModel> list = adapter.getData();
                    for (int i = 0; i < list.size(); i++) {
                        AlbumModel albumModel = list.get(i);
                        albumModel.setmIsSelected(true);
                        adapter.setData(i, albumModel);
                    }
                }
                adapter.notifyDataSetChanged();
                // After select-all on 5 items the label counts 5; after clearing, it counts 0.
                bottomBtnDelete.setText("删除(" + countSelected() + ")");
            }
        });

        // 删除
        bottomBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = countSelected();
                // With nothing checked no dialog opens, so deleteSelected only ever runs with at
                // least one selection.
                if (selected == 0) {
                    ToastUtils.showShort("未选泽任何数据");
                    return;
                }

                // deleteSelected runs only on confirm; dismissing the dialog leaves edit mode and
                // the selections unchanged.
                new XPopup.Builder(UserHistoryActivity.this)
                        .asConfirm("提醒", "是否确认删除", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteSelected();
                            }
                        })
                        .show();
            }
        });

        userBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHistoryModel userHistoryModel = LocalCache.getInstance().getPlayHistory();
                // Emptiness is checked against the cached history, not the adapter's list; a
                // cleared history is no record at all.
                if (userHistoryModel == null || userHistoryModel.getHistoryList().size() == 0) {
                    ToastUtils.showShort("没有数据可编辑");
                    return;
                }

                // 切换编辑模式
                editMode = !editMode;

                // Must follow the flag flip, because refreshEditMode reads editMode to choose
                // labels, visibility and the adapter's mode.
                refreshEditMode();
            }
        });
    }

    /**
     * 更新编辑模式
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshEditMode() {
        // Entering edit mode starts with every item unchecked and the button showing its select
        // label.
        if (editMode) {
            userBtnEdit.setText("取消");
            bottomBtnSelectAll.setText("全选");
            bottomEditView.setVisibility(View.VISIBLE);

            List<AlbumModel> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                AlbumModel albumModel = list.get(i);
                albumModel.setmIsSelected(false);
                adapter.setData(i, albumModel);
            }
            adapter.notifyDataSetChanged();

        } else {
            // Leaving edit mode keeps each model's selection flag; the checkboxes simply stop
            // being drawn.
            userBtnEdit.setText("编辑");
            bottomEditView.setVisibility(View.GONE);
        }

        // The adapter keeps its own copy of the flag to decide whether rows show checkboxes;
        // setEditMode redraws every row.
        adapter.setEditMode(editMode);
    }

    /**
     * 删除选泽数据
     */
    @SuppressLint("NotifyDataSetChanged")
    private void deleteSelected() {
        List<AlbumModel> list = adapter.getData();
        // Walks backwards so that removing index i does not shift entries still to be visited; for
        // [A,B,C] with B checked, removing index 1 leaves A at index 0 for the next step.
        for (int i = list.size() - 1; i >= 0; i--) {
            AlbumModel albumModel = list.get(i);
            if (albumModel.ismIsSelected()) {
                adapter.remove(i);
                // Each removed entry is also dropped from LocalCache by album id, so it stays gone
                // when onRetry reloads the history.
                LocalCache.getInstance().removePlayHistory(albumModel.getAlbumId());
            }
        }
        adapter.notifyDataSetChanged();
        // A delete always ends edit mode, which hides the bottom bar again.
        editMode = false;
        refreshEditMode();
    }

    /**
     * 选泽数据数量
     */
    private int countSelected() {
        // Counts checked models in the adapter's current list; an empty list gives 0.
        int count = 0;
        List<AlbumModel> list = adapter.getData();
        for (AlbumModel albumModel : list) {
            if (albumModel.ismIsSelected()) count++;
        }
        return count;
    }

    @Override
    public void initViews() {
        userBtnEdit.setVisibility(View.VISIBLE);
        userTitleView.setText("我的历史");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // Built here so that initData can later attach its click listener to it.
        adapter = new UserHistoryAdapter(R.layout.box_user_history);

        userHistoryRecycler.setLayoutManager(manager);
        userHistoryRecycler.setAdapter(adapter);
        // The empty view appears when the adapter has no data; the recycler keeps the network view
        // for the show and hide calls above.
        adapter.setEmptyView(getEmptyView(userHistoryRecycler));
        userHistoryRecycler.setNetworkView(getNoNetworkView(userHistoryRecycler));

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_user_history;
    }

    /**
     * Adapter
     */
    public static class UserHistoryAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        /**
         * Mirrors the activity's editMode; it is set only through setEditMode, so every change
         * redraws the rows.
         */
        private boolean editMode = false;

        public UserHistoryAdapter(int layoutResId) {
            super(layoutResId);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder helper, AlbumModel item) {
            helper.setText(R.id.user_item_title, item.getName());
            // Fills the row's play-index and progress views from the model.
            AlbumTextFormatter.bindWatchProgress(helper.itemView.findViewById(R.id.user_item_current_play_index), helper.itemView.findViewById(R.id.user_item_process), item);

            ImageView imageView = helper.getView(R.id.user_item_cover);
            MediaHelper.getInstance().loadCover(item.getPicW(), imageView, helper.itemView.getContext());

            // Rows are reused, so both branches set the checkbox visibility; otherwise a recycled
            // row could keep a checkbox shown from its earlier use.
            if (editMode) {
                helper.getView(R.id.user_item_checkbox).setVisibility(View.VISIBLE);
                helper.setChecked(R.id.user_item_checkbox, item.ismIsSelected());
            } else {
                helper.getView(R.id.user_item_checkbox).setVisibility(View.GONE);
            }
        }

    }
}

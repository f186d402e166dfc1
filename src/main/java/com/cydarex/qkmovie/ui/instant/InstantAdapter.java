/*
 * Drives a full-screen feed where each entry is either an ad slot (type 1) or an episode (type 2);
 * both types share one layout, and convert decides which child views show. Episode rows bind their
 * texts and images, then queue a preload of the episode's URL keyed by layout position. When an
 * episode row leaves the window, its preload task is removed, with the episode looked up through
 * items. updateList diffs a saved copy of the previous list against the new one with DiffUtil,
 * makes oldList, items and mData all match the new list, and dispatches only the changed
 * positions.
 */
package com.cydarex.qkmovie.ui.instant;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AdItemType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;

import app.common.player.preload.PreloadManager;
import app.util.MediaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InstantAdapter extends BaseMultiItemQuickAdapter<AdItemType, BaseViewHolder> {


    /**
     * In mode 1 the album info block and ll_info are hidden; mode 2 binds the album title, year
     * and score instead.
     */
    private int displayMode;//1 简单样式  2 详细

    private List<AdItemType> oldList;//保存的老的数据列表

    /**
     * List that onViewDetachedFromWindow reads episodes from; it starts as the constructor's list
     * and is replaced in updateList.
     */
    private List<AdItemType> items;

    public InstantAdapter(@Nullable List<AdItemType> data, int displayMode) {
        super(data);
        this.displayMode = displayMode;
        // Both types inflate the same layout, so convert must set the visibility of the ad
        // container and the video views on every bind, because a recycled view keeps whatever the
        // previous item left there.
        addItemType(1, R.layout.fragment_instant_videoview);
        addItemType(2, R.layout.fragment_instant_videoview);
        // Starts as the list the adapter shows first, and is refilled by updateList.
        oldList = new ArrayList<>(mData);
        items = data;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AdItemType item) {
        // Tagging the view with its holder lets code that only has the view get back to the
        // holder.
        helper.itemView.setTag(helper);
        FrameLayout adView = helper.getView(R.id.av_ad_view);
        MediaHelper.logDebug(BaseQuickAdapter.TAG, "convert be called");
        switch (helper.getItemViewType()) {
            case 1://广告
                adView.setVisibility(View.VISIBLE);
                helper.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);
                helper.getView(R.id.av_full_bg_view).setVisibility(View.GONE);
                helper.getView(R.id.ac_full_videoview).setVisibility(View.GONE);
                break;
            case 2: {
                adView.setVisibility(View.GONE);
                helper.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                helper.getView(R.id.av_full_bg_view).setVisibility(View.VISIBLE);
                helper.getView(R.id.ac_full_videoview).setVisibility(View.VISIBLE);
                PlayEpisodesModel t = (PlayEpisodesModel) item.getT();
                MediaHelper.logDebug(BaseQuickAdapter.TAG, "开始预加载url:" + t.getRealUrl());
                // Only a non-null URL is queued, together with the row's layout position.
                if (t.getRealUrl() != null) {
                    PreloadManager.getInstance(helper.itemView.getContext())
                            .addPreloadTask(t.getRealUrl(), helper.getLayoutPosition());
                }
                ExpandableTextView expandView = helper.getView(R.id.av_full_title);
                expandView.setContent(t.getName());
                helper.setText(R.id.av_full_name, "@" + t.getVideoName());

                ImageView itemCover = helper.getView(R.id.av_full_cover);
                ImageView bgImage = helper.getView(R.id.av_full_bg_view);
                ImageView head = helper.getView(R.id.av_full_image_head);

                if (displayMode == 2) {
                    // A missing video or an empty album id leaves the album block hidden.
                    if (t.getVideo() == null || t.getVideo().getAlbumId().isEmpty()) {
                        helper.getView(R.id.av_full_album_info).setVisibility(View.GONE);
                    } else {
                        //专辑
                        helper.getView(R.id.av_full_album_info).setVisibility(View.GONE);
                        helper.setText(R.id.av_full_album_title, t.getVideo().getName());
                        helper.setText(R.id.av_full_album_desc, t.getVideo().getScreenYear() + "  " + t.getVideo().getScore() + "分");
                        helper.addOnClickListener(R.id.av_full_album_info);
                        MediaHelper.getInstance().loadCover(t.getPicW(), itemCover, helper.itemView.getContext());
                    }
                } else if (displayMode == 1) {
                    //专辑
                    helper.getView(R.id.av_full_album_info).setVisibility(View.GONE);
                    helper.getView(R.id.ll_info).setVisibility(View.GONE);
                }
                // Taps on the avatar and the favourite button go to the base adapter's child click
                // listener rather than being handled here.
                helper.addOnClickListener(R.id.av_full_image_head);
                helper.addOnClickListener(R.id.av_full_btn_favorite);
                MediaHelper.getInstance().loadRoundedCover(t.getAuthorIcon(), head, helper.itemView.getContext(), 100, R.drawable.ic_default_head, R.drawable.ic_default_head);
                MediaHelper.getInstance().loadCover(t.getPicH(), bgImage, helper.itemView.getContext());
            }
            break;
        }

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only episode rows hold a preload task, and the size check skips a layout position that
        // lies past the end of the current list.
        if (holder.getItemViewType() == 2 && items.size() > holder.getLayoutPosition()) {
            PlayEpisodesModel t = (PlayEpisodesModel) items.get(holder.getLayoutPosition()).getT();
            if (t != null && t.getRealUrl() != null)
                PreloadManager.getInstance(holder.itemView.getContext()).removePreloadTask(t.getRealUrl());
        }
    }


    //更新数据 调用DiffUtil
    public void updateList(List<AdItemType> newList) {
        // The callback keeps a reference to oldList itself, so the diff has to be calculated here,
        // before oldList is cleared and refilled below; otherwise it would compare the new list
        // with itself.
        ItemDiffCallback callback = new ItemDiffCallback(oldList, newList);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        //更新
        oldList.clear();
        oldList.addAll(newList);
        items = newList;
        // mData is the base adapter's backing list, and replacing it makes the item count and
        // convert read the new entries.
        mData = newList;
        // Updates are dispatched only after all three lists hold the new data, so the rebinds they
        // trigger see the new items.
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public static class ItemDiffCallback extends DiffUtil.Callback {
        private List<AdItemType> oldItems;
        private List<AdItemType> newItems;

        public ItemDiffCallback(List<AdItemType> oldItems, List<AdItemType> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }


        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items are matched only by index, so old [A, B] against new [X, A, B] treats
            // positions 0 and 1 as the same items, checks their contents, and reports position 2
            // as an insertion.
            return oldItemPosition == newItemPosition;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            //这个方法的返回值，会影响 到 DiffUtil 对 item 的判断，是否 需要重绘对应 item


            AdItemType oldItem = oldItems.get(oldItemPosition);
            AdItemType newItem = newItems.get(newItemPosition);
            int oldItemViewType = oldItem.getItemType();
            int newItemViewType = newItem.getItemType();
            // A change of type, such as ad to episode, always counts as changed.
            if (oldItemViewType != newItemViewType) {
                return false;
            }
            PlayEpisodesModel oldEpisode = (PlayEpisodesModel) oldItem.getT();
            PlayEpisodesModel newEpisode = (PlayEpisodesModel) newItem.getT();
            // When both entries hold an episode, they are equal exactly when their video ids are
            // equal.
            if (oldEpisode != null && newEpisode != null) {
                return Objects.equals(oldEpisode.getVideoId(), newEpisode.getVideoId());
            } else {
                // Otherwise the entries count as unchanged only when both are null.
                return oldEpisode == newEpisode;
            }
        }

    }

}

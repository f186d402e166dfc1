/*
 * Renders each home row by its view type. convert casts the row's payload to a DrawerBean for the
 * banner and the two grid types, or to an AlbumModel for a feed row. A grid row hosts a nested
 * RecyclerView whose AlbumGridAdapter is built on the holder's first bind and only refilled when
 * the holder is reused. Banner items, grid cells and feed rows all report clicks to the one
 * OnAlbumClickListener set through setAlbumClickListener. Feed rows also read and toggle
 * favourites in the LocalCache singleton.
 */
package com.cydarex.qkmovie.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BoxItemDecoration;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.DrawerBean;
import com.cydarex.qkmovie.bean.HomeItemType;
import com.cydarex.qkmovie.ui.banner.BlurBannerView;

import app.ui.format.AlbumTextFormatter;
import app.util.MediaHelper;
import app.storage.LocalCache;

import java.util.List;

/**
 * Binds the four HomeItemType rows: the banner, the album grids BOX_H and BOX_W, and FEED, a single
 * feed album. HomeChildFragment assigns these types and sets the pool limits for them.
 */
public class HomeBoxViewAdapter extends BaseMultiItemQuickAdapter<HomeItemType, BaseViewHolder> {

    /**
     * Assigned only by setAlbumClickListener. Every click handler in this class calls it without a
     * null check, so it must be set before rows can be clicked.
     */
    private       OnAlbumClickListener        albumClickListener;
    private final RecyclerView.RecycledViewPool recycledViewPool;
    private final List<HomeItemType>          homeItems;

    /**
     * Registers a layout for each of the four view types that convert dispatches on.
     */
    public HomeBoxViewAdapter(List<HomeItemType> homeItems, RecyclerView.RecycledViewPool recycledViewPool) {
        super(homeItems);
        this.recycledViewPool = recycledViewPool;
        this.homeItems = homeItems;
        addItemType(HomeItemType.BANNER, R.layout.box_home_banner);
        // The two grid types share one layout. bindDrawerItem gives them different column counts and
        // cover shapes.
        addItemType(HomeItemType.BOX_H, R.layout.box_home_nomal);
        addItemType(HomeItemType.BOX_W, R.layout.box_home_nomal);
        addItemType(HomeItemType.FEED, R.layout.box_home_feed);
    }

    /**
     * Sets the drawer's album list on the banner and starts it on every bind. A banner click casts
     * its item to AlbumModel, so the banner's data items must be AlbumModel instances.
     */
    private void bindBannerItem(BaseViewHolder holder, DrawerBean item) {
        BlurBannerView banner = holder.getView(R.id.item_banner);
        banner.setOnBannerActionListener(new BlurBannerView.OnBannerActionListener() {
            @Override
            public void onItemClick(int position, Object item) {
                albumClickListener.onAlbumClick(holder.itemView.getContext(), (AlbumModel) item);
            }

            @Override
            public void onBitmapReady(int position, Bitmap bitmap) {

            }
        });
        banner.setDataList(item.getList());
        banner.start();
    }

    /**
     * Static accessor that gives outside code the same listener the rows use. It returns null
     * until setAlbumClickListener has been called.
     */
    public static OnAlbumClickListener getAlbumClickListener(HomeBoxViewAdapter adapter) {
        return adapter.albumClickListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void bindDrawerItem(BaseViewHolder holder, DrawerBean item) {
        holder.setText(R.id.item_drawer_title, item.getName());
        RecyclerView recycler = holder.getView(R.id.item_drawer_content);
        // A reused holder keeps its nested adapter, layout manager and decoration, so none of them
        // is created twice.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (adapter == null) {
            BaseQuickAdapter<AlbumModel, BaseViewHolder> gridAdapter;
            int gridCount;
            // BOX_H is three columns of tall covers and BOX_W is two columns of wide covers.
            if (holder.getItemViewType() == HomeItemType.BOX_H) {
                gridCount = 3;
                gridAdapter = (new AlbumGridAdapter(R.layout.box_home_item_high, item.getList(), true));
            } else {
                gridCount = 2;
                gridAdapter = (new AlbumGridAdapter(R.layout.box_home_item_wide, item.getList(), false));
            }
            GridLayoutManager boxLayoutManager = new GridLayoutManager(holder.itemView.getContext(), gridCount, RecyclerView.VERTICAL, false);
            // Added only on the first bind. Adding it on every bind would stack the spacing once
            // per rebind.
            recycler.addItemDecoration(new BoxItemDecoration(8, gridCount, holder.itemView.getContext()));
            boxLayoutManager.setRecycleChildrenOnDetach(true);
            // With nested scrolling off, the outer home list takes the scroll gestures instead of
            // the inner grid.
            recycler.setNestedScrollingEnabled(false);
            recycler.setLayoutManager(boxLayoutManager);
            gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads the item from the adapter passed to the callback, and skips any item
                    // that is not an AlbumModel.
                    Object clicked = adapter.getItem(position);
                    if (clicked instanceof AlbumModel) {
                        albumClickListener.onAlbumClick(holder.itemView.getContext(), (AlbumModel) clicked);
                    }
                }
            });
            recycler.setAdapter(gridAdapter);
        } else {
            // The reused holder keeps the column count and cover shape from its first bind.
            // RecyclerView reuses a holder only for the same view type, so that shape still fits.
            if (holder.getItemViewType() == HomeItemType.BOX_H) {
                ((AlbumGridAdapter) recycler.getAdapter()).setNewData(item.getList());
            } else if (holder.getItemViewType() == HomeItemType.BOX_W) {
                ((AlbumGridAdapter) recycler.getAdapter()).setNewData(item.getList());
            }
            // Forces a full redraw of the grid after the data swap.
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Binds a FEED row: tapping anywhere on the row opens the album, and the favourite button
     * toggles the album's LocalCache entry. The state shown is looked up by album id on every
     * bind, so a recycled holder shows the stored state and not its previous row's.
     */
    private void bindAlbumItem(BaseViewHolder holder, AlbumModel item) {
        // 普通布局
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumClickListener.onAlbumClick(holder.itemView.getContext(), item);
            }
        });
        // HomeChildFragment reads this tag back from child views to find FEED holders for
        // autoplay. This class sets the tag only on FEED rows.
        holder.itemView.setTag(holder);
        AlbumModel favorite = LocalCache.getInstance().findFavoriteByAlbumId(item.getAlbumId());
        holder.setText(R.id.item_album_title, item.getName());
        TextView subtitleView = holder.getView(R.id.item_album_subtitle);
        AlbumTextFormatter.bindEpisodeLabel(subtitleView, item);
        TextView favTextView = holder.getView(R.id.item_album_btn_favorite_text);
        ImageView favImageView = holder.getView(R.id.item_album_btn_favorite_icon);
        if (favorite == null) {
            favImageView.setSelected(false);
            favTextView.setText("收藏");
        } else {
            favImageView.setSelected(true);
            favTextView.setText("已收藏");
        }
        // The wide picture feeds both the player's preview thumbnail and the blurred backdrop. A
        // blank or whitespace-only URL skips both loads.
        if (!StringUtils.isSpace(item.getPicW())) {
            MediaHelper.getInstance().loadCover(item.getPicW(),holder.getView(R.id.item_prepare_view).findViewById(R.id.thumb), holder.itemView.getContext());
            MediaHelper.getInstance().loadBlurredCover(item.getPicW(), holder.getView(R.id.item_album_feed_bg), holder.itemView.getContext(), 80, 10);
        }
        // The small cover uses the tall picture and is loaded separately from the wide one.
        if (!StringUtils.isSpace(item.getPicH())) {
            MediaHelper.getInstance().loadCover(item.getPicH(), holder.getView(R.id.item_album_cover_small), holder.itemView.getContext());
        }
        holder.getView(R.id.item_album_btn_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle follows the icon's selected state, not a fresh cache lookup. That
                // state was matched to the cache at bind time and is flipped together with the
                // cache on each click.
                if (favImageView.isSelected()) {
                    favImageView.setSelected(false);
                    favTextView.setText("收藏");
                    LocalCache.getInstance().removeFavorite(item.getAlbumId());
                } else {
                    LocalCache.getInstance().addFavorite(item);
                    favImageView.setSelected(true);
                    favTextView.setText("已收藏");
                }
            }
        });
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, HomeItemType homeItemType) {
        switch (holder.getItemViewType()) {
            case HomeItemType.FEED: // 普通布局
                bindAlbumItem(holder, (AlbumModel) homeItemType.getT());
                break;
            case HomeItemType.BANNER: // 横滑布局
                bindBannerItem(holder, (DrawerBean) homeItemType.getT());
                break;
            case HomeItemType.BOX_H: // 表格布局
            case HomeItemType.BOX_W: // 表格布局
                bindDrawerItem(holder, (DrawerBean) homeItemType.getT());
                break;
        }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public HomeBoxViewAdapter setAlbumClickListener(OnAlbumClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
        return this;
    }

    /**
     * The single callback for every album click in the home list. It receives the context of the
     * clicked row's view.
     */
    public interface OnAlbumClickListener {
        void onAlbumClick(Context context, AlbumModel albumModel);
    }



    /**
     * Cell adapter for the nested grids. Each cell shows a title, an episode label and one cover,
     * tall or wide as chosen at construction.
     */
    public static class AlbumGridAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {

        /**
         * True for BOX_H grids and false for BOX_W. It is fixed for the life of the adapter.
         */
        private boolean useHighCover = false;

        public AlbumGridAdapter(int layoutResId, @Nullable List<AlbumModel> data, boolean useHighCover) {
            super(layoutResId, data);
            this.useHighCover = useHighCover;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel albumModel) {
            holder.setText(R.id.item_album_title, albumModel.getName());
            ImageView coverImageView = holder.getView(R.id.item_album_cover);
            TextView badgeView = holder.getView(R.id.item_album_update);
            AlbumTextFormatter.bindEpisodeLabel(badgeView, albumModel);
            // Example: with useHighCover true, the cover comes from getPicH, and with false from
            // getPicW. When the chosen picture is empty, the other one is not used instead.
            String coverUrl = albumModel.getPicW();
            if (useHighCover) {
                coverUrl = albumModel.getPicH();
            }

            // A null or empty URL skips the load.
            if (!StringUtils.isEmpty(coverUrl)) {
                MediaHelper.getInstance().loadCover(coverUrl, coverImageView,holder.itemView.getContext());
            }
        }
    }


}

/*
 * Shows the album detail page beside the player as a list with exactly one row: title and facts, a
 * favorite star, the source picker, a horizontal strip of episodes and a grid of recommended
 * albums. newInstance packs the album, starting episode and source into arguments; initViews
 * unpacks them, reads the favorite flag and builds AlbumDetailAdapter, whose convert binds the
 * row. The fragment's selectedEpisode, selectedSource and favorite fields are shared state that
 * the adapters and SourceDialogListener read and write. An episode tap goes from EpisodeAdapter
 * through the position listener set in initData back to the fragment, then to
 * VideoActivity.playEpisode.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseChildFragment;
import com.cydarex.qkmovie.base.BaseItemHorizontalDecoration;
import com.cydarex.qkmovie.base.BoxItemDecoration;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.EnumAlbumVideoType;
import com.cydarex.qkmovie.bean.EnumPlayerType;
import com.cydarex.qkmovie.bean.EnumVideoChineseType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.api.AppApi;
import app.ui.format.AlbumTextFormatter;
import app.util.MediaHelper;
import app.util.http.HttpObserver;
import app.storage.LocalCache;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class VideoInfoFragment extends BaseChildFragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and initViews, which reads them back;
     * URL_INDEX_KEY carries the starting episode index.
     */
    private static final String ALBUM_MODEL_KEY = "album_model";
    private static final String URL_INDEX_KEY = "url_index";
    private static final String PLAY_SOURCE_INDEX_KEY = "play_source_index";
    /**
     * Album shown on this page, read from the arguments in initViews; the favorite toggle and
     * EpisodeAdapter read it through getAlbum.
     */
    private AlbumModel album;
    @BindView(R.id.play_detail_content)
    @SuppressLint("NonConstantResourceId")
    public RecyclerView recyclerDetailView;

    public static AlbumModel getAlbum(VideoInfoFragment fragment) {
        return fragment.album;
    }

    public static AlbumDetailAdapter getDetailAdapter(VideoInfoFragment fragment) {
        return fragment.detailAdapter;
    }

    @BindView(R.id.play_detail_refreshLayout)
    @SuppressLint("NonConstantResourceId")
    public RefreshLayout refreshDetailLayout;
    private VideoActivity videoActivity;

    private AlbumDetailAdapter detailAdapter;

    /**
     * This is the way to build the fragment. initViews reads all three arguments with no null
     * check, so a fragment made with the bare constructor has no Bundle and fails there. Example:
     * newInstance(album, 4, 1) opens with the fifth episode highlighted, taken from the second
     * source.
     */
    public static VideoInfoFragment newInstance(AlbumModel albumModel, int urlIndex, int playSourceIndex) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ALBUM_MODEL_KEY, albumModel);
        arguments.putInt(URL_INDEX_KEY, urlIndex);
        arguments.putInt(PLAY_SOURCE_INDEX_KEY, playSourceIndex);
        VideoInfoFragment playInfoFragment = new VideoInfoFragment();
        playInfoFragment.setArguments(arguments);
        return playInfoFragment;
    }

    private int scrollIndex = 0;
    private boolean loading = false;

    /**
     * Stores the index and rebinds every episode cell, because EpisodeAdapter picks orange or gray
     * by comparing each cell's layout position with selectedEpisode; refreshing only the new cell
     * would leave the old one orange. It then scrolls the strip to the cell.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectEpisode(int episode) {
        this.selectedEpisode = episode;
        AlbumDetailAdapter.getEpisodeAdapter(detailAdapter).notifyDataSetChanged();
        detailAdapter.scrollToEpisode(episode);
    }

    /**
     * Only records the index. The title, icon and episode list for a newly picked source are
     * refreshed by SourceDialogListener, which writes selectedSource itself.
     */
    public void selectSource(int id) {
        this.selectedSource = id;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_info;
    }

    /**
     * Wires the two callbacks on detailAdapter, which initViews creates, so this relies on
     * initViews having run first.
     */
    @Override
    public void initData() {
        super.initData();
        detailAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Routes the three child ids registered in AlbumDetailAdapter.convert: favorite
                // toggles, more opens the source fragment, and intro opens the detail fragment.
                // Any other id does nothing.
                int viewId = view.getId();
                if (viewId == R.id.item_album_btn_favorite) {
                    ImageView imageView = (ImageView) view;
                    // The toggle keeps three things in step: the fragment flag that convert reads
                    // when the row is rebound, the star drawable on screen, and the LocalCache
                    // entry keyed by album id. The remove path returns early, so the add path
                    // below runs only when the album was not a favorite.
                    if (isFavorite(VideoInfoFragment.this)) {
                        VideoInfoFragment.setFavorite(VideoInfoFragment.this, false);
                        imageView.setImageResource(R.drawable.xml_icon_star_normal);
                        LocalCache.getInstance().removeFavorite(getAlbum(VideoInfoFragment.this).getAlbumId());

                        return;
                    }
                    VideoInfoFragment.setFavorite(VideoInfoFragment.this, true);
                    imageView.setImageResource(R.drawable.xml_icon_star_light);
                    LocalCache.getInstance().addFavorite(getAlbum(VideoInfoFragment.this));

                } else if (viewId != R.id.item_album_btn_more) {
                    if (viewId == R.id.item_btn_album_intro) {
                        getHostActivity(VideoInfoFragment.this).showDetailFragment();

                    }
                } else {
                    getHostActivity(VideoInfoFragment.this).showSourceFragment();

                }
            }
        });
        detailAdapter.setPositionListener(new AlbumDetailAdapter.OnPositionSelectedListener() {

            @Override
            public void onPositionSelected(int position) {
                // A tap on the episode already selected is ignored; otherwise the new cell is
                // highlighted through selectEpisode and the host plays it. Example: with
                // selectedEpisode 2, tapping 5 rebinds the cells with 5 in orange and calls
                // playEpisode(5); tapping 5 again does nothing.
                if (selectedEpisode != position) {
                    selectedEpisode = position;
                    selectEpisode(position);
                    getHostActivity(VideoInfoFragment.this).playEpisode(position);
                }
            }
        });

    }

    public static VideoActivity getHostActivity(VideoInfoFragment playInfoFragment) {
        return playInfoFragment.videoActivity;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The cast assumes the host activity is a VideoActivity; any other host throws
        // ClassCastException here.
        this.videoActivity = (VideoActivity) this.activity;
        Bundle arguments = getArguments();
        this.album = (AlbumModel) arguments.getSerializable(ALBUM_MODEL_KEY);
        this.selectedEpisode = arguments.getInt(URL_INDEX_KEY);
        this.selectedSource = arguments.getInt(PLAY_SOURCE_INDEX_KEY);
        // Favorite state starts from whether LocalCache holds an entry for this album id. It is
        // set before the adapter is created, because convert reads it to pick the star icon.
        AlbumModel favoriteByAlbumId = LocalCache.getInstance().findFavoriteByAlbumId(this.album.getAlbumId());
        if (favoriteByAlbumId != null) {
            this.favorite = true;
        } else {
            this.favorite = false;

        }
        // Pull-to-refresh and load-more are both turned off, so the layout only wraps the list.
        this.refreshDetailLayout.setEnableRefresh(false);
        this.refreshDetailLayout.setEnableLoadMore(false);
        this.refreshDetailLayout.setRefreshFooter(new ClassicsFooter(this.appContext));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerDetailView.setLayoutManager(linearLayoutManager);
        // The detail list gets this album as its single item, so the whole page is one
        // AlbumDetailAdapter row.
        this.detailAdapter = new AlbumDetailAdapter(R.layout.fragment_video_info_detail_content, this);
        this.recyclerDetailView.setAdapter(this.detailAdapter);
        this.detailAdapter.addData(this.album);
        // The row is bound on a later layout pass, so episodeRecycler is still null here and
        // scrollToEpisode returns without scrolling.
        detailAdapter.scrollToEpisode(selectedEpisode);

    }

    /**
     * selectedEpisode indexes the current source's episode list and selectedSource indexes the
     * album's source list; initViews sets both from the arguments.
     */
    public int selectedEpisode = 0;
    public int selectedSource = 0;
    private boolean favorite = false;

    public static boolean isFavorite(VideoInfoFragment fragment) {
        return fragment.favorite;
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public static boolean setFavorite(VideoInfoFragment fragment, boolean favorite) {
        fragment.favorite = favorite;
        return favorite;
    }

    public static PublishSubject getLifecycleSubject(VideoInfoFragment fragment) {
        return fragment.lifecycleSubject;
    }

    /**
     * Card for the recommendation grid: title, episode label from AlbumTextFormatter, and a cover
     * loaded only when picH is not blank; otherwise the image view is left untouched.
     */
    public static class AlbumCardAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        public AlbumCardAdapter(int id) {
            super(id);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel movie) {
            holder.setText(R.id.item_album_title, movie.getName());
            AlbumTextFormatter.bindEpisodeLabel(holder.getView(R.id.item_album_update), movie);
            ImageView imageView = holder.getView(R.id.item_album_cover);
            if (!StringUtils.isSpace(movie.getPicH())) {
                MediaHelper.getInstance().loadCover(movie.getPicH(), imageView, holder.itemView.getContext());
            }

        }

    }

    /**
     * Adapter for the single detail row. It owns the episode strip adapter and the recommendation
     * grid adapter for its whole life, while the RecyclerViews that show them are looked up on
     * each convert and kept for scrolling. expanded and the arrow's selected state follow whether
     * the source picker popup is open.
     */
    public static class AlbumDetailAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        private final VideoInfoFragment fragment;
        private final AlbumCardAdapter recommendAdapter;
        private final EpisodeAdapter episodeAdapter;
        private OnPositionSelectedListener positionListener;
        private RecyclerView episodeRecycler;
        private boolean expanded = false;
        private RecyclerView recommendRecycler;

        public static AlbumCardAdapter getRecommendAdapter(AlbumDetailAdapter albumDetailAdapter) {
            return albumDetailAdapter.recommendAdapter;
        }

        public static EpisodeAdapter getEpisodeAdapter(AlbumDetailAdapter albumDetailAdapter) {
            return albumDetailAdapter.episodeAdapter;
        }

        public static OnPositionSelectedListener getPositionListener(AlbumDetailAdapter albumDetailAdapter) {
            return albumDetailAdapter.positionListener;
        }

        public static VideoInfoFragment getFragment(AlbumDetailAdapter albumDetailAdapter) {
            return albumDetailAdapter.fragment;
        }

        public static RecyclerView getEpisodeRecycler(AlbumDetailAdapter albumDetailAdapter) {
            return albumDetailAdapter.episodeRecycler;
        }

        public static boolean setExpanded(AlbumDetailAdapter albumDetailAdapter, boolean expanded) {
            albumDetailAdapter.expanded = expanded;
            return expanded;
        }

        /**
         * Both child adapters exist from construction, so getEpisodeAdapter and
         * getRecommendAdapter never return null; the two RecyclerView fields stay null until
         * convert runs.
         */
        public AlbumDetailAdapter(int id, VideoInfoFragment playInfoFragment) {
            super(id);
            this.fragment = playInfoFragment;
            this.episodeAdapter = new EpisodeAdapter(R.layout.item_play_video_source, this.fragment);
            this.recommendAdapter = new AlbumCardAdapter(R.layout.box_home_item_high);
        }

        /**
         * Fetches albums related to this one by album id. Only when the response reports success
         * does it replace the grid's data with the returned list. The request is subscribed
         * against the fragment's lifecycle subject with the DESTROY event.
         */
        private void loadRecommendations(AlbumModel movie) {
            HttpUtils httpUtils = HttpUtils.INSTANCE;
            httpUtils.subscribe(httpUtils.createService(AppApi.class).getRecommend((movie.getAlbumId())), ActivityLifeCycleEvent.DESTROY, getLifecycleSubject(this.fragment), new HttpObserver<ResponseBean<List<AlbumModel>>>()  {
                @Override
                public void onSuccess(ResponseBean<List<AlbumModel>> response) {
                    if (response.isSuccessful()) {
                        getRecommendAdapter(AlbumDetailAdapter.this).setNewData(response.getData());

                    }
                }
            });
        }

        /**
         * Binds the header texts, then attaches the episode strip and the three-column
         * recommendation grid to this row's views and starts a recommendation request, so each
         * rebind of the row fetches again. The three child ids registered below are what the click
         * handler in initData receives.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel albumModel) {
            holder.setText(R.id.item_album_title, albumModel.getName());
            holder.setText(R.id.item_album_year, albumModel.getScreenYear());
            // Example: a score of 8.5 shows as "8.5分", and the tags line joins actor and area
            // names with " · ".
            holder.setText(R.id.item_album_score, albumModel.getScore() + "分");
            holder.setText(R.id.item_album_tags, albumModel.getActorName() + " · " + albumModel.getAreaName());
            final ViewGroup btnSource = holder.getView(R.id.item_btn_source);
            final ImageView imageViewFlag = holder.getView(R.id.item_source_icon);
            final TextView textViewSourceName = holder.getView(R.id.item_source_title);
            final ImageView imageViewExpand = holder.getView(R.id.item_source_arrow);
            this.episodeRecycler = holder.itemView.findViewById(R.id.play_episode_fragment);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.episodeRecycler.setLayoutManager(linearLayoutManager);
            BaseItemHorizontalDecoration baseItemHorizontalDecoration = new BaseItemHorizontalDecoration(8, 1, holder.itemView.getContext());
            this.episodeRecycler.addItemDecoration(baseItemHorizontalDecoration);
            this.episodeRecycler.setAdapter(this.episodeAdapter);
            this.recommendRecycler = holder.itemView.findViewById(R.id.drawer_recommend_recycler_view);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 3, LinearLayoutManager.VERTICAL, false);
            BoxItemDecoration recommendItemDecoration = new BoxItemDecoration(8, 3, holder.itemView.getContext());
            this.recommendRecycler.addItemDecoration(recommendItemDecoration);
            this.recommendRecycler.setLayoutManager(gridLayoutManager);
            this.recommendRecycler.setAdapter(this.recommendAdapter);
            loadRecommendations(albumModel);
            holder
                    .addOnClickListener(R.id.item_btn_album_intro)
                    .addOnClickListener(R.id.item_album_btn_more)
                    .addOnClickListener(R.id.item_album_btn_favorite);
            final ImageView imageView = holder.getView(R.id.item_album_btn_favorite);
            if (isFavorite(this.fragment)) {
                imageView.setImageResource(R.drawable.xml_icon_star_light);
            } else {
                imageView.setImageResource(R.drawable.xml_icon_star_normal);
            }
            // A non-empty videoType is parsed as an int, so it must be numeric text. When it is
            // empty the block is skipped and both views keep their layout visibility; types other
            // than TV and MOVIE also keep it.
            if (!albumModel.getVideoType().isEmpty()) {
                switch (EnumAlbumVideoType.getByValue(Integer.parseInt(albumModel.getVideoType()))) {
                    case TV: {

                        holder.getView(R.id.item_source_view).setVisibility(View.VISIBLE);
                        // Example: a currentEpisode of 12 shows "更新至12集". A null value hides the
                        // label but keeps its space, because the view is set INVISIBLE rather than
                        // GONE.
                        if (albumModel.getCurrentEpisode() != null) {
                            holder.getView(R.id.item_album_more).setVisibility(View.VISIBLE);
                            holder.setText(R.id.item_album_more, "更新至" + albumModel.getCurrentEpisode() + "集");
                        } else {
                            holder.getView(R.id.item_album_more).setVisibility(View.INVISIBLE);

                        }
                    }
                    break;
                    case MOVIE: {

                        holder.getView(R.id.item_source_view).setVisibility(View.GONE);
                        holder.getView(R.id.item_album_more).setVisibility(View.INVISIBLE);
                    }
                    break;
                    default:
                        break;
                }
            }
            // Only the entry whose index equals the fragment's selectedSource is applied: its name
            // fills the title, its episodes are appended to the strip, and its player type sets
            // the icon as in SourceDialogListener. Example: with three sources and selectedSource
            // 1, source 1 is shown. If selectedSource is out of range, nothing matches and the
            // title and strip keep what they had.
            List<PlaySourceModel> sourceModels = albumModel.getSourceList();
            if (sourceModels != null && sourceModels.size() > 0) {

                for (int index = 0; index < sourceModels.size(); index++) {
                    if (this.getFragment(AlbumDetailAdapter.this).selectedSource == index) {
                        textViewSourceName.setText(EnumVideoChineseType.getString(sourceModels.get(index).getPlayType(), sourceModels.get(index).getName()));
                        episodeAdapter.addData(sourceModels.get(index).getEpisodes());
                        switch (EnumPlayerType.getByValue(sourceModels.get(index).getPlayType())) {
                            case OBRILOR: {
                                imageViewFlag.setVisibility(View.VISIBLE);
                                imageViewFlag.setImageResource(R.drawable.icon_play_fx_logo);

                            }
                            break;
                            case M1905: {
                                imageViewFlag.setVisibility(View.GONE);
                            }
                            break;
                            default:
                                break;
                        }
                    }

                }
                // With two or more sources the button opens the picker through
                // SourceClickListener; with one, the arrow is hidden and the button gets no
                // listener here.
                if (sourceModels.size() > 1) {
                    btnSource.setOnClickListener(new SourceClickListener(this, imageViewExpand, sourceModels, textViewSourceName, imageViewFlag, btnSource));
                } else {
                    imageViewExpand.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Does nothing until convert has stored the strip and the strip has at least one child
         * view. An offset of 0 in scrollToPositionWithOffset lines the episode up with the strip's
         * start edge.
         */
        public void scrollToEpisode(int episode) {
            ViewGroup recycler = this.episodeRecycler;
            if (recycler != null && recycler.getChildCount() > 0) {
                this.episodeRecycler.smoothScrollToPosition(episode);
                ((LinearLayoutManager) this.episodeRecycler.getLayoutManager()).scrollToPositionWithOffset(episode, 0);

            }
        }

        public AlbumDetailAdapter setPositionListener(OnPositionSelectedListener positionListener) {
            this.positionListener = positionListener;

            return this;
        }

        @Override // com.chad.library.adapter.base.BaseQuickAdapter
        public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
            // The child adapters' listeners are set after the base binding on every bind. An
            // episode tap is forwarded to positionListener, which must already be set (initData
            // does this) before the first tap.
            super.onBindViewHolder(baseViewHolder, position);
            this.episodeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int episodePosition) {
                    getPositionListener(AlbumDetailAdapter.this).onPositionSelected(episodePosition);
                }
            });
            this.recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int itemPosition) {
                    // A recommendation tap calls finishByPlayerType on the current VideoActivity,
                    // then starts a new one for the chosen album using the row's context.
                    if (baseQuickAdapter.getItem(itemPosition) instanceof AlbumModel) {
                        AlbumModel albumModel = (AlbumModel) baseQuickAdapter.getItem(itemPosition);
                        VideoActivity activity = getHostActivity(getFragment(AlbumDetailAdapter.this));
                        activity.finishByPlayerType();
                        VideoActivity.start(baseViewHolder.itemView.getContext(), albumModel);
                        getEpisodeRecycler(AlbumDetailAdapter.this).postDelayed(() -> {
                        }, 500L);

                    }
                }

            });

        }

        public interface OnPositionSelectedListener {
            void onPositionSelected(int position);
        }
    }

    /**
     * Episode cell whose label and width follow the album's video type, and whose color follows
     * whether the cell's layout position equals the fragment's selectedEpisode.
     */
    public static class EpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {
        private final VideoInfoFragment fragment;

        public EpisodeAdapter(int id, VideoInfoFragment playInfoFragment) {
            super(id);
            this.fragment = playInfoFragment;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void convert(@NonNull BaseViewHolder holder, PlayEpisodesModel episode) {
            // An empty videoType counts as NONE; other non-numeric text throws.
            String videoType = VideoInfoFragment.getAlbum(this.fragment).getVideoType();
            final TextView fEpisode = holder.getView(R.id.playIndexButton);
            // The default is a two-line label ellipsized at the end; the TV case below switches
            // back to a single centered line.
            fEpisode.setSingleLine(false);
            fEpisode.setLines(2);
            fEpisode.setEllipsize(TextUtils.TruncateAt.END);
            // Width in dp. It stays 50 for TV and the default case and becomes 140 for the
            // long-label types. Example: ANIME, episode "3", name "Pilot" gives "第3集 Pilot" in a
            // 140 by 50 dp cell.
            float width = 50;
            switch (EnumAlbumVideoType.getByValue(videoType)) {
                case TV: {
                    fEpisode.setGravity(Gravity.CENTER);
                    fEpisode.setSingleLine(true);
                    fEpisode.setText(episode.getEpisode());
                }
                break;
                case ANIME:
                case CHILD:
                case GAME:
                case DOCUMENTARY: {
                    width = 140;
                    fEpisode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    fEpisode.setText("第" + episode.getEpisode() + "集 " + episode.getName());
                }
                break;
                case VARIETY: {
                    width = 140;

                    fEpisode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    fEpisode.setText("第" + episode.getEpisode() + "期 " + episode.getName());
                }
                break;
                // Any other type shows only the episode name, at 50 dp wide.
                default: {
                    fEpisode.setText(episode.getName());
                }
            }
            // Layout params are replaced on every bind, so a recycled cell always takes the size
            // for the current type; dp2px converts dp to pixels for the device density.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ConvertUtils.dp2px(width), ConvertUtils.dp2px(50));
            holder.itemView.setLayoutParams(layoutParams);
            int position = holder.getLayoutPosition();
            if (this.fragment.selectedEpisode == position) {
                holder.setTextColor(R.id.playIndexButton, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                holder.setTextColor(R.id.playIndexButton, ColorUtils.getColor(R.color.default_font_gray_small));
            }
        }

    }
}

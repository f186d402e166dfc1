/*
 * Shows the user tab: two horizontal strips of recently played and favorite albums read from
 * LocalCache, entries to the settings, about, full history and favorites screens, and an app
 * update check. initViews builds both strips and their adapters, initData then attaches the click
 * handlers, and onResume refills both strips from the cache each time the tab returns, so
 * deletions made on the full-list screens show here. The update path runs checkAppUpdate, which
 * asks the server for the latest version, offers a confirm dialog when it is newer and hands the
 * URL to downloadApk, which installs the file once the download completes.
 */
package com.cydarex.qkmovie.ui.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseItemHorizontalDecoration;
import com.cydarex.qkmovie.base.BaseMainFragment;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AppVersionModel;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.bean.UserHistoryModel;
import com.cydarex.qkmovie.ui.setting.SettingAboutActivity;
import com.cydarex.qkmovie.ui.setting.SettingActivity;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import app.api.AppApi;
import app.util.MediaHelper;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadObserver;
import app.util.http.HttpObserver;
import app.storage.LocalCache;

import io.reactivex.disposables.Disposable;

public class UserFragment extends BaseMainFragment {

    @BindView(R.id.user_btn_setting) @SuppressLint("NonConstantResourceId") public LinearLayout userBtnSetting;
    @BindView(R.id.user_setting) @SuppressLint("NonConstantResourceId") public ViewGroup userBtnSettingBottom;
    @BindView(R.id.user_about) @SuppressLint("NonConstantResourceId") public LinearLayout userBtnAbout;
    @BindView(R.id.user_update) @SuppressLint("NonConstantResourceId") public LinearLayout userBtnUpdate;
    @BindView(R.id.user_history_recycler_view) @SuppressLint("NonConstantResourceId") public RecyclerView userHistoryRecyclerView;
    @BindView(R.id.user_history_btn_more) @SuppressLint("NonConstantResourceId") public LinearLayout userHistoryBtnMore;
    @BindView(R.id.user_favorite_recycler_view) @SuppressLint("NonConstantResourceId") public RecyclerView userFavoriteRecyclerView;
    @BindView(R.id.user_favorite_btn_more) @SuppressLint("NonConstantResourceId") public LinearLayout userFavoriteBtnMore;

    /**
     * Both are created in initViews, so initData and onResume rely on that having run first;
     * history rows show watch progress and favorite rows do not.
     */
    public HorizontalAlbumAdapter historyAdapter;
    public HorizontalAlbumAdapter favoriteAdapter;

    public static UserFragment newInstance() {

        // The argument Bundle is attached empty; nothing is put in it.
        Bundle bundle = new Bundle();

        UserFragment fragment = new UserFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void checkAppUpdate() {
        HttpUtils mHttpUtils = HttpUtils.INSTANCE;

        // Sends the installed version name to the version endpoint, with the request tied to the
        // DESTROY event of lifecycleSubject.
        mHttpUtils.subscribe(mHttpUtils.createService(AppApi.class).checkVersion(AppUtils.getAppVersionName()),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<ResponseBean<AppVersionModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposes any earlier request that is still running before keeping the
                        // new one, so repeated taps on update leave only the latest subscription
                        // alive.
                        if (disposable != null) {
                            if (!disposable.isDisposed()) {
                                disposable.dispose();
                            }

                        }
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(ResponseBean<AppVersionModel> t) {

                        // A response that is not successful shows nothing; a successful one
                        // without data reports that no new version was found.
                        if (t.isSuccessful()) {
                            AppVersionModel model = t.getData();
                            if (null != model) {
                                // Only a version newer than the installed one opens the dialog,
                                // and confirming passes its url to downloadApk.
                                if (model.isNewerThan(AppUtils.getAppVersionName())) {
                                    new XPopup.Builder(getContext())
                                            .asConfirm("版本更新", "发现新版本【" + model.getNewVersion() + "】,是否更新?", new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    downloadApk(model.getUrl());
                                                }
                                            }).show();
                                } else {
                                    ToastUtils.showShort("当前已经是最新版本，无需更新");
                                }
                            } else {
                                ToastUtils.showShort("没有获取到新版本");
                            }
                        }
                    }
                });
    }

    private void downloadApk(String url) {
        // On completion the install path is the app's files directory joined with the reported
        // file name, e.g. a file named update.apk gives <filesDir>/update.apk; the path assumes
        // the download was saved there.
        DownloadManager.getInstance().download(url, new DownloadObserver() {

            @Override
            public void onNext(DownloadInfo downloadInfo) {
                super.onNext(downloadInfo);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // downloadInfo comes from the DownloadObserver; if it is still null at completion,
                // no toast appears and nothing is installed.
                if (null != downloadInfo) {
                    ToastUtils.showShort("下载完成");
                    AppUtils.installApp(App.getInstance().getFilesDir().getPath() + "/" + downloadInfo.getFileName());
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_user;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void initData() {
        super.initData();
        userBtnSetting.setOnClickListener( view -> ActivityUtils.startActivity(SettingActivity.class));
        userBtnSettingBottom.setOnClickListener( view -> ActivityUtils.startActivity(SettingActivity.class));
        userBtnAbout.setOnClickListener( view -> ActivityUtils.startActivity(SettingAboutActivity.class));
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem gives null for a position outside the data, hence the check before
                // opening the video.
                AlbumModel albumModel = (AlbumModel) adapter.getItem(position);
                if (null != albumModel) {
                    VideoActivity.start(getContext(), albumModel);
                }
            }
        });
        favoriteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AlbumModel albumModel = (AlbumModel) adapter.getItem(position);
                if (null != albumModel) {
                    VideoActivity.start(getContext(), albumModel);
                }
            }
        });

        userHistoryBtnMore.setOnClickListener(view -> ActivityUtils.startActivity(UserHistoryActivity.class));
        userFavoriteBtnMore.setOnClickListener(view -> ActivityUtils.startActivity(UserFavoriteActivity.class));
        userBtnUpdate.setOnClickListener(view -> checkAppUpdate());
    }

    @Override
    public void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        userHistoryRecyclerView.setLayoutManager(linearLayoutManager);

        // Both strips share the same decoration and row layout; only the progress flag passed to
        // the adapter differs.
        userHistoryRecyclerView.addItemDecoration(new BaseItemHorizontalDecoration(8, 1, getContext()));
        historyAdapter = new HorizontalAlbumAdapter(R.layout.box_user_item_horizontal, true);
        userHistoryRecyclerView.setAdapter(historyAdapter);


        LinearLayoutManager favoriteLayoutManager = new LinearLayoutManager(getContext());
        favoriteLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        userFavoriteRecyclerView.setLayoutManager(favoriteLayoutManager);

        userFavoriteRecyclerView.addItemDecoration(new BaseItemHorizontalDecoration(8, 1, getContext()));
        favoriteAdapter = new HorizontalAlbumAdapter(R.layout.box_user_item_horizontal, false);
        userFavoriteRecyclerView.setAdapter(favoriteAdapter);
    }

    @Override
    public void onResume() {
        // This runs on every return to the tab, not only once, so albums played or removed on
        // other screens are picked up here.
        super.onResume();
        // A cleared cache holds no record: the strips are emptied then.
        UserHistoryModel model = LocalCache.getInstance().getPlayHistory();
        historyAdapter.setNewData(null != model ? model.getHistoryList() : null);
        UserHistoryModel favModel = LocalCache.getInstance().getFavorites();
        favoriteAdapter.setNewData(null != favModel ? favModel.getHistoryList() : null);
    }

    /**
     * Binds a cover and title for each album and, when showProgress is set, a subtitle with the
     * current episode and how far it was watched.
     */
    public static class HorizontalAlbumAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        private boolean showProgress = false;

        public HorizontalAlbumAdapter(int layoutResId, boolean showProgress) {
            super(layoutResId);
            this.showProgress = showProgress;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel item) {
            AppCompatImageView coverView = holder.getView(R.id.user_item_cover);
            MediaHelper.getInstance().loadCover(item.getPicW(), coverView, holder.itemView.getContext());
            TextView subtitleView = holder.itemView.findViewById(R.id.user_item_subtitle);
            // The subtitle shows only with a nonzero percent and a known current episode; every
            // other path hides it, which also resets recycled rows.
            if (showProgress){
                if (item.getmCurPercent() != 0 && item.getmCurrPlayEpisodes() != null) {
                    subtitleView.setVisibility(View.VISIBLE);
                    String episodesCount;
                    // Types 1, 3, 5, 6 and 7 label the episode with 集 and type 4 with 期; for any
                    // other type, or a missing episode number, the subtitle is hidden, though its
                    // text is still built.
                    if ((item.getVideoType().equals("1") || item.getVideoType().equals("3") || item.getVideoType().equals("5")
                            || item.getVideoType().equals("6")) || item.getVideoType().equals("7")) {
                        if (item.getmCurrPlayEpisodes().getEpisode() != null) {
                            episodesCount = "第" + item.getmCurrPlayEpisodes().getEpisode() + "集";
                        } else {
                            episodesCount = "";
                            subtitleView.setVisibility(View.GONE);
                        }
                    } else if (item.getVideoType().equals("4")) {
                        if (item.getmCurrPlayEpisodes().getEpisode() != null) {
                            episodesCount = "第" + item.getmCurrPlayEpisodes().getEpisode() + "期";
                        } else {
                            episodesCount = "";
                            subtitleView.setVisibility(View.GONE);
                        }
                    } else {
                        episodesCount = "";
                        subtitleView.setVisibility(View.GONE);
                    }
                    // At 98 percent or more the row counts as finished; e.g. type 1, episode 5 at
                    // 40 percent gives 第5集  已看 40%, while at 99 percent it gives 第5集  已看完.
                    if (item.getmCurPercent() >= 98) {
                        episodesCount += "  已看完";
                    } else {
                        episodesCount += "  已看 " + item.getmCurPercent() + "%";
                    }
                    subtitleView.setText(episodesCount);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // The title is set on every bind, whichever progress path ran.
            holder.setText(R.id.user_item_title, item.getName());
        }
    }

}

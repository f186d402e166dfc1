/*
 * Shows the user's page: two horizontal lists of recently watched and favorite albums, buttons
 * that open the settings, about, full history and favorites screens, and a version check.
 * initViews must run before onResume, because onResume refills historyAdapter and favoriteAdapter
 * from LocalCache every time the screen returns, and initViews creates those adapters. Tapping an
 * item in either list sets a refer value on its AlbumModel and opens VideoActivity. The update
 * button sends a version request tied to the DESTROY lifecycle event. If the server reports a
 * newer version, a confirm dialog starts an APK download, and the finished file is handed to the
 * installer.
 */
package com.cydarex.qkmovie.ui.user;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.base.BaseItemHorizontalDecoration;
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
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadObserver;
import app.storage.LocalCache;
import app.util.MediaHelper;
import app.util.http.HttpObserver;

import io.reactivex.disposables.Disposable;

/**
 * 用户
 */
public class UserActivity extends BaseActivity {

    /**
     * UserActivity_ViewBinding fills these view fields from the layout and sets them back to null
     * in unbind, so they hold no views outside that window.
     */
    @BindView(R.id.user_favorite_recycler_view)
    @SuppressLint("NonConstantResourceId")
    public RecyclerView userFavoriteRecyclerView;

    @BindView(R.id.user_history_recycler_view)
    @SuppressLint("NonConstantResourceId")
    public RecyclerView userHistoryRecyclerView;

    @BindView(R.id.user_btn_setting)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout userBtnSetting;

    @BindView(R.id.user_about)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout userBtnAbout;

    @BindView(R.id.user_update)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout userBtnUpdate;

    @BindView(R.id.user_history_btn_more)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout userHistoryBtnMore;

    @BindView(R.id.user_favorite_btn_more)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout userFavoriteBtnMore;

    @BindView(R.id.user_setting)
    @SuppressLint("NonConstantResourceId")
    public ViewGroup userBtnSettingBottom;

    @BindView(R.id.top_btn_back)
    @SuppressLint("NonConstantResourceId")
    public ImageView userBtnBack;

    @BindView(R.id.top_title_view)
    @SuppressLint("NonConstantResourceId")
    public TextView userTitleView;

    @BindView(R.id.copy_qq)
    public TextView copyQq;

    /**
     * Both adapters are created in initViews and refilled in onResume. Only historyAdapter is
     * built with showProgress true, so only the history list can show a watch-progress subtitle.
     */
    public UserItemAdapter historyAdapter;
    public UserItemAdapter favoriteAdapter;

    /**
     * The intent carries no flags, so the context passed in should be an Activity; Android rejects
     * starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, UserActivity.class));
    }

    @Override
    public void initViews() {
        userTitleView.setText("我的");

        /* 最近观看 */
        LinearLayoutManager layoutManager = new LinearLayoutManager(currentActivity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        userHistoryRecyclerView.setLayoutManager(layoutManager);
        // Each list gets its own decoration instance, built with the same arguments as the
        // favorites list.
        BaseItemHorizontalDecoration itemDecoration = new BaseItemHorizontalDecoration(8, 1, currentActivity);

        userHistoryRecyclerView.addItemDecoration(itemDecoration);

        // Passing true lets convert show the episode and percent subtitle for history items.
        historyAdapter = new UserItemAdapter(R.layout.box_user_item_horizontal, true);

        userHistoryRecyclerView.setAdapter(historyAdapter);

        /*我的收藏 */
        LinearLayoutManager favoriteLayoutManager = new LinearLayoutManager(currentActivity);
        favoriteLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        userFavoriteRecyclerView.setLayoutManager(favoriteLayoutManager);
        BaseItemHorizontalDecoration favoriteItemDecoration = new BaseItemHorizontalDecoration(8, 1, currentActivity);

        userFavoriteRecyclerView.addItemDecoration(favoriteItemDecoration);

        // Passing false makes convert always hide the subtitle, so favorites show only cover and
        // title.
        favoriteAdapter = new UserItemAdapter(R.layout.box_user_item_horizontal, false);

        userFavoriteRecyclerView.setAdapter(favoriteAdapter);

        //按钮

        userBtnBack.setOnClickListener(new View.OnClickListener() { //返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userBtnSetting.setOnClickListener(new View.OnClickListener() {  //设置按钮
            @Override
            public void onClick(View v) {
                SettingActivity.startActivity(UserActivity.this);
            }
        });

        // The bottom setting view and the top setting button both open the same SettingActivity.
        userBtnSettingBottom.setOnClickListener(new View.OnClickListener() {  //设置按钮
            @Override
            public void onClick(View v) {
                SettingActivity.startActivity(UserActivity.this);
            }
        });

        userBtnAbout.setOnClickListener(new View.OnClickListener() {  //关于我们按钮
            @Override
            public void onClick(View v) {
                SettingAboutActivity.startActivity(UserActivity.this);
            }
        });

        /* 条目点击 */
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The list is typed AlbumModel, so the cast holds. The refer value is set on the
                // item before VideoActivity.start receives it.
                AlbumModel albumModel = (AlbumModel) adapter.getItem(position);
                albumModel.setmRefer("我的");
                VideoActivity.start(UserActivity.this, albumModel);
            }
        });

        favoriteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AlbumModel albumModel = (AlbumModel) adapter.getItem(position);
                albumModel.setmRefer("我的");
                VideoActivity.start(UserActivity.this, albumModel);
            }
        });

        userHistoryBtnMore.setOnClickListener(new View.OnClickListener() { //查看更多历史
            @Override
            public void onClick(View v) {
                UserHistoryActivity.startActivity(UserActivity.this);

            }
        });

        userFavoriteBtnMore.setOnClickListener(new View.OnClickListener() { //查看我的收藏
            @Override
            public void onClick(View v) {
                UserFavoriteActivity.startActivity(UserActivity.this);

            }
        });

        userBtnUpdate.setOnClickListener(new View.OnClickListener() { //检查更新
            @Override
            public void onClick(View v) {
                // Every tap sends a new request; the observer's onSubscribe disposes any previous
                // subscription held in disposable.
                requestAppVersion();
            }
        });

    }

    /**
     * ButterKnife binds this handler through UserActivity_ViewBinding, which wraps it in a
     * debouncing listener.
     */
    @OnClick({R.id.copy_qq})
    public void onBindClick(View view) {
        if (view.getId() == R.id.copy_qq) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip carries no label and only the plain text value.
            cm.setPrimaryClip(ClipData.newPlainText(null, "123456789"));

            ToastUtils.showShort(R.string.copy_success);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        /* 获取缓存的历史记录与收藏记录, 并显示; 清除缓存后没有记录, 列表清空 */
        UserHistoryModel userHistoryModel = LocalCache.getInstance().getPlayHistory();
        // When nothing is cached, the ternary passes null instead of calling getHistoryList on a
        // null model.
        historyAdapter.setNewData(userHistoryModel != null ? userHistoryModel.getHistoryList() : null);

        UserHistoryModel userFavoriteModel = LocalCache.getInstance().getFavorites();
        favoriteAdapter.setNewData(userFavoriteModel != null ? userFavoriteModel.getHistoryList() : null);

    }

    /* 检查更新 */
    private void requestAppVersion() {

        /* 请求服务器 */
        HttpUtils.INSTANCE.subscribe(
                HttpUtils.INSTANCE.createService(AppApi.class)
                        .checkVersion(AppUtils.getAppVersionName()), ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new HttpObserver<ResponseBean<AppVersionModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Any earlier subscription still stored in disposable is disposed before d
                        // replaces it, so only one version request stays tracked.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }

                        disposable = d;
                    }

                    @Override
                    public void onSuccess(ResponseBean<AppVersionModel> newVersionModel) {
                        // An unsuccessful response returns quietly, with no toast or dialog.
                        if (!newVersionModel.isSuccessful()) {
                            return;
                        }

                        AppVersionModel model = newVersionModel.getData();
                        if (model != null) {
                            // The server model compares itself against the installed version name.
                            // Only a newer version leads to the dialog; any other result shows the
                            // "already latest" toast.
                            if (model.isNewerThan(AppUtils.getAppVersionName())) {
                                XPopup.Builder alertDialog = new XPopup.Builder(currentActivity);
                                alertDialog.asConfirm("版本更新",
                                        "发现新版本【" + model.getNewVersion() + "】,是否更新?",
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                // The URL from the response goes straight to the
                                                // download, and nothing happens until the user
                                                // confirms.
                                                downloadApk(model.getUrl()); //默认后端返回的url
                                            }
                                        }
                                ).show();
                            } else {
                                ToastUtils.showShort("当前已经是最新版本，无需更新");
                            }

                        } else {
                            ToastUtils.showShort("没有获取到新版本");
                        }
                    }
                }
        );
    }

    private void downloadApk(String url) {

        DownloadManager.getInstance().download(url, new DownloadObserver() {
            @Override
            public void onNext(DownloadInfo downloadResult) {
                super.onNext(downloadResult);
            }

            @Override
            public void onComplete() {
                super.onComplete();


                // downloadInfo comes from DownloadObserver. If it is null at completion, no toast
                // appears and no install starts.
                if (downloadInfo != null) {
                    ToastUtils.showShort("下载完成");

                    // The APK path is the app's files directory joined with the downloaded file
                    // name, for example files dir "/data/x/files" and name "a.apk" give
                    // "/data/x/files/a.apk". The file must therefore have been saved in that
                    // directory.
                    AppUtils.installApp(App.getInstance().getFilesDir().getPath() + "/" + downloadInfo.getFileName());


                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_user;
    }

    /**
     * Adapter shared by the history and favorites lists; showProgress is fixed at construction and
     * decides whether the subtitle can ever appear.
     */
    public static class UserItemAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {

        private boolean showProgress = false;
        public UserItemAdapter(int layoutResId, boolean showProgress) {
            super(layoutResId);
            this.showProgress = showProgress;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, AlbumModel item) {
            /* 注入Cover */
            AppCompatImageView coverView = helper.getView(R.id.user_item_cover);
            MediaHelper.getInstance().loadCover(item.getPicW(), coverView, helper.itemView.getContext());

            /* 注入标题 */
            helper.setText(R.id.user_item_title, item.getName());

            String episode = "";
            TextView sub = helper.itemView.findViewById(R.id.user_item_subtitle);
            if (showProgress) {
                // A progress of 0 or a missing current episode hides the subtitle.
                if(item.getmCurPercent() != 0 && item.getmCurrPlayEpisodes() != null) {
                    sub.setVisibility(View.VISIBLE);
                    // Video types "1", "3", "5", "6" and "7" label the episode with 集, while type
                    // "4" labels it with 期.
                    if ((item.getVideoType().equals("1") ||
                            item.getVideoType().equals("3") ||
                            item.getVideoType().equals("5") ||
                            item.getVideoType().equals("6") ||
                            item.getVideoType().equals("7")
                    ) && item.getmCurrPlayEpisodes().getEpisode() != null) {
                        episode = "第" + item.getmCurrPlayEpisodes().getEpisode() + "集";
                    } else if(item.getVideoType().equals("4") && item.getmCurrPlayEpisodes().getEpisode() != null) {
                        episode = "第" + item.getmCurrPlayEpisodes().getEpisode() + "期";
                    }else{
                        sub.setVisibility(View.GONE);
                    }
                    // The subtitle joins the episode label with the progress. For example, type
                    // "1", episode 3 and percent 45 give "第3集  已看 45%", while 98 or more gives
                    // "第3集  已看完".
                    sub.setText(item.getmCurPercent() >= 98 ? episode + "  已看完" : episode + "  已看 " + item.getmCurPercent() + "%");
                } else {
                    sub.setVisibility(View.GONE);
                }
            }else{
                sub.setVisibility(View.GONE);
            }
        }
    }
}

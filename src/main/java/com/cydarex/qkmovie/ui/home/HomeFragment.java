/*
 * Shows the home screen: a top bar with a rotating search hint and a history button, over a tab
 * strip tied to a view pager whose pages come from a menu list fetched over the network. initViews
 * creates the pager adapter and installs the tab listener, so it must run before the menu response
 * arrives or those menus are dropped. lazyLoad sends the menu request, hands a successful result
 * to the adapter, and reloads the search hints. The tab listener enlarges the selected tab's label
 * and publishes its index in a static field. Back presses first return to tab 0, then exit on a
 * second press within one second.
 */
package com.cydarex.qkmovie.ui.home;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.lxj.xpopup.XPopup;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseMainFragment;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.MenuModel;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.user.UserHistoryActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.sunfusheng.marqueeview.MarqueeView;

import app.api.AppApi;
import app.util.MediaHelper;
import app.util.http.HttpObserver;
import app.storage.LocalCache;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * @desc: 首页界面
 */
public class HomeFragment extends BaseMainFragment {

    /**
     * Log tag used by the LogUtils and MediaHelper.logDebug calls below.
     */
    public static final String TAG = "HomeFragment";
    /**
     * Created in initViews; the menu callback in lazyLoad skips addMenus while this is still null.
     */
    private HomeFragmentPagerAdapter pagerAdapter;

    /**
     * The bound view fields are public because HomeFragment_ViewBinding assigns them from the
     * layout and sets them back to null in unbind.
     */
    @BindView(R.id.home_top_search_marquee_view)
    @SuppressLint("NonConstantResourceId")
    public MarqueeView homeSearchMarqueeView;
    @BindView(R.id.home_top_search_box)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout homeTopSearchBox;
    @BindView(R.id.home_top_btn_history)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout homeTopBtnHistory;
    @BindView(R.id.home_top_bar_box)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout homeTopBarBox;
    @BindView(R.id.home_top_tab_layout)
    @SuppressLint("NonConstantResourceId")
    public TabLayout homeTopTabLayout;
    @BindView(R.id.home_content_view_pager)
    @SuppressLint("NonConstantResourceId")
    public ViewPager homeContentViewPager;

    /**
     * Last tab handled by onTabSelected, compared by reference so the same Tab object delivered
     * again does not restart the scale animations.
     */
    private TabLayout.Tab selectedTab;
    /**
     * Label child of the selected tab's view, kept so it can be scaled back to 1 when another tab
     * is chosen.
     */
    private View selectedTabView;
    /**
     * Hot words read from LocalCache; may be null, and is still handed to the marquee as is.
     */
    private List<String> searchHints;
    /**
     * Cleared at the start of every lazyLoad and set only when a menu response reports success.
     */
    private boolean menuLoaded = false;
    /**
     * True only during the one-second window after the first back press on tab 0.
     */
    private boolean exitPending = false;

    /**
     * Public and static so the current tab index can be read without a fragment reference;
     * volatile so a read on another thread sees the latest write made on the main thread.
     */
    public static volatile int selectedTabPosition = 0;

    /**
     * Logs the hint list only when it is non-null, but always passes it to startWithList.
     */
    private void loadSearchHints() {
        searchHints = LocalCache.getInstance().getSearchHotWords("");
        if (searchHints != null) {
            LogUtils.d(TAG, searchHints);
        }
        homeSearchMarqueeView.startWithList(searchHints, R.anim.anim_bottom_in, R.anim.anim_top_out);
    }

    private void showLastPlayRecord() {
        // 有上次播放记录时弹出“继续观看”
        AlbumModel lastPlayRecord = LocalCache.getInstance().getLastPlayRecord();
        if (lastPlayRecord != null) {
            // Uses getActivity() as the popup context, so it relies on the fragment being attached
            // when initViews calls this.
            new XPopup.Builder(getActivity()).asCustom(new HomeLastRecordDialog(getActivity(), lastPlayRecord)).show();
        }
    }

    /**
     * Always gives the fragment an empty arguments bundle.
     */
    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_home;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();

        menuLoaded = false;

        // The request is subscribed with the DESTROY event and the inherited lifecycleSubject,
        // which tie it to that lifecycle event.
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createService(AppApi.class).getPageLabels(), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<ResponseBean<List<MenuModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Disposes any earlier subscription still held in the inherited field, so a
                // repeated lazyLoad does not leave an older request running beside the new one.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = d;
            }

            @Override
            public void onSuccess(ResponseBean<List<MenuModel>> model) {
                MediaHelper.logDebug(TAG, "onResponse:" + model.getMsg());

                // Unsuccessful responses are ignored here, so the pager stays as it was.
                if (model.isSuccessful()) {

                    menuLoaded = true;

                    List<MenuModel> models = model.getData();

                    // addMenus appends, so each successful response adds its items after any
                    // already in the adapter.
                    if (pagerAdapter != null) {
                        pagerAdapter.addMenus(models);
                    }

                }
            }
        });

        // Runs right after the request is sent, not after its reply, so the hints do not wait for
        // the menu call.
        loadSearchHints();
    }

    @Override
    public void initData() {
        super.initData();

        // Every marquee item opens search; the clicked index is not used.
        homeSearchMarqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int index, TextView view) {
                SearchActivity.startActivity(getActivity());
            }
        });

        homeTopBtnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHistoryActivity.startActivity(getActivity());
            }
        });

    }

    @Override
    public void initViews() {
        // The child fragment manager makes this fragment the owner of the page fragments.
        homeContentViewPager.setAdapter(pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager()));
        homeTopTabLayout.setupWithViewPager(homeContentViewPager);
        homeTopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The text is rebuilt with a NORMAL StyleSpan on every call, before the identity
                // check, so even a repeated selection re-styles the label.
                if (tab != null) {
                    if (tab.getText() != null) {
                        String label = tab.getText().toString().trim();
                        SpannableString text = new SpannableString(label);
                        StyleSpan normalStyle = new StyleSpan(Typeface.NORMAL);
                        text.setSpan(normalStyle, 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tab.setText(text);

                        if (tab != selectedTab) {

                            selectedTab = tab;

                            if (selectedTabView != null) {
                                selectedTabView.animate().scaleX(1).scaleY(1).start();
                            }

                            LinearLayout tabView = tab.view;

                            // Turning off clipping lets the label, once scaled to 1.2, draw past
                            // the tab view's bounds; for example, a 100 px label grows to 120 px.
                            tabView.setClipChildren(false);
                            tabView.setClipToPadding(false);

                            // enlarge the label of the newly selected tab
                            View newSelectedTabView = tabView.getChildAt(1);
                            // Child 1 of the tab view is the label that is scaled; the previous
                            // label is reset to 1 before this one grows.
                            newSelectedTabView.animate().scaleX(1.2f).scaleY(1.2f).start();

                            selectedTabPosition = tab.getPosition();

                            selectedTabView = newSelectedTabView;
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    if (tab.getText() != null) {
                        String label = tab.getText().toString().trim();
                        SpannableString text = new SpannableString(label);
                        // Swaps the text back to the sans-serif span that getPageTitle uses; the
                        // label's scale is reset only when another tab is selected.
                        TypefaceSpan normalStyle = new TypefaceSpan("sans-serif");
                        text.setSpan(normalStyle, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tab.setText(text);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The last-play dialog is offered once each time the views are set up.
        showLastPlayRecord();
    }

    @Override
    public boolean onBackPressedSupport() {
        // If the selected tab is not the first, the first press returns to tab 0 and consumes the
        // event. On tab 0, the first press shows a toast and sets exitPending for one second, and a
        // press within that second ends the process.
        if (homeTopTabLayout != null && homeTopTabLayout.getSelectedTabPosition() != 0) {
            TabLayout.Tab tab = homeTopTabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
                return true;
            }
        } else {
            if (!exitPending) {
                exitPending = true;
                ToastUtils.showShort("再按一次退出应用");
                // The flag is cleared one second later on the main thread, through the tab
                // layout's handler.
                homeTopTabLayout.postDelayed(() -> exitPending = false, 1000);
            } else {
                // Ends the whole process instead of only finishing the activity.
                System.exit(0);
            }
        }
        // On tab 0, or when tab 0 cannot be found, the result comes from the base class, even
        // after the toast has been shown.
        return super.onBackPressedSupport();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the video players registered under the "list" and "seamless" tags, so their
        // playback does not outlive this fragment.
        MediaHelper.getVideoViewManager().releaseByTag("list");
        MediaHelper.getVideoViewManager().releaseByTag("seamless");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

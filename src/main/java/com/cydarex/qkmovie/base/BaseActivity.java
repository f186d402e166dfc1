/*
 * Base for the app's activities. onCreate sets the bar colours, inflates getLayoutId, binds views
 * with ButterKnife, registers with EventBus when asked to, and then calls the subclass hooks
 * initViews, initData and onRetry in that order. Each of the six lifecycle callbacks pushes a
 * matching event into lifecycleSubject, and onDestroy undoes the binding and the registration. Rx
 * work is held either in the single disposable field, cancelled on pause, finish and destroy, or
 * in a lazily created composite that is cleared on destroy. The empty and offline helper views
 * send clicks back to onRetry.
 */
package com.cydarex.qkmovie.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.BarUtils;
import com.cydarex.qkmovie.R;
import app.util.MediaHelper;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.NetworkChangeReceiver;
import com.umeng.analytics.MobclickAgent;

import com.github.ybq.android.spinkit.style.Circle;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.subjects.PublishSubject;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 基础Activity类，继承至SupportActivity，提供一些公共的功能
 */
public abstract class BaseActivity extends SupportActivity implements NetworkChangeReceiver.NetworkStateListener {
    /**
     * This is the runtime subclass's simple name, so the onDestroy log names the concrete screen
     * rather than this base class.
     */
    public final String tag = this.getClass().getSimpleName();
    /**
     * Holds one request at a time. disposeRequest cancels it on pause, finish and destroy, so a
     * subclass must start it again after resuming.
     */
    public   Disposable disposable;
    /**
     * 绑定解除器
     */
    private Unbinder unbinder = null;
    public BaseActivity currentActivity;
    private CompositeDisposable disposables;

    /**
     * delete only removes the disposable from the composite and does not dispose it. It returns
     * false when no composite has been created yet.
     */
    private boolean removeDisposable(Disposable disposable){
        if (disposables!=null){
            return disposables.delete(disposable);
        }
        return false;
    }

    /**
     * The composite is created on the first add, so an activity that never adds anything allocates
     * none.
     */
    public void addDisposable(Disposable disposable){
        if (disposables==null){
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * clear disposes every held disposable but leaves the composite usable for later adds.
     */
    public void clearDisposables(){
        if (disposables!=null){
            disposables.clear();
        }
    }

    /**
     * 获取布局文件
     *
     * @return layout id
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * This is read in both onCreate and onDestroy. Set it before onCreate runs, for example in a
     * subclass field initializer, and keep it unchanged so that registration and unregistration
     * match.
     */
    public Boolean needEventBus = false;
    /**
     * 初始化布局控件
     */
    @LayoutRes
    @SuppressLint("SupportAnnotationUsage")
    public abstract void initViews();

    /**
     * 初始化相关数据
     */
    public void initData(){
    }
    /**
     * 生命周期观察者
     */
    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    @Override
    public void finish() {
        super.finish();
        disposeRequest();
        // With 0 as the enter animation and slide_out_right as the exit, the closing screen slides
        // off to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        // setContentView must come before ButterKnife.bind so that the bound views exist in the
        // inflated layout.
        setContentView(getLayoutId());
        getWindow().setNavigationBarColor(Color.parseColor("#E8E8E8"));

        this.currentActivity = this;
        BaseApplication.addActivity(this);

        unbinder = ButterKnife.bind(this);
        // PublishSubject does not replay, so only observers subscribed before this point see
        // CREATE. A subclass that subscribes in initViews receives events from START onward.
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        if (this.getClass().isAnnotationPresent(BindEventBus.class) || this.needEventBus) {
            EventBus.getDefault().register(this);
        }

        initViews();
        initData();
        // onRetry runs once here and again on each click of the empty or offline view. A subclass
        // that loads data in onRetry therefore gets its first load at creation.
        onRetry();
    }

    /**
     * 获取空页面
     */
    public View getEmptyView(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.fragment_empty, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return view;
    }

    public void onRetry() {

    }

    public View getNoNetworkView(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.fragment_no_network, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return view;
    }

    /**
     * 获取预加载提示进度条
     */
    public View getPreloadView(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.fragment_preload_view, container, false);
        ProgressBar progress = view.findViewById(R.id.progress);

        Circle loadingDrawable = new Circle();
        // The bounds are fixed at 100 by 100 pixels before the drawable replaces the bar's default
        // indeterminate animation.
        loadingDrawable.setBounds(0, 0, 100, 100);
        loadingDrawable.setColor(getResources().getColor(R.color.default_font_orange));//设置动画颜色
        progress.setIndeterminateDrawable(loadingDrawable);//设置自定义加载动画
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaHelper.logDebugWithClass(tag, "onDestroy", this);

        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        // Both the single request and every member of the composite are cancelled before the views
        // are unbound.
        disposeRequest();
        clearDisposables();

        // unbinder stays null only if onCreate never reached the bind call.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (this.getClass().isAnnotationPresent(BindEventBus.class) || this.needEventBus) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels the tracked request. The Umeng agent gets its onPause here, paired with
        // the onResume call in onResume.
        disposeRequest();
        MobclickAgent.onPause(this);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    /**
     * These network callbacks are empty so that subclasses override only the events they need.
     */
    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    @Override
    public void onNetworkStateChanged() {
    }

    public Boolean getNeedEventBus() {
        return needEventBus;
    }

    public void setNeedEventBus(Boolean needEventBus) {
        this.needEventBus = needEventBus;
    }
}

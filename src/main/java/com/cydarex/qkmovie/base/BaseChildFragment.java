/*
 * Fragment base that holds back data loading until the page is actually shown, including when it
 * is nested inside other fragments. Flags for view creation, user visibility and completed load
 * are set by onViewCreated, setUserVisibleHint and onDestroy. lazyInit runs lazyLoad only when all
 * of them and the parent agree, and then cascades to child fragments that are already visible.
 * onHiddenChanged takes a separate path through tryLazyInit. The class also mirrors lifecycle
 * events into lifecycleSubject, binds views with ButterKnife and registers with EventBus on
 * demand.
 */
package com.cydarex.qkmovie.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 子Fragment,支持Fragment中又有子viewpager或fragment
 */
public abstract class BaseChildFragment extends BaseFragment {
    /**
     * 生命周期观察者
     */
    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();
    /**
     * 需要绑定EventBus
     */
    public Boolean needEventBus = false;
    private Boolean hintVisible  = false;

    private CompositeDisposable disposables;
    /**
     * Set in onAttach, and null when the host is not an AppCompatActivity. appContext is the
     * application context, which stays valid after this fragment detaches.
     */
    public volatile AppCompatActivity activity;
    public volatile Context appContext;
    /**
     * 隐藏标志
     */
    private Boolean hiddenFlag = true;
    /**
     * Fragment是否对用户可见的标志
     */
    private Boolean visibleFlag = false;
    /**
     * view是否已经创建完成
     */
    private Boolean viewCreated = false;
    /**
     * 是否已经执行过lazyInit
     */
    private Boolean lazyInitDone = false;
    /**
     * 是否永远执行lazyInit,如果设置true,则 lazyInitDone 无效
     */
    public Boolean lazyInitAlways = false;

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Removes the disposable without disposing it. It returns false when no composite exists yet.
     */
    private boolean removeDisposable(Disposable disposable){
        if (disposables!=null){
            return disposables.delete(disposable);
        }
        return false;
    }

    /**
     * Add only after onCreate, which assigns a new composite over any earlier one.
     */
    public void addDisposable(Disposable disposable){
        if (disposables==null){
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void clearDisposables(){
        if (disposables!=null){
            disposables.clear();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // onActivityCreated comes after onViewCreated, so viewCreated is already true here. This
        // catches the case where setUserVisibleHint(true) arrived before the view existed and its
        // lazyInit was skipped.
        super.onActivityCreated(savedInstanceState);
        //在即将显示时，尝试初始化数据
        lazyInit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context.getApplicationContext();
        this.activity = (context instanceof AppCompatActivity) ? (AppCompatActivity) context : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh composite is created on each create and paired with clearDisposables in
        // onDestroy.
        disposables = new CompositeDisposable();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        // onDestroy checks the same condition, so needEventBus must keep its value between the two
        // calls.
        if (this.getClass().isAnnotationPresent(BindEventBus.class) || this.getNeedEventBus()) {
            // 注册 EventBus
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    private Unbinder unbinder;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        this.unbinder= ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Resetting all flags here lets a re-created instance go through lazy loading again from
        // the start.
        this.viewCreated = false;
        this.setVisibleFlag(false);
        this.lazyInitDone = false;
        setHiddenFlag(true);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        if (this.getClass().isAnnotationPresent(BindEventBus.class) || this.getNeedEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        clearDisposables();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the parent's hidden state gates tryLazyInit. The hidden argument is stored but not
        // checked, and neither are viewCreated or visibleFlag.
        setHiddenFlag(hidden);
        //如果父fragment隐藏，则不触发
        if (!isParentHidden()) {
            tryLazyInit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        this.initViews();
        this.initData();
    }

    public void disposeRequest(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void setHiddenFlag(Boolean hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    /**
     * Returns false when there is no parent and true when the parent is not a BaseChildFragment,
     * for example a BaseMainFragment. Otherwise it returns the parent's isHidden(). So a child
     * placed directly in a BaseMainFragment never runs tryLazyInit.
     */
    public Boolean isParentHidden() {
        Fragment parentFragment = this.getParentFragment();
        boolean parentHidden = parentFragment != null;
        if (parentHidden) {
            //如果父Fragment存在且隐藏，则return True
            parentHidden = !(parentFragment instanceof BaseChildFragment) || parentFragment.isHidden();
        }
        return parentHidden;
    }

    public void setVisibleFlag(Boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    /**
     * 如果父Fragment存在且对用户可见，则return True
     * 如果父Fragment不存在, 则 return True
     *
     * @return true / false
     */
    public Boolean isParentReady() {
        // With no parent the result is true. A parent counts as ready only if it is a
        // BaseChildFragment whose visibleFlag is set, so children of other fragment types never
        // pass lazyInit.
        Fragment parentFragment = this.getParentFragment();
        boolean parentReady = parentFragment == null;
        if (!parentReady) {
            parentReady = parentFragment instanceof BaseChildFragment && ((BaseChildFragment) parentFragment).isVisibleToUser();
        }
        return parentReady;
    }

    public Boolean isVisibleToUser() {
        return this.visibleFlag;
    }

    public void lazyInit() {
        // Example: in a ViewPager, setUserVisibleHint(true) can arrive before onCreateView.
        // viewCreated is then false and nothing happens, and the later onActivityCreated call does
        // the load. With lazyInitAlways false, a second hint of true does nothing because
        // lazyInitDone is already set.
        if (viewCreated && visibleFlag && isParentReady() && (this.lazyInitAlways || !lazyInitDone)) {
            this.lazyLoad();
            this.lazyInitDone = true;
            // Children are visited after this fragment's own load. On this path each child's
            // isParentReady passes, because this fragment's visibleFlag is true.
            this.lazyInitChildren();
        }
    }

    public void tryLazyInit() {
        if (!isParentHidden() && (this.lazyInitAlways || !lazyInitDone)) {
            // If this fragment's visibleFlag is false, lazyInitChildren still runs, but each
            // child's isParentReady fails, so no child loads from this path.
            this.lazyLoad();
            this.lazyInitDone = true;
            this.lazyInitChildren();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // visibleFlag is set only here and in onDestroy. A fragment that is never given a
        // user-visible hint keeps it false, and lazyInit never loads it.
        super.setUserVisibleHint(visible);
        this.setVisibleFlag(visible);
        this.lazyInit();
    }

    /**
     * 父fragment可见后,初始化子fragment
     */
    private void lazyInitChildren() {
        // getFragments lists only the fragments currently added to the child manager, and only
        // those already marked visible are asked to lazyInit.
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseChildFragment) {
                BaseChildFragment baseFragment = (BaseChildFragment) fragment;
                if (baseFragment.isVisibleToUser()) {
                    baseFragment.lazyInit();
                }
            }
        }
    }

    /**
     * 父fragment显示完成后,尝试初始化子fragment中已经显示的非隐藏的fragment
     */
    private void tryLazyInitChildren() {
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseChildFragment && !fragment.isHidden()) {
                ((BaseChildFragment) fragment).tryLazyInit();
            }
        }
    }

    public Boolean getNeedEventBus() {
        return needEventBus;
    }

    public void setNeedEventBus(Boolean needEventBus) {
        this.needEventBus = needEventBus;
    }

    public void setHintVisible(Boolean hintVisible) {
        this.hintVisible = hintVisible;
    }
}

/*
 * Base for fragments that get a position and a Serializable payload from their arguments: onCreate
 * reads both, and onCreateView inflates the subclass layout once, binds ButterKnife, then runs
 * initViews and initData. lazyLoad runs only once, on the first onLazyInitView. EventBus
 * registration follows the view: a subclass annotated with BindEventBus is registered in
 * onViewCreated and unregistered in onDestroyView. onDestroyView also disposes the held
 * subscription and unbinds the views.
 */
package com.cydarex.qkmovie.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;

import io.reactivex.disposables.Disposable;

import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * 继承于BaseFragment
 */

public abstract class BaseViewPagerChildFragment<T extends Serializable> extends BaseFragment {
    /**
     * Argument keys read in onCreate. The creator must store the position with putInt and the
     * payload with putSerializable. A missing position reads as 0 and a missing payload as null.
     */
    public static final String KEY_POSITION = "position_key";
    public static final String KEY_DATA = "key_data";
    public boolean bottomReached = false;

    private Unbinder unbinder;
    private View rootView;
    public int position;
    public T data;
    /**
     * Only one subscription is held here. onDestroyView disposes whatever this field holds at that
     * moment, so replacing it without disposing the old one leaves the old one running.
     */
    public Disposable disposable;
    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();
    /**
     * The flag is never reset, so it lasts the fragment's whole life, across rebuilt views.
     */
    private boolean lazyInitDone;

    private void lazyInit() {
        if (lazyInitDone) {
            return;
        }
        // The flag is set only after lazyLoad returns, so if lazyLoad throws, the next
        // onLazyInitView tries again.
        lazyLoad();
        lazyInitDone = true;
    }

    private void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            // The field is nulled so a later call skips it. A subscription that has already
            // disposed itself stays in the field, but the isDisposed check skips it.
            disposable = null;
        }
    }

    /**
     * rootView is null until the first onCreateView, so calling this earlier throws
     * NullPointerException. V is whatever the caller expects, so a wrong view type fails with
     * ClassCastException at the call site.
     */
    public <V extends View> V findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @SuppressLint("SupportAnnotationUsage")
    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(KEY_POSITION);
            // This cast is unchecked, so a payload of the wrong type fails only where data is
            // used.
            data = (T) bundle.getSerializable(KEY_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view destruction, so initViews and initData run only on
        // the first call. onDestroyView clears the bindings, so a kept view is bound again.
        if (rootView == null) {
            rootView = inflater.inflate(
                    getLayoutId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);
            initViews();
            initData();
        } else {
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        disposeSubscription();
        unbinder.unbind();
        if (getClass().isAnnotationPresent(BindEventBus.class)) { // 没有EventBus的注解不进行注销
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        lazyInit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation. EventBus throws on a second register, but
        // onDestroyView unregisters each time, so the calls stay paired even when the kept view is
        // shown again.
        if (getClass().isAnnotationPresent(BindEventBus.class)) { // 没有EventBus的注解不进行注册
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}

/*
 * Base for top-level fragments whose host activity must implement OnBackToFirstListener. The view
 * is inflated and bound in onCreateView, then initViews and initData run in onViewCreated, while
 * data loading goes through lazyLoad, which onLazyInitView triggers. Back presses pop the child
 * back stack first, and otherwise finish the activity or hand control to the listener. One request
 * disposable is cancelled on pause and when the view is destroyed, and lifecycle events are pushed
 * into lifecycleSubject.
 */
package com.cydarex.qkmovie.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.listener.UiCallback;
import app.util.MediaHelper;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;

import io.reactivex.disposables.Disposable;

import io.reactivex.subjects.PublishSubject;

public abstract class BaseMainFragment extends BaseFragment {

    @SuppressLint("unused")
    public OnBackToFirstListener getBackToFirstListener() {
        return backListener;
    }

    private OnBackToFirstListener backListener;
    private Unbinder unbinder;

    /**
     * A single tracked request. disposeRequest disposes it and nulls the field, so repeated calls
     * are harmless.
     */
    public Disposable disposable;

    @LayoutRes
    public abstract int getLayoutId();

    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 初始化布局控件,如绑定控件,初始化RecycleView适配器
     */
    @Override
    @SuppressLint("SupportAnnotationUsage")
    @LayoutRes
    public abstract void initViews();
    /**
     * 初始化相关数据
     */
    @Override
    public void initData(){};

    @Override
    public void lazyLoad(){};

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // The Fragmentation library calls onLazyInitView when the fragment is first shown, so
        // lazyLoad runs then rather than at creation.
        super.onLazyInitView(savedInstanceState);
        //数据的初始化
        this.lazyLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException, so every activity that holds this fragment must implement it.
        if (context instanceof OnBackToFirstListener){
            backListener = (OnBackToFirstListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBackToFirstListener");
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Example: with two child entries the top one is popped and the first stays. With one or
        // none, a fragment that implements UiCallback finishes the activity after its transition,
        // and any other fragment notifies backListener.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popChild();
        } else {
            if (this instanceof UiCallback) {
                ActivityCompat.finishAfterTransition(getActivity());
            } else {
                backListener.onBackToFirst();
            }
        }
        // Returning true consumes every back press, so the activity's own back handling does not
        // run.
        return true;
    }

    public void setBackToFirstListener(OnBackToFirstListener listener) {
        backListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(getLayoutId(), container, false);
        this.unbinder= ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);

    }

    @Override
    public void onDestroyView() {
        MediaHelper.logDebugWithClass("Base", "onDestroyView: "+this.toString(), getContext());
        // The request is cancelled before the views are unbound.
        this.disposeRequest();
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference releases the host activity after detach. From then on,
        // getBackToFirstListener returns null until a listener is set again.
        this.backListener = null;
    }

    /**
     * 生命周期观察者
     */
    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    @Override
    public void onPause() {
        super.onPause();
        this.disposeRequest();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews();
        this.initData();
    }

    public interface OnBackToFirstListener {
        void onBackToFirst();
    }
}

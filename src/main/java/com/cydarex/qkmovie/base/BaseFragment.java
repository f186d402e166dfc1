/*
 * Common parent of the project's fragments, built on the Fragmentation library's SupportFragment.
 * It supplies empty lazyLoad, initViews and initData hooks and inflates ready-made empty, offline
 * and loading views. Clicking the empty or offline view calls lazyLoad again, so a subclass that
 * loads its data in lazyLoad gets retry without extra code.
 */
package com.cydarex.qkmovie.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cydarex.qkmovie.R;

import com.github.ybq.android.spinkit.style.Circle;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 一般在BaseChildFragment,和BaseMainFragment得到lazyLoad数据加载回调
 *
 *
 * 然后在initViews和initData中初始化数据 一般来说 lazyLoad是请求网络数据的时候使用
 */
public abstract class BaseFragment extends SupportFragment {
    /**
     * The fully qualified name of the runtime class, taken per instance.
     */
    public final String className = this.getClass().getName();


    /**
     * 获取空页面
     */
    public View getEmptyView(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.fragment_empty, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lazyLoad();
            }
        });
        return view;
    }

    public View getNoNetworkView(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.fragment_no_network, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lazyLoad();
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
        // 100 by 100 pixel bounds, tinted with the orange font colour, replace the progress bar's
        // default indeterminate animation.
        loadingDrawable.setBounds(0, 0, 100, 100);
        loadingDrawable.setColor(getResources().getColor(R.color.default_font_orange));//设置动画颜色
        progress.setIndeterminateDrawable(loadingDrawable);//设置自定义加载动画
        return view;
    }

    /**
     * Empty by default. Subclasses override it to fetch data, and both retry views call it
     * directly.
     */
    public void lazyLoad() {

    };

    /**
     * 初始化布局控件,如绑定控件,初始化RecycleView适配器
     */
    public void initViews(){

    };

    /**
     * 初始化相关数据
     */
    public void initData(){

    };
}

/*
 * Shows albums as a pager whose adapter reads straight from the view's own dataList. Each position
 * gets one ImageView page, and clicks and loaded cover bitmaps go to a single listener along with
 * that page's position. setDataList replaces the list and rebuilds every page. start posts a
 * runnable on the view's handler that turns one page per interval and keeps reposting itself.
 */
package com.cydarex.qkmovie.ui.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydarex.qkmovie.bean.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播：每页一个专辑封面（GlideImageLoader 加载），start 后每 3 秒翻到下一页，末页之后回到第一页
 */
public class BlurBannerView extends ViewPager {
    private static final long INTERVAL = 3000;
    private final List<AlbumModel> dataList = new ArrayList<>();
    private OnBannerActionListener listener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (dataList.size() > 1) {
                // The modulo wraps the last page back to the first: with 4 albums, page 3 goes to
                // (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % dataList.size());
            }
            // Reposts even when nothing turned, so the cycle resumes once setDataList supplies two
            // or more albums.
            postDelayed(this, INTERVAL);
        }
    };

    public interface OnBannerActionListener {
        void onItemClick(int position, Object item);

        void onBitmapReady(int position, Bitmap bitmap);
    }

    public BlurBannerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                AlbumModel album = dataList.get(position);
                ImageView cover = new ImageView(container.getContext());
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cover.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(position, album);
                    }
                });
                // The listener field is read when the bitmap arrives, so a listener set after the
                // page was built still hears of it.
                new GlideImageLoader().setCallback((bitmap, extra) -> {
                    if (listener != null) {
                        listener.onBitmapReady(position, bitmap);
                    }
                }).displayImage(container.getContext(), album, cover);
                container.addView(cover);
                return cover;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // 数据换了之后每页都重新加载
                return POSITION_NONE;
            }
        });
    }

    public void setOnBannerActionListener(OnBannerActionListener listener) {
        this.listener = listener;
    }

    /**
     * The given list is copied, so later changes to it don't reach the pager, and null empties the
     * banner. getItemPosition answering POSITION_NONE makes the notify drop every existing page.
     */
    public void setDataList(List<AlbumModel> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0, false);
    }

    public void start() {
        // Removing any pending post first stops repeated start calls from stacking runnables that
        // would turn pages more often than once per interval.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }
}

/*
 * Shows past search keywords as wrapping rows of text chips, one chip per entry of a
 * SearchHistoryModel list loaded from LocalCache when the view is built. Chips and list entries
 * are kept in the same order, newest first, so a list index is also a child index. addHistory,
 * onLongClick and clearHistory change both the list and the chips, then write the model back to
 * LocalCache. A tap reports the chip's text to the OnItemClickListener, and a long press deletes
 * that entry.
 */
package com.cydarex.qkmovie.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.SearchHistoryModel;

import app.storage.LocalCache;

import java.util.ArrayList;

/**
 * 搜索历史关键词
 * 使用Google的流式布局
 */
public class SearchHistoryView extends FlexboxLayout implements View.OnClickListener, View.OnLongClickListener {

    // 数据保存
    private static final String HISTORY_KEY = "KEY_SEARCH_HISTORY";

    /**
     * addHistory trims the list back to this many entries. Lowering the limit removes at most one
     * entry per later add.
     */
    private int maxCount = 10; // 最大历史搜索项目数量

    /**
     * Never null after construction, because loadHistory replaces a null model. setHistoryModel
     * swaps the model without changing the chips.
     */
    private SearchHistoryModel historyModel;

    @LayoutRes
    private static final int ITEM_LAYOUT_ID = R.layout.item_search_history_text;

    public SearchHistoryView(Context context) {
        super(context);
        initLayout(); // 初始化
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * 加载历史搜索对象
     *
     * @param model 历史数据模型
     */
    private void loadHistory(SearchHistoryModel model) {
        // A null model becomes an empty one, and a null list becomes an empty list with no chips.
        // Otherwise one chip is inflated per keyword, in list order.
        if (model == null) {
            model = new SearchHistoryModel();
        }
        this.historyModel = model;

        if (historyModel.getHistoryList() == null) {
            historyModel.setHistoryList(new ArrayList<>());
        } else {
            for (String keyword : historyModel.getHistoryList()) {
                TextView view = (TextView) LayoutInflater.from(getContext())
                        .inflate(ITEM_LAYOUT_ID, this, false);
                view.setText(keyword);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                addView(view);
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // Chips flow left to right and wrap onto new lines, lined up at the start.
        setAlignItems(AlignItems.FLEX_START);
        setFlexWrap(FlexWrap.WRAP);
        setFlexDirection(FlexDirection.ROW);
        setJustifyContent(JustifyContent.FLEX_START);

        // 加载缓存到本地的历史关键词
        SearchHistoryModel history = LocalCache.getInstance().getSearchHistory("");
        loadHistory(history);
    }

    /**
     * 添加某个关键词搜索历史
     *
     * @param keyword 关键词字符串
     * @return true 已添加, false 历史数据不可用
     */
    public boolean addHistory(String keyword) {
        // Returns false only when there is no model or no list.
        SearchHistoryModel history = getHistoryModel();
        if (history == null || history.getHistoryList() == null) {
            return false;
        }

        // 如果历史已经包含该关键词则删除这条记录，重新将该词加入到首位
        if (history.getHistoryList().contains(keyword)) {
            int index = history.getHistoryList().indexOf(keyword);
            if (getChildCount() >= index + 1) { // 安全检查
                removeViewAt(index);
                history.getHistoryList().remove(keyword);
            }
        }

        // 加入到首位
        TextView view = (TextView) LayoutInflater.from(getContext())
                .inflate(ITEM_LAYOUT_ID, this, false);
        view.setText(keyword);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // The chip and the entry both go in at index 0, so the views and the list stay aligned.
        addView(view, 0);
        history.getHistoryList().add(0, keyword);

        // 超出删除一条最早的记录
        if (history.getHistoryList().size() > getMaxCount()) {
            history.getHistoryList().remove(getMaxCount());
            removeViewAt(getMaxCount());
        }

        // Every add is saved right away.
        LocalCache.getInstance().saveSearchHistory(history);
        return true;
    }

    /**
     * 清除所有历史记录
     */
    public void clearHistory() {
        // The chips are removed on a later pass of the message loop, while the list is cleared
        // now. An empty model, not the current one, is saved.
        post(this::removeAllViews);
        if (historyModel != null && historyModel.getHistoryList() != null) {
            historyModel.getHistoryList().clear();
        }
        LocalCache.getInstance().saveSearchHistory(new SearchHistoryModel());
    }

    public SearchHistoryModel getHistoryModel() {
        return historyModel;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public SearchHistoryView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // Every chip is a TextView. A short toast shows the text before the listener, if set, is
        // called.
        TextView tv = (TextView) view;
        String text = tv.getText().toString();
        ToastUtils.showShort(text);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, text);
        }
    }

    /**
     * 长按删除该条选中的历史记录
     *
     * @param view View
     * @return boolean
     */
    @Override
    public boolean onLongClick(View view) {
        // Always returns true, so a long press is consumed and no click follows it.
        if (historyModel == null || historyModel.getHistoryList() == null) {
            return true;
        }

        TextView tv = (TextView) view;
        String text = tv.getText().toString();

        // 删除某条记录
        historyModel.getHistoryList().remove(text);
        LocalCache.getInstance().saveSearchHistory(historyModel);

        // 删除View
        removeView(view);
        return true;
    }

    public void setHistoryModel(SearchHistoryModel historyModel) {
        this.historyModel = historyModel;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnItemClickListener(SearchHistoryView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private SearchHistoryView.OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, String content);
    }
}

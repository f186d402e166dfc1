/*
 * Fills SearchActivity's view fields from a layout and links four clickable views to its handler
 * methods. Each clickable view is kept so unbind can detach its listener. The one-argument
 * constructor searches the window's decor view, so the content must be in place before binding.
 * unbind sets every bound field and listener to null, and a second call throws.
 */
package com.cydarex.qkmovie.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydarex.qkmovie.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is caught.
     */
    private SearchActivity target;

    /**
     * These four views are kept only so unbind can remove their click listeners.
     */
    private View viewBtnClear;

    private View viewBtnBack;

    private View viewBtnSearch;

    private View viewBtnAllClear;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        // Searches the whole decor view of the activity's window for the ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method for the error raised if the id is not
        // in the layout. castView then checks that the view has the field's type.
        view = Utils.findRequiredView(source, R.id.search_top_btn_back_box, "field 'searchBtnBack' and method 'onClickBtnBack'");
        target.searchBtnBack = Utils.castView(view, R.id.search_top_btn_back_box, "field 'searchBtnBack'", ViewGroup.class);
        viewBtnBack = view;
        // The debouncing listener drops a click that comes too soon after another, then calls the
        // activity handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBtnBack();
            }
        });
        // Views with no click handler are found and cast in one step.
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_top_edit_text, "field 'searchEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.search_top_btn_search, "field 'searchBtnSearch' and method 'onClickBtnSearch'");
        target.searchBtnSearch = Utils.castView(view, R.id.search_top_btn_search, "field 'searchBtnSearch'", LinearLayout.class);
        viewBtnSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBtnSearch();
            }
        });
        target.searchBtnSearchText = Utils.findRequiredViewAsType(source, R.id.search_top_btn_search_text, "field 'searchBtnSearchText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.search_top_btn_close, "field 'searchBtnClear' and method 'onClickBtnClearSearchText'");
        target.searchBtnClear = Utils.castView(view, R.id.search_top_btn_close, "field 'searchBtnClear'", LinearLayout.class);
        viewBtnClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBtnClearSearchText();
            }
        });
        view = Utils.findRequiredView(source, R.id.search_content_btn_clear, "field 'searchBtnAllClear' and method 'onClickBtnClearHistory'");
        target.searchBtnAllClear = Utils.castView(view, R.id.search_content_btn_clear, "field 'searchBtnAllClear'", ImageView.class);
        viewBtnAllClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBtnClearHistory();
            }
        });
        target.searchHistoryParentView = Utils.findRequiredViewAsType(source, R.id.search_content_view, "field 'searchHistoryParentView'", NestedScrollView.class);
        target.searchHistoryView = Utils.findRequiredViewAsType(source, R.id.search_content_history_view, "field 'searchHistoryView'", SearchHistoryView.class);
        target.searchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_content_result_view, "field 'searchResultRecyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.search_refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        // Calling unbind twice fails here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchBtnBack = null;
        target.searchEditText = null;
        target.searchBtnSearch = null;
        target.searchBtnSearchText = null;
        target.searchBtnClear = null;
        target.searchBtnAllClear = null;
        target.searchHistoryParentView = null;
        target.searchHistoryView = null;
        target.searchResultRecyclerView = null;
        target.refreshLayout = null;

        // Removing the listeners stops the views from holding the anonymous listeners that refer
        // to the old target.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnSearch.setOnClickListener(null);
        viewBtnSearch = null;
        viewBtnClear.setOnClickListener(null);
        viewBtnClear = null;
        viewBtnAllClear.setOnClickListener(null);
        viewBtnAllClear = null;
    }
}

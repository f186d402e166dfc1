/*
 * Reports a clicked list view together with the data item bound to it.
 */
package app.ui.listener;

import android.view.View;

/**
 * 列表项点击：被点击的视图与它绑定的数据
 */
public interface ItemClickListener {
    void onItemClick(View view, Object item);
}

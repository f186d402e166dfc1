/*
 * Fills UserHistoryActivity's toolbar, list and bottom edit-bar fields through ButterKnife and
 * nulls them again on unbind. The one-argument constructor searches the activity window's decor
 * view, so the content view must already be set; the two-argument form searches any given root.
 * unbind clears the target first, so a second call throws.
 */
package com.cydarex.qkmovie.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseRecyclerView;

import butterknife.internal.Utils;

public class UserHistoryActivity_ViewBinding implements Unbinder {

    /**
     * Null once unbind has run; the check in unbind relies on this.
     */
    private UserHistoryActivity target;

    @UiThread
    public UserHistoryActivity_ViewBinding(UserHistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserHistoryActivity_ViewBinding(UserHistoryActivity target, View view) {
        this.target = target;
        // The list is bound as BaseRecyclerView, so the view behind this id must be that class for
        // its network-view methods to be reachable.
        target.userHistoryRecycler = Utils.findRequiredViewAsType(view, R.id.user_history_recycler_view, "field 'userHistoryRecycler'", BaseRecyclerView.class);
        target.userBtnBack = Utils.findRequiredViewAsType(view, R.id.top_btn_back, "field 'userBtnBack'", ImageView.class);
        target.userBtnEdit = Utils.findRequiredViewAsType(view, R.id.top_btn_edit, "field 'userBtnEdit'", TextView.class);
        target.userTitleView = Utils.findRequiredViewAsType(view, R.id.top_title_view, "field 'userTitleView'", TextView.class);
        target.bottomEditView = Utils.findRequiredViewAsType(view, R.id.bottom_edit_view, "field 'bottomEditView'", LinearLayout.class);
        target.bottomBtnSelectAll = Utils.findRequiredViewAsType(view, R.id.bottom_btn_select_all, "field 'bottomBtnSelectAll'", TextView.class);
        target.bottomBtnDelete = Utils.findRequiredViewAsType(view, R.id.bottom_btn_delete, "field 'bottomBtnDelete'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.userHistoryRecycler = null;
        target.userBtnBack = null;
        target.userBtnEdit = null;
        target.userTitleView = null;
        target.bottomEditView = null;
        target.bottomBtnSelectAll = null;
        target.bottomBtnDelete = null;
    }

}

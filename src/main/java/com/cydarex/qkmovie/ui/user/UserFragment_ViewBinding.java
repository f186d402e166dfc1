/*
 * Fills UserFragment's list and button fields from a root view and clears them again, using
 * ButterKnife's Unbinder contract. The constructor looks up each id inside the given view and
 * casts it to the field's type; Utils.findRequiredViewAsType throws if the id is absent. unbind
 * nulls the same fields and the held target, so it can succeed only once per binding.
 */
package com.cydarex.qkmovie.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

public class UserFragment_ViewBinding implements Unbinder {

    /**
     * The fragment whose fields are filled; null after unbind, which is how a repeated unbind is
     * detected.
     */
    private UserFragment target;

    @UiThread
    public UserFragment_ViewBinding(UserFragment target, View view) {
        this.target = target;
        // The quoted field name only feeds the error message raised when the id is not found under
        // view.
        target.userFavoriteRecyclerView = Utils.findRequiredViewAsType(view, R.id.user_favorite_recycler_view, "field 'userFavoriteRecyclerView'", RecyclerView.class);
        target.userHistoryRecyclerView = Utils.findRequiredViewAsType(view, R.id.user_history_recycler_view, "field 'userHistoryRecyclerView'", RecyclerView.class);
        target.userBtnSetting = Utils.findRequiredViewAsType(view, R.id.user_btn_setting, "field 'userBtnSetting'", LinearLayout.class);
        target.userBtnAbout = Utils.findRequiredViewAsType(view, R.id.user_about, "field 'userBtnAbout'", LinearLayout.class);
        target.userBtnUpdate = Utils.findRequiredViewAsType(view, R.id.user_update, "field 'userBtnUpdate'", LinearLayout.class);
        target.userHistoryBtnMore = Utils.findRequiredViewAsType(view, R.id.user_history_btn_more, "field 'userHistoryBtnMore'", LinearLayout.class);
        target.userFavoriteBtnMore = Utils.findRequiredViewAsType(view, R.id.user_favorite_btn_more, "field 'userFavoriteBtnMore'", LinearLayout.class);
        // This field is typed as a plain ViewGroup while the other buttons are LinearLayouts, so
        // the cast only requires the found view to be some ViewGroup.
        target.userBtnSettingBottom = Utils.findRequiredViewAsType(view, R.id.user_setting, "field 'userBtnSettingBottom'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so a second call fails at the check above
        // instead of nulling the fields again.
        this.target = null;
        target.userFavoriteRecyclerView = null;
        target.userHistoryRecyclerView = null;
        target.userBtnSetting = null;
        target.userBtnAbout = null;
        target.userBtnUpdate = null;
        target.userHistoryBtnMore = null;
        target.userFavoriteBtnMore = null;
        target.userBtnSettingBottom = null;
    }

}

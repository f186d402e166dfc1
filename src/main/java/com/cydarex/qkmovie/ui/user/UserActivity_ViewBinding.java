/*
 * Connects UserActivity's view fields to views found under a root view and routes clicks on
 * copy_qq to onBindClick. The constructor must run after the layout is set, since every lookup is
 * required and fails when an id is missing or has the wrong type. unbind reverses the binding
 * once: it nulls the fields and detaches the click listener.
 */
package com.cydarex.qkmovie.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydarex.qkmovie.R;

public class UserActivity_ViewBinding implements Unbinder {
  private UserActivity target;

  private View copyQqView;

  @UiThread
  public UserActivity_ViewBinding(UserActivity target) {
    // With no explicit root, the window's decor view is used, so the whole content hierarchy is
    // searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserActivity_ViewBinding(final UserActivity target, View source) {
    this.target = target;

    target.userFavoriteRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_favorite_recycler_view, "field 'userFavoriteRecyclerView'", RecyclerView.class);
    target.userHistoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_history_recycler_view, "field 'userHistoryRecyclerView'", RecyclerView.class);
    target.userBtnSetting = Utils.findRequiredViewAsType(source, R.id.user_btn_setting, "field 'userBtnSetting'", LinearLayout.class);
    target.userBtnAbout = Utils.findRequiredViewAsType(source, R.id.user_about, "field 'userBtnAbout'", LinearLayout.class);
    target.userBtnUpdate = Utils.findRequiredViewAsType(source, R.id.user_update, "field 'userBtnUpdate'", LinearLayout.class);
    target.userHistoryBtnMore = Utils.findRequiredViewAsType(source, R.id.user_history_btn_more, "field 'userHistoryBtnMore'", LinearLayout.class);
    target.userFavoriteBtnMore = Utils.findRequiredViewAsType(source, R.id.user_favorite_btn_more, "field 'userFavoriteBtnMore'", LinearLayout.class);
    target.userBtnSettingBottom = Utils.findRequiredViewAsType(source, R.id.user_setting, "field 'userBtnSettingBottom'", ViewGroup.class);
    target.userBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'userBtnBack'", ImageView.class);
    target.userTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'userTitleView'", TextView.class);
    // The copy_qq view is looked up once, cast to TextView for the field, and kept in copyQqView
    // so unbind can remove its listener.
    View view = Utils.findRequiredView(source, R.id.copy_qq, "field 'copyQq' and method 'onBindClick'");
    target.copyQq = Utils.castView(view, R.id.copy_qq, "field 'copyQq'", TextView.class);
    copyQqView = view;
    // DebouncingOnClickListener ignores rapid repeat taps before calling onBindClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userFavoriteRecyclerView = null;
    target.userHistoryRecyclerView = null;
    target.userBtnSetting = null;
    target.userBtnAbout = null;
    target.userBtnUpdate = null;
    target.userHistoryBtnMore = null;
    target.userFavoriteBtnMore = null;
    target.userBtnSettingBottom = null;
    target.userBtnBack = null;
    target.userTitleView = null;
    target.copyQq = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    copyQqView.setOnClickListener(null);
    copyQqView = null;
  }
}

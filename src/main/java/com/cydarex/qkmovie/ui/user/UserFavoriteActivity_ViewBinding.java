/*
 * Looks up each view the favorites screen needs and stores it in the activity's public fields,
 * then clears those fields again on unbind. The one-argument constructor searches the window's
 * decor view, and the two-argument one searches any given root. Each lookup fails at once, naming
 * the field in its message, if the id is missing or the view has another type.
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

public class UserFavoriteActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can clear the same activity's fields.
   */
  private UserFavoriteActivity target;

  @UiThread
  public UserFavoriteActivity_ViewBinding(UserFavoriteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFavoriteActivity_ViewBinding(UserFavoriteActivity target, View source) {
    this.target = target;

    target.userFavoriteRecycler = Utils.findRequiredViewAsType(source, R.id.user_favorite_recycler_view, "field 'userFavoriteRecycler'", BaseRecyclerView.class);
    target.userBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'userBtnBack'", ImageView.class);
    target.userBtnEdit = Utils.findRequiredViewAsType(source, R.id.top_btn_edit, "field 'userBtnEdit'", TextView.class);
    target.userTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'userTitleView'", TextView.class);
    target.bottomEditView = Utils.findRequiredViewAsType(source, R.id.bottom_edit_view, "field 'bottomEditView'", LinearLayout.class);
    target.bottomBtnSelectAll = Utils.findRequiredViewAsType(source, R.id.bottom_btn_select_all, "field 'bottomBtnSelectAll'", TextView.class);
    target.bottomBtnDelete = Utils.findRequiredViewAsType(source, R.id.bottom_btn_delete, "field 'bottomBtnDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFavoriteActivity target = this.target;
    // Nulling target right after this check makes a second unbind throw instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userFavoriteRecycler = null;
    target.userBtnBack = null;
    target.userBtnEdit = null;
    target.userTitleView = null;
    target.bottomEditView = null;
    target.bottomBtnSelectAll = null;
    target.bottomBtnDelete = null;
  }
}

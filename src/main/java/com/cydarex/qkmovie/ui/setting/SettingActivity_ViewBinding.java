/*
 * Connects the seven view fields of SettingActivity to views in its layout by resource id, and
 * clears them in unbind. One instance binds one target, and unbind can succeed once only.
 */
package com.cydarex.qkmovie.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target) {
        // Uses the window's decor view as the root, so views are searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing from the layout or the view
        // cannot be cast to the class given. Renaming an id or changing a view type in the layout
        // means changing it here and on the field.
        target.settingBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'settingBtnBack'", ImageView.class);
        target.settingTitle = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'settingTitle'", TextView.class);
        target.settingBtnCacheClear = Utils.findRequiredViewAsType(source, R.id.setting_btn_cache_clear, "field 'settingBtnCacheClear'", LinearLayout.class);
        target.settingTextCacheView = Utils.findRequiredViewAsType(source, R.id.setting_cache_clear_text, "field 'settingTextCacheView'", TextView.class);
        target.settingBtnRole = Utils.findRequiredViewAsType(source, R.id.setting_btn_role, "field 'settingBtnRole'", LinearLayout.class);
        target.settingBtnAbout = Utils.findRequiredViewAsType(source, R.id.setting_btn_about, "field 'settingBtnAbout'", LinearLayout.class);
        // The view with this id must be an android.widget.Switch or a subclass of it. SwitchCompat
        // does not extend Switch, so using it in the layout would make this lookup throw.
        target.switchContentStyle = Utils.findRequiredViewAsType(source, R.id.setting_switch_style, "field 'switchContentStyle'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        // Calling unbind twice throws. Clearing target first is what lets this check detect the
        // repeat.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All seven fields are nulled, so the activity keeps no view references after unbinding.
        target.settingBtnBack = null;
        target.settingTitle = null;
        target.settingBtnCacheClear = null;
        target.settingTextCacheView = null;
        target.settingBtnRole = null;
        target.settingBtnAbout = null;
        target.switchContentStyle = null;
    }
}

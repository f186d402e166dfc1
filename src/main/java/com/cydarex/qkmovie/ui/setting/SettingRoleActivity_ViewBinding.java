/*
 * Connects the ten view fields of SettingRoleActivity to views in its layout by resource id: four
 * status labels, four clickable rows, the back button and the title. unbind nulls them all again.
 * One instance binds one target, and unbind can succeed once only.
 */
package com.cydarex.qkmovie.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

public class SettingRoleActivity_ViewBinding implements Unbinder {
    private SettingRoleActivity target;

    @UiThread
    public SettingRoleActivity_ViewBinding(SettingRoleActivity target) {
        // Searches from the window's decor view, which covers the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingRoleActivity_ViewBinding(SettingRoleActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is missing or the view cannot be cast
        // to the class given. The layout must therefore keep every one of these ids with a
        // compatible view type.
        target.settingLocalText = Utils.findRequiredViewAsType(source, R.id.setting_role_local_text, "field 'settingLocalText'", TextView.class);
        target.settingImageText = Utils.findRequiredViewAsType(source, R.id.setting_role_image_text, "field 'settingImageText'", TextView.class);
        target.settingPhoneText = Utils.findRequiredViewAsType(source, R.id.setting_role_phone_text, "field 'settingPhoneText'", TextView.class);
        target.settingCacheText = Utils.findRequiredViewAsType(source, R.id.setting_role_cache_text, "field 'settingCacheText'", TextView.class);

        // The rows are cast to LinearLayout, so the layout must use LinearLayout or a subclass of
        // it for each row.
        target.settingBtnLocal = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_local, "field 'settingBtnLocal'", LinearLayout.class);
        target.settingBtnImage = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_image, "field 'settingBtnImage'", LinearLayout.class);
        target.settingBtnPhone = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_phone, "field 'settingBtnPhone'", LinearLayout.class);
        target.settingBtnCache = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_cache, "field 'settingBtnCache'", LinearLayout.class);
        // top_btn_back and top_title_view are also looked up by the bindings of the other setting
        // screens. A shared header layout must keep both ids with these types for all three
        // screens.
        target.settingBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'settingBtnBack'", ImageView.class);
        target.settingTitle = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'settingTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingRoleActivity target = this.target;
        // A repeated unbind throws. target is cleared before the fields so that the check catches
        // a second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All ten fields are nulled, so the activity holds no references to its views after
        // unbinding.
        target.settingLocalText = null;
        target.settingImageText = null;
        target.settingPhoneText = null;
        target.settingCacheText = null;

        target.settingBtnLocal = null;
        target.settingBtnImage = null;
        target.settingBtnPhone = null;
        target.settingBtnCache = null;
        target.settingBtnBack = null;
        target.settingTitle = null;
    }
}

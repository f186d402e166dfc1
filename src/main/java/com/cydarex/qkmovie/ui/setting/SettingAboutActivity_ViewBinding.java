/*
 * Connects the five view fields of SettingAboutActivity to views in its layout by resource id, and
 * later drops them again. One instance binds one target, and unbind can succeed once only.
 */
package com.cydarex.qkmovie.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

public class SettingAboutActivity_ViewBinding implements Unbinder {
    private SettingAboutActivity target;

    @UiThread
    public SettingAboutActivity_ViewBinding(SettingAboutActivity target) {
        // Uses the window's decor view as the search root, so the lookups cover the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingAboutActivity_ViewBinding(SettingAboutActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the id is absent from the layout
        // or the view cannot be cast to the given class. Layout ids and field types must therefore
        // change together.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'btnBack'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'titleView'", TextView.class);
        target.versionText = Utils.findRequiredViewAsType(source, R.id.setting_version_text, "field 'versionText'", TextView.class);

        // These two rows are typed as ViewGroup, so the layout may use any container for them.
        target.btnLow = Utils.findRequiredViewAsType(source, R.id.setting_btn_low, "field 'btnLow'", ViewGroup.class);
        target.btnPermission = Utils.findRequiredViewAsType(source, R.id.setting_btn_permission, "field 'btnPermission'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingAboutActivity target = this.target;
        // A second unbind throws instead of doing nothing. Clearing target before nulling the
        // fields is what makes that check work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views once unbinding is done.
        target.btnBack = null;
        target.titleView = null;
        target.versionText = null;

        target.btnLow = null;
        target.btnPermission = null;
    }
}

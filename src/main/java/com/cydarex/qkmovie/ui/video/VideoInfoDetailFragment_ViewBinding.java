/*
 * Fills the eight view fields of VideoInfoDetailFragment from a given root view and clears them on
 * unbind. Each lookup is required, so a missing id or a view of another type stops binding with an
 * error that names the field.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

public class VideoInfoDetailFragment_ViewBinding implements Unbinder {
    private VideoInfoDetailFragment target;

    /**
     * The fragment's views are looked up under the given source view rather than a window.
     */
    @UiThread
    public VideoInfoDetailFragment_ViewBinding(VideoInfoDetailFragment target, View source) {
        this.target = target;

        target.introTitle =Utils.findRequiredViewAsType(source, R.id.intro_title,"field 'introTitle'" , TextView.class);
        target.introBtnClose =Utils.findRequiredViewAsType(source, R.id.intro_btn_close,"field 'introBtnClose'", LinearLayout.class);
        target.introYear =Utils.findRequiredViewAsType(source, R.id.intro_year,"field 'introYear'", TextView.class);
        target.introActor =Utils.findRequiredViewAsType(source, R.id.intro_actor,"field 'introActor'", TextView.class);
        // intro_media_type is bound to introType, which initViews fills with the area name.
        target.introType =Utils.findRequiredViewAsType(source, R.id.intro_media_type,"field 'introType'", TextView.class);
        target.introScore =Utils.findRequiredViewAsType(source, R.id.intro_score,"field 'introScore'", TextView.class);
        target.introDirector =Utils.findRequiredViewAsType(source, R.id.intro_director,"field 'introDirector'", TextView.class);
        target.introDesc =Utils.findRequiredViewAsType(source, R.id.intro_desc,"field 'introDesc'", TextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        VideoInfoDetailFragment target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so the check above catches any later call.
        this.target = null;

        target.introTitle = null;
        target.introBtnClose = null;
        target.introYear = null;
        target.introActor = null;
        target.introType = null;
        target.introScore = null;
        target.introDirector = null;
        target.introDesc = null;
    }
}

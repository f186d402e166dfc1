/*
 * Opens the source picker popup when the source button of the album detail row is tapped, and
 * keeps the views that the picker's callback later updates. SourceDialogListener reads these
 * public fields back, so one instance ties one bound row to its popup.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydarex.qkmovie.ui.video.dialog.VideoDetailSourceDialog;

import com.lxj.xpopup.XPopup;

import java.util.List;

public class SourceClickListener implements View.OnClickListener {
    public final VideoInfoFragment.AlbumDetailAdapter albumAdapter;
    public final ImageView arrowView;
    public final List sourceList;
    public final TextView titleView;
    public final ImageView iconView;
    public final ViewGroup anchorView;

    public SourceClickListener(VideoInfoFragment.AlbumDetailAdapter adapter, ImageView arrowView, List list, TextView textView, ImageView iconView, ViewGroup viewGroup) {
        this.albumAdapter = adapter;
        this.arrowView = arrowView;
        this.sourceList = list;
        this.titleView = textView;
        this.iconView = iconView;
        this.anchorView = viewGroup;

    }

    @Override
    public void onClick(View view) {
        // Marks the adapter expanded and selects the arrow before the popup opens;
        // SourceDialogListener.onDismiss sets both back to false.
        VideoInfoFragment.AlbumDetailAdapter.setExpanded(this.albumAdapter, true);
        this.arrowView.setSelected(true);
        VideoDetailSourceDialog videoDetailSourceDialog = new VideoDetailSourceDialog(VideoInfoFragment.AlbumDetailAdapter.getFragment(this.albumAdapter).getContext(), sourceList, VideoInfoFragment.AlbumDetailAdapter.getFragment(this.albumAdapter));
        videoDetailSourceDialog.setCallback(new SourceDialogListener(this));
        // The popup is anchored to the source button, drawn without a dimmed background and does
        // not take focus; a new dialog is built on every tap.
        new XPopup.Builder(VideoInfoFragment.AlbumDetailAdapter.getFragment(this.albumAdapter).getContext()).atView(this.anchorView).hasShadowBg(Boolean.FALSE).isRequestFocus(false).asCustom(videoDetailSourceDialog).show();
    }
}

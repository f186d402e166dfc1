/*
 * Receives the source picker's choice and applies it to the page: the fragment's selected source,
 * the episode strip, the host activity, and the source title and icon in the detail row. It
 * reaches all of these through the SourceClickListener that created it, whose fields hold the
 * row's views and adapter. When the popup closes, it clears the expanded state and arrow selection
 * that SourceClickListener.onClick set.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.EnumPlayerType;
import com.cydarex.qkmovie.bean.EnumVideoChineseType;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.ui.video.dialog.VideoDetailSourceDialog;

public class SourceDialogListener implements VideoDetailSourceDialog.OnSourceSelectListener {
    public final SourceClickListener clickListener;

    public SourceDialogListener(SourceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override // com.cydarex.qkmovie.ui.video.dialog.VideoDetailSourceDialog.OnSourceSelectListener
    public void onSourceSelected(View view, int sourceIndex) {
        VideoInfoFragment.AlbumDetailAdapter albumAdapter = this.clickListener.albumAdapter;

        VideoInfoFragment.AlbumDetailAdapter.getFragment(albumAdapter).selectedSource = sourceIndex;
        VideoInfoFragment.AlbumDetailAdapter.getEpisodeAdapter(VideoInfoFragment.getDetailAdapter(VideoInfoFragment.AlbumDetailAdapter.getFragment(albumAdapter))).setNewData(((PlaySourceModel) clickListener.sourceList.get(VideoInfoFragment.AlbumDetailAdapter.getFragment(albumAdapter).selectedSource)).getEpisodes());
        VideoInfoFragment.getHostActivity(VideoInfoFragment.AlbumDetailAdapter.getFragment(albumAdapter)).selectSource(VideoInfoFragment.AlbumDetailAdapter.getFragment(albumAdapter).selectedSource);

        // The title uses the same EnumVideoChineseType mapping as AlbumDetailAdapter.convert, so a
        // picked source and the initial source render the same way.
        String sourceName = EnumVideoChineseType.getString(((PlaySourceModel) this.clickListener.sourceList.get(sourceIndex)).getPlayType(), ((PlaySourceModel) this.clickListener.sourceList.get(sourceIndex)).getName());
        this.clickListener.titleView.setText(sourceName);
        // OBRILOR shows its logo and M1905 hides the icon. Any other type leaves the icon as it
        // was, including a logo from an earlier pick.
        switch (EnumPlayerType.getByValue(((PlaySourceModel) this.clickListener.sourceList.get(sourceIndex)).getPlayType())) {
            case OBRILOR: {
                this.clickListener.iconView.setVisibility(View.VISIBLE);
                this.clickListener.iconView.setImageResource(R.drawable.icon_play_fx_logo);

            }
            break;
            case M1905: {
                this.clickListener.iconView.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        VideoInfoFragment.AlbumDetailAdapter.setExpanded(this.clickListener.albumAdapter, false);
        this.clickListener.arrowView.setSelected(false);
    }

}

/*
 * Bottom popup that shows an album's name, area name, watch progress and cover, with a play
 * button. The album comes in through the constructor and is read in onCreate, which the popup
 * library runs after inflating the layout from getImplLayoutId. The play button opens
 * VideoActivity for that album and then closes the popup.
 */
package com.cydarex.qkmovie.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import app.ui.format.AlbumTextFormatter;
import app.util.MediaHelper;

public class HomeLastRecordDialog extends BottomPopupView {

    /**
     * Must be non-null by onCreate, since its getters are called there; HomeFragment only passes a
     * non-null record.
     */
    public AlbumModel album;

    public HomeLastRecordDialog(@NonNull Context context, AlbumModel album) {
        super(context);
        this.album = album;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_user_last_record;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TextView dialogTitle = findViewById(R.id.dialog_title);
        TextView dialogSubtitle = findViewById(R.id.dialog_subtitle);
        TextView dialogCurIndex = findViewById(R.id.dialog_curIndex);
        TextView dialogUpdate = findViewById(R.id.dialog_update);
        ImageView dialogCover = findViewById(R.id.dialog_cover);

        dialogTitle.setText(album.getName());
        dialogSubtitle.setText(album.getAreaName());

        // Fills the episode-index and update text views from the album.
        AlbumTextFormatter.bindWatchProgress(dialogCurIndex, dialogUpdate, album);

        // The cover is loaded from the album's getPicH image, with the activity as context.
        MediaHelper.getInstance().loadCover(album.getPicH(), dialogCover, getActivity());

        findViewById(R.id.dialog_btn_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.start(getActivity(), album);
                // Dismissed after the start call, so the popup closes behind the opening video
                // screen.
                dismiss();
            }
        });

    }

}

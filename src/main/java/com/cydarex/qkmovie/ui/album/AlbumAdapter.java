/*
 * Shows an album's episodes in a RecyclerView: items whose type is 1 are bound as a header showing
 * a video count, and every other type is bound as an episode card with a cover, a name and a
 * formatted duration. The list, the header count and the selected index are all set from outside.
 * The selected card is enlarged, masked and tinted orange. A tap on a card reports its adapter
 * position to the registered listener.
 */
package com.cydarex.qkmovie.ui.album;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AuthorItemType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;

import app.util.MediaHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    /**
     * Gap in pixels placed on one side of each card; which side depends on whether the position is
     * odd or even in onBindViewHolder.
     */
    private final int horizontalPadding = ConvertUtils.dp2px(4f);
    /**
     * Space in pixels below every card, whichever side gets the horizontal gap.
     */
    private final int bottomPadding = ConvertUtils.dp2px(10f);
    public List<AuthorItemType> items = new ArrayList<>();
    /**
     * Number shown in the header; it is only read when the header is bound, so a new value appears
     * after the next rebind of that row.
     */
    private int count = 0;
    /**
     * Index into items of the highlighted card; it is 0 until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    private OnAlbumItemClickListener clickListener;

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<AuthorItemType> items) {
        // The caller's list is kept by reference, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding every row is what clears the highlight from the card that was selected before.
        notifyDataSetChanged();
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself; 1 selects the count header in both
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).getItemType();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            CountHolder countHolder = (CountHolder) holder;
            countHolder.titleText.setText(R.string.video);
            countHolder.countText.setText(String.valueOf(count));
        } else {
            PlayEpisodesModel episode = (PlayEpisodesModel) items.get(position).getT();
            WideItemHolder itemHolder = (WideItemHolder) holder;

            // Odd positions get the gap on the right and even positions on the left; for example,
            // position 3 gets padding (0, 0, horizontalPadding, bottomPadding) and position 4 gets
            // (horizontalPadding, 0, 0, bottomPadding).
            if (position % 2 == 1) {
                itemHolder.itemView.setPadding(0, 0, horizontalPadding, bottomPadding);
            } else {
                itemHolder.itemView.setPadding(horizontalPadding, 0, 0, bottomPadding);
            }

            if (position == selectedPosition) {
                // The selected card is raised and scaled about its centre from 100% to 115% over
                // 1000 ms.
                itemHolder.itemView.setElevation(1f);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.15f,
                        1.0f, 1.15f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                itemHolder.itemView.setAnimation(scaleAnimation);
                itemHolder.masking.setVisibility(View.VISIBLE);
                itemHolder.title.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
            } else {
                itemHolder.title.setTextColor(ColorUtils.getColor(R.color.default_font_black));
                itemHolder.masking.setVisibility(View.GONE);
            }

            MediaHelper.getInstance().loadCover(episode.getPicW(), itemHolder.cover, itemHolder.cover.getContext());
            itemHolder.title.setText(episode.getName());
            // The parsed duration is multiplied by 1000 before formatting, so "90" becomes 90000;
            // a value that is not an integer string makes parseInt throw.
            itemHolder.updateText.setText(MediaHelper.formatDuration(Integer.parseInt(episode.getDuration()) * 1000));

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position this row was bound with; setOnAlbumItemClickListener
                    // must have been called before any card is tapped.
                    clickListener.onItemClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows use item_album and all other types use the wide episode layout; each holder
        // class must match the cast for its type in onBindViewHolder.
        if (viewType == 1) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, null);
            return new CountHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_instant_item_wide, null);
            return new WideItemHolder(inflate);
        }
    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnAlbumItemClickListener {
        void onItemClick(int position);
    }

    public static class WideItemHolder extends RecyclerView.ViewHolder {
        public CardView coverCard;
        public ImageView cover;
        public TextView updateText, title;
        public View masking;

        public WideItemHolder(@NonNull View itemView) {
            super(itemView);
            coverCard = itemView.findViewById(R.id.rank_card_cover);
            cover = itemView.findViewById(R.id.item_album_cover);
            updateText = itemView.findViewById(R.id.item_album_update);
            title = itemView.findViewById(R.id.item_album_title);
            // The masking view is made visible only on the selected card.
            this.masking=itemView.findViewById(R.id.ll_masking);
        }
    }

    public static class CountHolder extends RecyclerView.ViewHolder {
        public TextView titleText, countText;

        public CountHolder(@NonNull View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.tv_title);
            this.countText = itemView.findViewById(R.id.tv_num);
        }
    }
}

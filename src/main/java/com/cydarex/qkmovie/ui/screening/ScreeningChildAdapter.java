/*
 * Shows one filter row's option strings as a strip of text items with a single highlighted choice.
 * selectedPosition marks the highlighted item. A tap moves the highlight, passes the tapped index
 * to the listener and redraws the whole strip. The first and last items get 16 dp outer margins so
 * the strip is inset at both ends.
 */
package com.cydarex.qkmovie.ui.screening;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkmovie.R;

import java.util.List;

public class ScreeningChildAdapter extends RecyclerView.Adapter {

    public List<String> items;

    public OnItemClickListener listener;

    public ScreeningChildAdapter(List<String> items) {
        this.items = items;
    }

    /**
     * Index of the highlighted option, 0 by default. Setting it does not redraw, so callers notify
     * the adapter afterwards.
     */
    public int selectedPosition = 0;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.textView.setText(items.get(position));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemHolder.textView.getLayoutParams();
        // Margins are reset on every bind because item views are recycled. A one-item list gets
        // only the start margin, since the first branch wins.
        if (position == 0) {
            layoutParams.setMarginStart(ConvertUtils.dp2px(16.0F));
            layoutParams.setMarginEnd(0);
        } else if (position == items.size() - 1) {
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(ConvertUtils.dp2px(16.0F));
        } else {
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
        }
        itemHolder.textView.setLayoutParams(layoutParams);

        // The selected option gets orange text on a stroked background. The others get black text
        // on a transparent background.
        if (position == selectedPosition) {
            itemHolder.textView.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
            itemHolder.textView.setBackgroundResource(R.drawable.xml_textview_bg_white_stroke);
        } else {
            itemHolder.textView.setTextColor(ColorUtils.getColor(R.color.default_font_black));
            itemHolder.textView.setBackgroundColor(Color.TRANSPARENT);
        }
        itemHolder.textView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. A listener must be set before the first
                // tap, or this line throws.
                selectedPosition = position;
                listener.onItemClick(position);
                // Full redraw so the previously selected item loses its highlight.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // text_item must contain a TextView with id text, which ItemViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}

/*
 * Binds album models to the same rank row layout as a plain list: title, slash-joined year, type
 * and area, score, director, actor and tall cover, with the rank badge hidden on every bind. The
 * whole item view takes taps and carries its AlbumModel as tag. This lets onClick hand both the
 * view and that album to an optional ItemClickListener. SimpleRankViewHolder looks up the child
 * views once, at inflation.
 */
package app.rank.simple;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.EnumVideoType;

import app.ui.format.AlbumTextFormatter;
import app.ui.listener.ItemClickListener;
import app.util.MediaHelper;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Serves as the click listener for every row; which ItemClickListener receives a tap is read from
 * the field at tap time.
 */
public class SimpleRankAdapter extends ItemViewBinder<AlbumModel, SimpleRankAdapter.SimpleRankViewHolder> implements View.OnClickListener {
    private ItemClickListener itemClickListener;

    @NonNull
    @Override
    public SimpleRankViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new SimpleRankViewHolder(layoutInflater.inflate(R.layout.box_rank_normal, viewGroup, false));
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull SimpleRankViewHolder holder, @NonNull AlbumModel item) {
        // The tag is the album bound to this row and onClick passes it on as the item, so
        // rebinding a recycled row also changes which album a tap reports.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
        //名称
        holder.title.setText(item.getName());
        //标签
        String[] strings = new String[]{item.getScreenYear(), EnumVideoType.getString(item.getVideoType(), ""), item.getAreaName()};
        // Year, type name and area go through AlbumTextFormatter with '/' as separator, the same
        // way RankAdapter builds its info line.
        holder.info.setText(AlbumTextFormatter.joinNonBlank(strings, "/"));
        String score = AlbumTextFormatter.formatScore(item.getScore(), "0.0");
        holder.score.setText(score);
        // This list shows no rank badges, so the icon is hidden on every bind, whatever a recycled
        // row showed before.
        holder.hotIcon.setVisibility(View.GONE);
        // StringUtils.isSpace is true for null or whitespace-only text, so such names empty the
        // view.
        holder.director.setText(StringUtils.isSpace(item.getDirectorName()) ? "" : "导演：" + item.getDirectorName());
        holder.actor.setText(StringUtils.isSpace(item.getActorName()) ? "" : "主演：" + item.getActorName());
        //影片图片
        MediaHelper.getInstance().loadCover(item.getPicH(), holder.cover, holder.itemView.getContext());
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Unlike RankAdapter's setter this returns nothing; a null listener stops taps from being
     * reported.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // v.getTag() is the AlbumModel set during binding, so tapping the third row reports the
        // third album along with its view.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, v.getTag());
        }
    }

    /**
     * Uses the same view ids as RankAdapter's holder but has no update text view.
     */
    public static class SimpleRankViewHolder extends RecyclerView.ViewHolder {
        //影片封面
        public final ImageView cover;
        //热
        public final ImageView hotIcon;
        //名称
        public final TextView title;
        //评分
        public final TextView score;
        //影片信息
        public final TextView info;
        //导演
        public final TextView director;
        //演员
        public final TextView actor;

        public final TextView desc;
        @NonNull
        private final View box;

        public SimpleRankViewHolder(@NonNull View item) {
            super(item);
            cover = item.findViewById(R.id.rank_item_cover);
            hotIcon = item.findViewById(R.id.rank_item_icon_hot);
            title = item.findViewById(R.id.rank_item_title);
            score = item.findViewById(R.id.rank_item_score);
            info = item.findViewById(R.id.rank_item_info);
            director = item.findViewById(R.id.rank_item_director);
            actor = item.findViewById(R.id.rank_item_actor);
            desc = item.findViewById(R.id.rank_item_desc);
            box = item.findViewById(R.id.rank_item_box);
        }
    }
}

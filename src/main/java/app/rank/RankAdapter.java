/*
 * Binds album models to rank rows in a multitype list. Each row gets a title, a slash-joined line
 * of year, type and area, director, actor, score, an episode label and the tall cover. The row's
 * position picks a numbered badge for the first ten rows and hides the badge for the rest. Each
 * bound row's box view carries its AlbumModel as tag and routes taps to the adapter, which
 * forwards the tapped view to an optional View.OnClickListener. RankViewHolder looks up every
 * child view once, when the row is inflated from box_rank_normal.
 */
package app.rank;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.EnumVideoType;

import app.ui.format.AlbumTextFormatter;
import app.util.MediaHelper;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Acts as the click listener for every row's box, so one object serves all rows and onClick uses
 * whichever itemClickListener is stored at tap time.
 */
public class RankAdapter extends ItemViewBinder<AlbumModel, RankAdapter.RankViewHolder> implements View.OnClickListener {
    /**
     * Null until setItemClickListener is called; while null, taps on rows are ignored by onClick.
     */
    private OnClickListener itemClickListener;

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new RankViewHolder(layoutInflater.inflate(R.layout.box_rank_normal, viewGroup, false));
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, @NonNull AlbumModel item) {
        // Position of this row in the list as reported by the binder; it is used only to choose
        // the rank badge below.
        int position = getPosition(holder);
        View box = holder.box;
        // Taps are taken by the inner box view, not the whole item view, and the tag set next lets
        // whoever receives that view read the album it shows.
        box.setOnClickListener(this);
        box.setTag(item);
        //名称
        holder.title.setText(item.getName());
        //标签
        String[] strings = new String[]{item.getScreenYear(), EnumVideoType.getString(item.getVideoType(), ""), item.getAreaName()};
        // Year, type name and area are joined with '/' by AlbumTextFormatter; the empty string is
        // the second argument given to EnumVideoType.getString.
        holder.info.setText(AlbumTextFormatter.joinNonBlank(strings, "/"));

        // Director and actor text is emptied when the name is empty, so a reused row shows no
        // other album's.
        holder.director.setText(item.getDirectorName().isEmpty() ? "" : "导演：" + item.getDirectorName());
        holder.actor.setText(item.getActorName().isEmpty() ? "" : "主演：" + item.getActorName());
        String score = AlbumTextFormatter.formatScore(item.getScore(), "0.0");
        holder.score.setText(score);
        // Positions 0 to 9 map to badges one higher, e.g. position 3 shows icon_rank_top_4; each
        // case also makes the badge visible because a recycled row may have had it hidden.
        switch (position) {
            case 0:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_1);
                break;
            case 1:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_2);
                break;
            case 2:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_3);
                break;
            case 3:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_4);
                break;
            case 4:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_5);
                break;
            case 5:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_6);
                break;
            case 6:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_7);
                break;
            case 7:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_8);
                break;
            case 8:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_9);
                break;
            case 9:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_10);
                break;
            // Rows from position 10 on hide the badge, which also clears one left over from a
            // recycled top-ten row.
            default:
                holder.hotIcon.setVisibility(View.GONE);
                break;
        }
        // The update view's text is filled by the shared formatter from the whole album, not from
        // a single field.
        AlbumTextFormatter.bindEpisodeLabel(holder.update, item);

        // An album without a tall cover loads none.
        if (item.getPicH() != null) {
            MediaHelper.getInstance().loadCover(item.getPicH(), holder.cover, holder.itemView.getContext());
        }
    }

    /**
     * The field's OnClickListener is the View one, imported by that name, so the types match.
     */
    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Returns this so the setter can be chained right after construction; passing null turns click
     * forwarding off.
     */
    public RankAdapter setItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped box view itself; the album stays reachable through its tag rather
        // than being passed separately.
        if (itemClickListener != null) {
            itemClickListener.onClick(v);
        }
    }

    /**
     * Holds the row's child views, found once by id in the constructor so that binding does no
     * lookups.
     */
    public static class RankViewHolder extends RecyclerView.ViewHolder {

        public final ImageView cover;

        public final ImageView hotIcon;

        public final TextView title;

        public final TextView score;

        public final TextView info;

        public final TextView director;

        public final TextView actor;

        public final TextView desc;

        /**
         * Private, yet the enclosing adapter reads it directly, since Java lets an outer class
         * reach a nested class's private members; it is the view that receives taps.
         */
        @NonNull
        private final View box;
        //更新
        public final TextView update;

        /**
         * Expects a view inflated from the rank layout; any id missing from that layout leaves the
         * matching field null.
         */
        public RankViewHolder(@NonNull View item) {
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
            update = item.findViewById(R.id.rank_item_update);
        }
    }
}

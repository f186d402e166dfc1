/*
 * Drives one RecyclerView list that mixes filter rows, album cards and an empty-state cell, chosen
 * by item type. Types 1–4 share the head layout and each carries a list of option strings, shown
 * in a horizontal child list. Type 5 carries a FilterBean.ListBean and is drawn as a cover, a name
 * and an episode label. Type 6 is laid out and never bound. The filter rows are only bound once
 * exactly four child adapters and a four-entry selection array are set. A tap on an option is
 * forwarded to the OnChildSelectedListener with the option's position and the row's type.
 */
package com.cydarex.qkmovie.ui.screening;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.FilterBean;
import com.cydarex.qkmovie.bean.ScreeningItemType;

import app.ui.format.AlbumTextFormatter;
import app.util.MediaHelper;

import java.util.List;

public class ScreeningAdapter extends BaseMultiItemQuickAdapter<ScreeningItemType, BaseViewHolder> {

    public ScreeningAdapter(List<ScreeningItemType> data) {
        super(data);
        mData=data;
        // The type number, from 1 to 4, picks both the filter row's child adapter and its selected
        // value.
        addItemType(1, R.layout.box_screening_head);
        addItemType(2, R.layout.box_screening_head);
        addItemType(3, R.layout.box_screening_head);
        addItemType(4, R.layout.box_screening_head);
        addItemType(5, R.layout.box_screening_body);
        addItemType(6, R.layout.box_screening_no_data);
    }

    /**
     * One child adapter per filter row, indexed by row type minus one. The same adapters are
     * reused across rebinds, so each row keeps its listener.
     */
    private List<ScreeningChildAdapter> childAdapters;

    public void setChildAdapters(List<ScreeningChildAdapter> childAdapters) {
        this.childAdapters = childAdapters;
    }

    /**
     * Current selection for each filter row, in row order. A value that is not among that row's
     * options highlights the first option.
     */
    private String[] selectedValues={"","","",""};

    /**
     * Reads indexes 0 to 3 only. It redraws every row so the highlights follow the new values.
     */
    public void setSelectedValues(String[] strings){
        selectedValues=strings;
        notifyDataSetChanged();
    }



    @Override
    public void convert(@NonNull BaseViewHolder holder, ScreeningItemType item) {
        // Type 6 matches no case and is left unbound.
        switch (holder.getItemViewType()) {
            case 5:
                bindAlbumItem(holder, (FilterBean.ListBean) item.getT());
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Unchecked cast, so the items of rows typed 1–4 must carry a List<String>.
                bindChildList(holder, (List<String>) item.getT());
                break;
        }
    }

    private void bindChildList(@NonNull BaseViewHolder holder, List<String> item) {
        RecyclerView recyclerView = holder.getView(R.id.recyclerView_child);
        ScreeningChildAdapter adapter = (ScreeningChildAdapter) recyclerView.getAdapter();
        // Without exactly four child adapters the row is left untouched.
        if (childAdapters != null && childAdapters.size()==4) {
            // A recycled row already has its adapter, so only its highlight is refreshed.
            if (adapter != null){
                int index=0;
                switch (holder.getItemViewType()){
                    case 1:
                        index= item.indexOf(selectedValues[0]);
                        break;
                    case 2:
                        index= item.indexOf(selectedValues[1]);
                        break;
                    case 3:
                        index= item.indexOf(selectedValues[2]);
                        break;
                    case 4:
                        index= item.indexOf(selectedValues[3]);
                        break;

                }
                // indexOf gives -1 when the value is not in this row's options. For example, if
                // the options are A and B and the selection is C, option 0 is highlighted.
                if (index==-1) index=0;
                adapter.setSelectedPosition(index);
                adapter.notifyDataSetChanged();
            }else {
                // First bind of this row: it lays the options out horizontally and attaches that
                // row's shared child adapter.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                int index=0;
                ScreeningChildAdapter child=null;
                switch (holder.getItemViewType()){
                    case 1:
                        index= item.indexOf(selectedValues[0]);
                        child=childAdapters.get(0);
                        break;
                    case 2:
                        index= item.indexOf(selectedValues[1]);
                        child=childAdapters.get(1);
                        break;
                    case 3:
                        index= item.indexOf(selectedValues[2]);
                        child=childAdapters.get(2);
                        break;
                    case 4:
                        index= item.indexOf(selectedValues[3]);
                        child=childAdapters.get(3);
                        break;
                    // Not reached through convert, which calls this method only for types 1–4. In
                    // that case index stays 0.
                    default:
                        child=new ScreeningChildAdapter(item);
                }
                if (index==-1) index=0;
                child.setSelectedPosition(index);
                child.setListener(new ScreeningChildAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Looks the listener up at tap time, so it must be set before the first
                        // tap, or this call throws.
                        getListener(ScreeningAdapter.this).onChildSelected(position,holder.getItemViewType());
                    }
                });
                recyclerView.setAdapter(child);
            }
        }
    }


    private OnChildSelectedListener listener;

    /**
     * Static accessor that the child click callback uses to reach this adapter's listener.
     */
    public static OnChildSelectedListener getListener(ScreeningAdapter screeningAdapter) {
        return screeningAdapter.listener;
    }
    public void setListener(OnChildSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnChildSelectedListener {
        void onChildSelected(int position,int type);
    }


    /**
     * Loads the cover with 4 dp rounded corners. The episode label is built from an AlbumModel
     * made from the item.
     */
    private void bindAlbumItem(@NonNull BaseViewHolder holder, FilterBean.ListBean item) {
        //封面
        ImageView cover = holder.getView(R.id.image);
        MediaHelper.getInstance().loadRoundedCover(
                item.getPicH(),
                cover,
                cover.getContext(), ConvertUtils.dp2px(4.0F)
        );
        //标题
        TextView title = holder.getView(R.id.screening_item_text);
        title.setText(item.getName());
        //更新集数
        TextView countText = holder.getView(R.id.item_album_update);
        AlbumTextFormatter.bindEpisodeLabel(countText, AlbumModel.from(item));
    }

}

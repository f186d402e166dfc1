/*
 * Static helpers shared by the screening activity and fragment tests, reading the list's adapter
 * data and laid-out rows. names() collects the results, listRow() returns one of the four filter
 * rows at the top, and chip() and tap() find a chip in such a row by its text. listRow() and
 * chip() scroll and idle the main looper before reading, so the wanted view is laid out.
 */
package com.cydarex.qkmovie.ui.screening;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkmovie.bean.FilterBean;
import com.cydarex.qkmovie.bean.ScreeningItemType;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps the screening list of the tab or of the activity. */
final class ScreeningList {
    private ScreeningList() {
    }

    /** The names of the results in the list, in order. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            // Only type 5 items are results; filter rows and the no-match row are skipped, so a
            // list with no results gives an empty list.
            if (((ScreeningItemType<?>) item).getItemType() == 5) {
                names.add(((FilterBean.ListBean) ((ScreeningItemType<?>) item).getT()).getName());
            }
        }
        return names;
    }

    /** The filter row (0 sort, 1 category, 2 genre, 3 region) at the top of the list. */
    static RecyclerView listRow(RecyclerView list, int row) {
        // The filter rows are the first four items, so the list goes to its top and the looper
        // runs before their holders are read, since an off-screen holder would be null.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The chip with this text in a filter row. */
    static TextView chip(RecyclerView row, String label) {
        // Scrolls the horizontal row so the chip is laid out; a label that isn't in the row ends
        // in the AssertionError below.
        row.scrollToPosition(((ScreeningChildAdapter) row.getAdapter()).items.indexOf(label));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < row.getChildCount(); i++) {
            View chip = row.getChildAt(i);
            if (((TextView) chip).getText().toString().equals(label)) {
                return (TextView) chip;
            }
        }
        throw new AssertionError("no chip " + label);
    }

    static void tap(RecyclerView row, String label) {
        chip(row, label).performClick();
    }
}

/*
 * Supplies one RankChildFragment per MenuModel, along with its tab title. Fragments are created on
 * the first getItem for a position and cached by position. updateMenus replaces the menu list and
 * notifies the pager.
 */
package com.cydarex.qkmovie.ui.rank;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cydarex.qkmovie.bean.MenuModel;

import java.util.ArrayList;
import java.util.List;

public class RankFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<MenuModel> menuList = new ArrayList<>();

    /**
     * Entries are never removed, so a position keeps the fragment first made for it while this
     * adapter lives.
     */
    private SparseArrayCompat<Fragment> fragmentCache = new SparseArrayCompat<>();

    public RankFragmentPagerAdapter(@NonNull FragmentManager fm) {
        // Only the page on screen reaches RESUMED; the other pages stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void updateMenus(List<MenuModel> menuModels) {
        // A null or empty list is ignored, so the current pages stay as they are.
        if (menuModels != null && menuModels.size() > 0) {
            menuList.clear();
            menuList.addAll(menuModels);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public @NonNull Fragment getItem(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            fragment = RankChildFragment.newInstance(position, menuList.get(position));
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // With no menus the title is "", so no entry is read from the list.
        if (menuList.isEmpty()) {
            return "";
        } else {
            SpannableString spannableString = new SpannableString(menuList.get(position).getName());
            spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }
}

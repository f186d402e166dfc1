/*
 * Gives the home pager one child page per menu item, titled by the item's name. The list starts
 * empty and grows only through addMenus, which appends and notifies the pager. getItem builds each
 * page once per position and returns the cached one on later calls. Only the current page is
 * resumed, as set by BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package com.cydarex.qkmovie.ui.home;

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

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<MenuModel> menuModels = new ArrayList<>();
    /**
     * Keyed by position and never cleared, so a position keeps its first fragment even after
     * notifyDataSetChanged.
     */
    private SparseArrayCompat<Fragment> fragmentCache = new SparseArrayCompat<>();

    public HomeFragmentPagerAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addMenus(List<MenuModel> menuModels) {
        // Null or empty lists are ignored and trigger no refresh.
        if (menuModels != null && menuModels.size() > 0) {
            this.menuModels.addAll(menuModels);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return menuModels.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            // For example, position 2 gets a page built from menuModels.get(2) and its index.
            fragment = HomeChildFragment.newInstance(position, menuModels.get(position));
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        SpannableString text = new SpannableString(menuModels.get(position).getName());
        TypefaceSpan normalStyle = new TypefaceSpan("sans-serif");
        // Same span that onTabUnselected applies, so unselected titles look alike.
        text.setSpan(normalStyle, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }
}

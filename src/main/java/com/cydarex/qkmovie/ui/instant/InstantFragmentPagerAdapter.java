/*
 * Backs a pager of titled InstantChildFragment pages: one fragment per title is created up front
 * and kept in a SparseArrayCompat keyed by position. Callers can then resume, reload or mark
 * visible a page by index. getItem returns the stored fragment and creates one only if that key is
 * missing. Titles are returned as spans carrying a sans-serif typeface.
 */
package com.cydarex.qkmovie.ui.instant;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class InstantFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position 0 to titles.length - 1, filled in the constructor.
     */
    private SparseArrayCompat<InstantChildFragment> fragments = new SparseArrayCompat<>();
    private String[] titles;

    public void resumeFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.onResume();
        }
    }

    public void reloadFragment(int position) {
        InstantChildFragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.reloadEpisodes();
        }
    }

    /**
     * Marks the chosen page visible and every other stored page not visible; keys run from 0, so
     * the loop index is the page position.
     */
    public void selectFragment(int selectIndex) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                if (i == selectIndex) {
                    fragment.setUserVisibleHint(true);
                } else {
                    fragment.setUserVisibleHint(false);
                }
            }
        }
    }

    public InstantFragmentPagerAdapter(@NonNull FragmentManager fm, String[] titles) {
        // With this behaviour only the current page's fragment is moved to the resumed state by
        // the pager.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        for (int i = 0; i < titles.length; i++) {
            fragments.put(i, InstantChildFragment.newInstance(i, titles[i]));
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        InstantChildFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = InstantChildFragment.newInstance(position, titles[position]);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        SpannableString ss = new SpannableString(titles[position]);
        TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif");
        // The span covers the whole title; SPAN_INCLUSIVE_EXCLUSIVE extends it to text inserted at
        // its start but not at its end.
        ss.setSpan(typefaceSpan, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

}

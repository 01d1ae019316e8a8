/*
 * Supplies the pages of a pager from a list of fragments, and supplies titles and icon resources
 * for a tab strip that reads them through IconTabProvider. The page count is fixed at six,
 * matching the six icons, so fragments and titles must each hold at least six entries. As a
 * FragmentStatePagerAdapter, it lets off-screen fragments be destroyed with their state saved.
 */
package com.valbevan.narwalk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valbevan.narwalk.MyClass.PagerSlidingTabStrip;
import com.valbevan.narwalk.R;

import java.util.List;

public class MyAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider{

    List<Fragment> fragments;

    private final String[] TITLES;

    /**
     * Order matters: the icon at index i is paired with the fragment and title at index i.
     */
    private int[] imageResId = {
            R.mipmap.ic_dashboard,
            R.mipmap.ic_profile,
            R.mipmap.ic_mission,
            R.mipmap.ic_ranking,
            R.mipmap.ic_setting,
            R.mipmap.ic_help
    };


    public MyAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.TITLES = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count is fixed rather than taken from fragments.size(), so a list shorter than six
        // throws when the pager asks for a missing page.
        return 6;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getPageIconResId(int position) {
        // The tab strip calls this for each tab; an index of six or more throws, since the array
        // holds six icons.
        return imageResId[position];
    }
}

/*
 * A pager adapter over fixed lists of fragments and titles that are matched by position. The page
 * count comes from the fragment list, so titles needs at least as many entries.
 */
package com.ls.sjdtbz.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器。BEHAVIOR_SET_USER_VISIBLE_HINT 让当前页收到 setUserVisibleHint(true)，
 * BaseAsyncLazyFragment 靠它开始加载数据。
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    @SuppressWarnings("deprecation")
    public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only for a page that has no fragment yet, so each
        // stored instance is added once and then reused.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

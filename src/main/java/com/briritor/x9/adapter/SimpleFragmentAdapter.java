/*
 * Pages through a fixed list of fragments for a pager. Unlike FragmentListAdapter it has no null
 * check, so the list must be non-null before the pager asks for the count.
 */
package com.briritor.x9.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class SimpleFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public SimpleFragmentAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);

    }

}

/*
 * Pages through a caller-supplied list of fragments, reporting its size as the page count and
 * returning the fragment at each position, while FragmentStatePagerAdapter adds, saves and removes
 * them.
 */
package com.briritor.x9.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    /**
     * Passes straight to the superclass, as instantiateItem does.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager shows nothing instead of failing.
        if(fragments==null){
            return 0;
        }
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if(fragments==null){
            return null;
        }
      return fragments.get(position);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}

/*
 * Feeds a list of fragments to a ViewPager through FragmentStatePagerAdapter, which destroys
 * off-screen fragments and keeps only their saved state. The list is held by reference, and a null
 * list gives zero pages.
 */
package com.briritor.gh2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter{
  private List<Fragment> fragments;

  public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount() {
    return fragments == null ? 0 : fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    // With a null list getCount is 0, so this branch returns null.
    return fragments == null ? null : fragments.get(position);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    return super.instantiateItem(container, position);
  }
}

/*
 * Pages through media models from the SelectionManager singleton, picking the local or remote list
 * without head entries once, at construction. Page views come from the PagerItemFactory, which
 * gets only the container and position. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged makes the pager rebuild every page.
 */
package com.briritor.gh2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.entity.MediaModel;
import app.media.listener.PagerItemFactory;
import app.media.data.SelectionManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPagerAdapter extends PagerAdapter {

    private CopyOnWriteArrayList<? extends MediaModel> mediaList;
    private boolean localOnly;
    private PagerItemFactory itemFactory;

    public MediaPagerAdapter(PagerItemFactory itemFactory, boolean local) {
        SelectionManager.getInstance();
        this.localOnly = local;
        this.itemFactory = itemFactory;
        loadMedia();
    }

    private void loadMedia() {
        if (localOnly) {
            mediaList = SelectionManager.getInstance().getLocalModelNoHeadList();
        } else {
            mediaList = SelectionManager.getInstance().getRemoteModelNoHeadList();
        }
    }

    /**
     * Removes by index from the held list; the notify then rebuilds all pages, so the gap closes
     * at once.
     */
    public void removeItem(int position){
        mediaList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (itemFactory != null) {
            return itemFactory.createItemView(container, position);
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so the factory's result must be the view it added to
        // the container.
        return view == object;
    }

}

/*
 * Pages through media without panel entries, choosing the remote or local list from
 * SelectionManager when the adapter is built, according to StorageUtils.isAlternateStorage at that
 * moment. Page views come from the PagerItemFactory. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged, such as the one in removeItem, makes the pager
 * rebuild all its pages.
 */
package app.album.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.entity.MediaModel;

import app.media.data.SelectionManager;
import app.media.data.StorageUtils;
import app.media.listener.PagerItemFactory;

import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPagerAdapter extends PagerAdapter {
    private PagerItemFactory pageFactory;
    private SelectionManager cache = SelectionManager.getInstance();
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;

    public MediaPagerAdapter(PagerItemFactory factory) {
        this.pageFactory = factory;
        loadMediaList();
    }

    private void loadMediaList() {
        // While the album shows the drone's card its media are paged; otherwise the phone's.
        if (StorageUtils.isAlternateStorage()) {
            mediaList = cache.getRemoteModelNoHeadList();
        } else {
            mediaList = cache.getLocalModelNoHeadList();
        }
    }

    /**
     * Removes by index from the list chosen at construction, then redraws every page.
     */
    public void removeItem(int position) {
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
        if (pageFactory != null) {
            return pageFactory.createItemView(container, position);
        }
        // Without a factory, PagerAdapter's default instantiateItem runs, which throws
        // UnsupportedOperationException.
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // destroyItem also casts the key object to View, so the factory's returned key is expected
        // to be the page view itself.
        return view == object;
    }
}

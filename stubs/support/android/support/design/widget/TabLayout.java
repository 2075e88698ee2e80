package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's TabLayout, which no registry here serves. Its only child is a
 * LinearLayout strip holding one clickable view per tab, sharing the width. setupWithViewPager
 * makes one tab per page, titled with the page title; tapping a tab turns the pager to its page,
 * and turning the pager selects the page's tab, telling the OnTabSelectedListeners.
 */
public class TabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's pages and keeps tabs and pager in step. support-v4 r7's
     * ViewPager holds a single public page listener, which the screens set for themselves, so the
     * tabs follow the pager through its second, package-private listener.
     */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        strip.removeAllViews();
        selectedTab = null;
        if (pager == null) {
            return;
        }
        // The tabs are built once. The design library watches the adapter, but here a later change
        // to the pages leaves the tabs as they are.
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(this, i, adapter.getPageTitle(i));
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        ViewPager.OnPageChangeListener follower = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position >= 0 && position < tabs.size() && tabs.get(position) != selectedTab) {
                    selectTab(tabs.get(position));
                }
            }
        };
        try {
            // The library uses the pager's public addOnPageChangeListener; this goes by reflection
            // and throws if the pager has no such hidden method.
            Method setInternal = ViewPager.class.getDeclaredMethod("setInternalPageChangeListener",
                    ViewPager.OnPageChangeListener.class);
            setInternal.setAccessible(true);
            setInternal.invoke(pager, follower);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot follow the ViewPager", e);
        }
        if (count > 0) {
            selectTab(tabs.get(Math.min(pager.getCurrentItem(), count - 1)));
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selectedTab == null ? -1 : selectedTab.position;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void selectTab(Tab tab) {
        Tab previous = selectedTab;
        List<OnTabSelectedListener> snapshot = new ArrayList<>(listeners);
        if (previous == tab) {
            for (OnTabSelectedListener listener : snapshot) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        if (previous != null) {
            previous.view.setSelected(false);
            for (OnTabSelectedListener listener : snapshot) {
                listener.onTabUnselected(previous);
            }
        }
        tab.view.setSelected(true);
        for (OnTabSelectedListener listener : snapshot) {
            listener.onTabSelected(tab);
        }
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
    }

    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its view in the strip shows the page title until a custom view replaces it. */
    public static final class Tab {

        private final int position;
        private final FrameLayout view;
        private View customView;

        Tab(final TabLayout parent, int position, CharSequence title) {
            this.position = position;
            view = new FrameLayout(parent.getContext());
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.selectTab(Tab.this);
                }
            });
            TextView titleView = new TextView(parent.getContext());
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            view.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public Tab setCustomView(View customView) {
            this.customView = customView;
            view.removeAllViews();
            if (customView != null) {
                view.addView(customView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            return this;
        }

        public View getCustomView() {
            return customView;
        }
    }
}

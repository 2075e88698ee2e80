/*
 * Settings page for the remote control mode, shown as a two-page pager with one label for each
 * page. Swiping, or tapping a label, moves the pager and marks the matching label. Page 0 reports
 * mode 0 and page 1 reports mode 2 to the listener set through setModeListener. initListeners
 * shows the mode currently held in DroneCommand.
 */
package com.briritor.x9.settings;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.command.DroneCommand;

import java.util.ArrayList;
import java.util.List;

public class RemoteModeFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView americanView;
    private TextView japanView;
    private List<View> pages;
    private ModePagerAdapter modeAdapter;

    /**
     * Optional. Without one, page changes only update the labels.
     */
    private OnModeChangeListener modeListener;

    public RemoteModeFragment() {
        // Filled with the two inflated layouts in initViews; the adapter serves these views by
        // position.
        pages = new ArrayList<>();
    }


    @Override
    protected void initListeners() {
        // Shows the mode held in DroneCommand.remoteMode: 0 selects page 0 and 2 selects page 1.
        // Any other value changes nothing here.
        if (DroneCommand.remoteMode == 0) {
            viewPager.setCurrentItem(0);
            americanView.setSelected(true);
            japanView.setSelected(false);
        } else if (DroneCommand.remoteMode == 2) {
            viewPager.setCurrentItem(1);
            japanView.setSelected(true);
            americanView.setSelected(false);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.x9_hand_mode_setting_layout;
    }


    @Override
    protected void initViews(View view) {
        americanView = view.findViewById(R.id.amercan_v);
        japanView = view.findViewById(R.id.janpan_v);
        americanView.setOnClickListener(this);
        japanView.setOnClickListener(this);
        viewPager = view.findViewById(R.id.viewPager);
        // Inflated without a parent because the adapter adds them to the pager itself.
        View americanLayout = getActivity().getLayoutInflater().inflate(R.layout.x9_amercan_layout, null);
        View japanLayout = getActivity().getLayoutInflater().inflate(R.layout.x9_japan_layout, null);
        pages.add(americanLayout);
        pages.add(japanLayout);

        modeAdapter = new ModePagerAdapter();
        viewPager.setAdapter(modeAdapter);

        // Starts on page 0; the stored mode is applied separately in initListeners.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The reported values 0 and 2 are the same values that initListeners reads from
                // DroneCommand.remoteMode.
                if (position == 0) {
                    americanView.setSelected(true);
                    japanView.setSelected(false);
                    if (modeListener != null) {
                        modeListener.onModeChanged((byte) 0);
                    }

                } else if (position == 1) {
                    japanView.setSelected(true);
                    americanView.setSelected(false);
                    if (modeListener != null) {
                        modeListener.onModeChanged((byte) 2);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Both labels are cleared first so only the tapped one stays selected. setCurrentItem also
        // fires onPageSelected when the page actually changes, and that reports the mode.
        americanView.setSelected(false);
        japanView.setSelected(false);
        int id = view.getId();
        if (id == R.id.amercan_v) {
            viewPager.setCurrentItem(0);
            americanView.setSelected(true);
        } else if (id == R.id.janpan_v) {
            viewPager.setCurrentItem(1);
            japanView.setSelected(true);
        }
    }

    /**
     * Serves the fixed views in pages. instantiateItem adds the view and returns it as its own
     * key, so isViewFromObject compares by identity, and destroyItem removes the view.
     */
    class ModePagerAdapter extends PagerAdapter {


        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

    }

    public void setModeListener(OnModeChangeListener modeListener) {
        this.modeListener = modeListener;
    }

    public interface OnModeChangeListener {
        void onModeChanged(byte mode);
    }
}

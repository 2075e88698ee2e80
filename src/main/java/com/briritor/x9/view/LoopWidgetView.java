/*
 * Shows an image carousel that pages sideways, wraps around, and advances by itself every two
 * seconds. A setImagesRes or setImagesUrl call inflates the layout, builds one hidden dot per
 * image and pageCount + 2 pages, then attaches LoopPagerAdapter and starts scrollTask. The extra
 * first and last pages repeat the last and first images, and PageChangeListener jumps off them
 * without animation once a swipe settles, so the loop looks seamless. The autoScroll flag is
 * shared by scrollTask and the listener, so a finger drag pauses automatic paging.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briritor.x9.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class LoopWidgetView extends FrameLayout{
	
	/**
	 * Cleared while the user drags the pager; while false, scrollTask only re-checks every five
	 * seconds instead of advancing.
	 */
	private boolean autoScroll; // 判断是否自动循环
	
	// 无限循环图片控件
	private ViewPager viewPager;
	/**
	 * This is a pager index, not an image index: real images sit at 1 to pageCount, and 0 and
	 * pageCount + 1 are wrap-around copies.
	 */
	private int currentPage; // 当前页
	private int pageCount; // 总页数
	private List<ImageView> pageViews; // 页面视图
	
	private LinearLayout dotsLayout; // 指示器容器
	private List<ImageView> dotViews; // 指示器视图容器
	
	private Handler handler = new Handler();

	private Context context;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public LoopWidgetView(Context context) {
		this(context, null);
	}

	public LoopWidgetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoopWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;
		initImageLoader(context);
		initLists();
	}
	
	// 初始化集合
	private void initLists()
	{
		pageViews = new ArrayList<ImageView>();
		dotViews = new ArrayList<ImageView>();
	}

	/**
	 * URL图片
	 */
	private void addUrlPages(String[] imgUrl) {
		// At least one image is needed, because with an empty array dotViews.get(0) below throws.
		pageCount = imgUrl.length;
		// 默认点指示器
		for (int i = 0; i < pageCount; i++) {
			// 点指示器
			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			dotView.setImageResource(R.drawable.x9_dot_blur);

			dotsLayout.addView(dotView, params);

			dotViews.add(dotView);
		}
		dotViews.get(0).setImageResource(R.drawable.x9_dot_focus);

		// 添加页面
		for (int i = 0; i <= pageCount + 1; i++) {
			ImageView ii = new ImageView(context);

			ii.setScaleType(ImageView.ScaleType.FIT_XY);

			// 添加到页面视图容器视图容器
			if (i == 0) {
				imageLoader.displayImage(imgUrl[pageCount - 1], ii, options);
			} else if (i == pageCount + 1) {
				imageLoader.displayImage(imgUrl[0], ii, options);
			} else {
				imageLoader.displayImage(imgUrl[i - 1], ii, options);
			}

			pageViews.add(ii);

		}
	}

	private void addResPages(int[] imgResId) {
		// 添加指示器，图片总数加2是为了显示首尾两个页面

		pageCount = imgResId.length;
		// 默认点指示器
		for (int i = 0; i < pageCount; i++) {
			// 点指示器
			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			dotView.setImageResource(R.drawable.x9_dot_blur);

			dotsLayout.addView(dotView, params);

			dotViews.add(dotView);
		}

		dotViews.get(0).setImageResource(R.drawable.x9_dot_focus);

		// 添加页面
		for (int i = 0; i <= pageCount + 1; i++) {
			ImageView ii = new ImageView(context);

			ii.setScaleType(ImageView.ScaleType.FIT_XY);

			// 添加到页面视图容器视图容器
			if (i == 0) {
				ii.setImageResource(imgResId[pageCount - 1]);
			} else if (i == pageCount + 1) {
				ii.setImageResource(imgResId[0]);
			} else {
				ii.setImageResource(imgResId[i - 1]);
			}

			pageViews.add(ii);

		}

	}

	private void inflateLayout()
	{
		// Clearing earlier pages, dots and children lets a second setImages call rebuild from
		// scratch instead of appending.
		pageViews.clear();
		dotViews.clear();
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.x9_kanner_layout, this,true);
		
		viewPager = (ViewPager) view.findViewById(R.id.vp);
		dotsLayout = (LinearLayout) view.findViewById(R.id.ll_dot);
		// 没有指示点
		dotsLayout.setVisibility(View.GONE);

		dotsLayout.removeAllViews();
	}
	private void setupViewPager()
	{
		// 添加viewpager
		viewPager.setAdapter(new LoopPagerAdapter());
		viewPager.setFocusable(true); // 获取焦点
		// Index 1 is the first real image, not its duplicate at 0.
		viewPager.setCurrentItem(1); // 从1开始
		currentPage = 1;
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// 开始游动
		startAutoScroll();
	}
	
	/**
	 * Configures and initialises the shared ImageLoader singleton on each construction, with LIFO
	 * processing so the most recently requested image loads first, and caches displayed images in
	 * memory and on disk.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoaderConfiguration configuration = config.build();
		ImageLoader.getInstance().init(configuration);

		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.cacheInMemory(true);
		b.cacheOnDisk(true);
		options = b.build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setImagesRes(int[] imgResId) {
		inflateLayout();
		addResPages(imgResId);
		setupViewPager();
	}

	public void setImagesUrl(String[] imgUrl) {

		inflateLayout();
		addUrlPages(imgUrl);
		setupViewPager();
	}

	// 使用Handler 发送消息等待滑动
	private final Runnable scrollTask = new Runnable() {
		public void run() {
			if (autoScroll) {

				// Advances by one and wraps past pageCount + 1 back to 1: with three images it
				// goes 1→2→3→4, then 4 % 4 + 1 = 1.
				currentPage = currentPage % (pageCount + 1) + 1;

				// Landing on 1 by wrapping jumps without animation and reposts at once, so the
				// next animated step follows without a pause.
				if (currentPage == 1) {
					viewPager.setCurrentItem(currentPage, false);
					handler.post(scrollTask);
				} else {
					viewPager.setCurrentItem(currentPage);
					handler.postDelayed(scrollTask, 2000);
				}
			} else {
				// While paused by a drag, the task keeps polling instead of stopping, so paging
				// resumes without a restart.
				handler.postDelayed(scrollTask, 5000);
			}

		}
	};

	// 开始自动游动
	private void startAutoScroll() {
		autoScroll = true;
		// Removing the task first keeps a single pending task; setup plus reattachment would
		// otherwise chain several and speed up paging.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, 2000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeating task so it does not keep posting while the view is detached.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	// ViewPage适配器
	class LoopPagerAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same cached view that instantiateItem added, so pages are reused and
			// never recreated.
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	// 页面改变监听器
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// These values match ViewPager's scroll states: 1 is dragging, 2 is settling and 0 is
			// idle.
			switch (state) {
			case 1:// 手势滑动，开始播放图片，停止滚动
				autoScroll = false;
				break;
			case 2:// 界面切换
				autoScroll = true;
				break;
			case 0:// 滑动结束，当前页为第一页或者最后一页时，viewPage跳转到对应的页
				// With three images, idle on 0 (the copy of C) moves to 3, and idle on 4 (the copy
				// of A) moves to 1; both jumps are instant, so the swap is not visible.
				if (viewPager.getCurrentItem() == 0) {
					viewPager.setCurrentItem(pageCount, false);
				} else if (viewPager.getCurrentItem() == pageCount + 1) {
					viewPager.setCurrentItem(1, false);
				}
				// Resyncs scrollTask's counter with the page the user left it on.
				currentPage = viewPager.getCurrentItem();
				autoScroll = true;
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			for (int i = 0; i < dotViews.size(); i++) {
				// Pager position p lights dot p - 1; on the duplicate pages no dot matches, so all
				// dots stay blurred.
				if (i == position - 1) {
					dotViews.get(i).setImageResource(R.drawable.x9_dot_focus);
				} else {
					dotViews.get(i).setImageResource(R.drawable.x9_dot_blur);
				}
			}
		}
	}
}

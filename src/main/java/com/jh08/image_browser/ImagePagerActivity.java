/*
 * onCreate reads the URL list and the start index from the intent and builds a
 * FragmentStatePagerAdapter that makes one ImageDetailFragment per URL. A page-change listener
 * keeps the indicator in step with the pager. The current page is saved in onSaveInstanceState
 * and, after re-creation, restored in place of the intent's index. A missing list gives an empty
 * pager with the indicator at 0/0.
 */
package com.jh08.image_browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.jh08.oem_11.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 图片浏览：pages through the album's pictures. AlbumFragment passes the picture URLs
 * ("file://" paths) as "image_urls" and the tapped one as "image_index"; the indicator shows
 * "current/total".
 */
public class ImagePagerActivity extends FragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private ViewPager mPager;
	private TextView indicator;
	private int pagerPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);

		// The pages load through Universal Image Loader, which needs one configuration per process.
		if (!ImageLoader.getInstance().isInited()) {
			// Falls back to the library's default configuration only when nothing has initialised
			// the loader yet.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		if (urls == null) {
			urls = new ArrayList<String>();
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		final ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(adapter);
		indicator = (TextView) findViewById(R.id.indicator);

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position, adapter.getCount());
			}
		});
		// The saved position takes precedence over the intent extra, so re-creation keeps the page
		// the user was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// The indicator reads getCurrentItem rather than pagerPosition, so it matches the page the
		// pager actually settled on.
		mPager.setCurrentItem(pagerPosition);
		showIndicator(mPager.getCurrentItem(), adapter.getCount());
	}

	private void showIndicator(int position, int count) {
		// Example: the third of five pictures passes 3 and 5 to viewpager_indicator. An empty list
		// passes 0 instead of position + 1.
		indicator.setText(getString(R.string.viewpager_indicator, count == 0 ? 0 : position + 1, count));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter keeps fragments only for pages near the current one and saves the
	 * state of the rest.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment built from its URL; the adapter keeps no fragments of
			// its own.
			return ImageDetailFragment.newInstance(fileList.get(position));
		}
	}
}

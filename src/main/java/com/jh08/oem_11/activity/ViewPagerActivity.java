/*
 * Skips the intro when the "account" preferences say the user is logged in. Otherwise it shows
 * four inflated pages in a ViewPager, keeps four dot images in step with the selected page, and
 * sends button taps to login or to one of two registration screens. The adapter wires each page's
 * buttons to the activity's onClick as the page is created, so the page table and the button table
 * must stay aligned. Back exits the whole app through the application object rather than closing
 * just this screen.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.jh08.Application.MyApplication;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.MyUtils;

/**
 * The intro pages shown after the splash screen. Every page leads to registration, the first
 * also to login; the dots under the pages mark the current one. A logged-in account goes
 * straight on to the main screen.
 */
public class ViewPagerActivity extends Activity implements View.OnClickListener {

	/**
	 * Page order sets the adapter count and is also the index into the adapter's button table and
	 * into the dots, so all three must keep four entries in the same order.
	 */
	private static final int[] PAGES = { R.layout.viewpager_1, R.layout.viewpager_2,
			R.layout.viewpager_3, R.layout.viewpager_4 };

	private ViewPager viewPager;
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered with the application so that exit() on Back can close this screen along with
		// the others.
		MyApplication.getInstance().addActivity(this);
		SharedPreferences preferences = getSharedPreferences("account", 0);
		// Checked before setContentView. The return leaves dots and viewPager null, which works
		// only because the activity is already finishing.
		if (preferences.getBoolean("isLogin", false)) {
			startActivity(new Intent(this, FragmentMainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.viewpager_activity);
		dots = new ImageView[] { (ImageView) findViewById(R.id.dot0),
				(ImageView) findViewById(R.id.dot1), (ImageView) findViewById(R.id.dot2),
				(ImageView) findViewById(R.id.dot3) };
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new IntroAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// onPageSelected does not fire for the first page shown, so the first dot is set here.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.dot2 : R.drawable.dot);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tologin1:
			intent.setClass(this, LoginActivity.class);
			break;
		case R.id.toregister:
		case R.id.page2Register:
		case R.id.page3Register:
		case R.id.page4Register:
			// Which registration screen opens depends on the custom build check.
			intent.setClass(this, CustomAppUtils.isWattioCustom(this) ? RegisterActivity_Wattio.class
					: RegisterActivity.class);
			break;
		default:
			return;
		}
		// Back on login and register opens this screen again.
		startActivity(intent);
		finish();
		MyUtils.animationRunIn(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class IntroAdapter extends PagerAdapter {
		private final int[][] buttons = { { R.id.toregister, R.id.tologin1 },
				{ R.id.page2Register }, { R.id.page3Register }, { R.id.page4Register } };

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a view matches its
			// object only by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching so the view can be returned. It is added to the container
			// by hand just below.
			View page = LayoutInflater.from(ViewPagerActivity.this).inflate(PAGES[position],
					container, false);
			// buttons[position] lists the ids on that page's layout. An id missing from the layout
			// gives a null view and a NullPointerException here.
			for (int id : buttons[position]) {
				page.findViewById(id).setOnClickListener(ViewPagerActivity.this);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

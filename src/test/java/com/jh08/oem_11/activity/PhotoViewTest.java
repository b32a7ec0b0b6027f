/*
 * Robolectric tests of picture viewing: snapshot() creates files under the external-storage
 * snapshot folder of LiveViewTest.LIVING_ROOM, and the tests start ImagePagerActivity or
 * PhotoViewerActivity with those paths through Host.start. page() and pictureShown() find the
 * ViewPager's visible page and check that the image loader has finished with it. The browser test
 * opens at index 1, pages back to 0 and checks the "n/total" indicator and that a tap on the
 * picture finishes. The viewer test checks a present file, then a missing one.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.image_browser.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Viewing a snapshot: the album's picture browser and the single-photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Creates any missing folders first; createNewFile leaves an existing file alone, so two calls
	 * with one name return the same path and do not fail.
	 */
	private static File snapshot(String name) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + LiveViewTest.LIVING_ROOM);
		folder.mkdirs();
		File f = new File(folder, name);
		f.createNewFile();
		return f;
	}

	/** The page of the browser in view. */
	private static View page(ViewPager pager) {
		// The page in view is the child whose left edge equals the pager's horizontal scroll: at
		// item 1, with pages 480 wide and no margin, scrollX is 480 and the child at left 480 is
		// returned. While a scroll is still under way no child matches, and null comes back.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Whether the page in view shows its picture, once the image loader has put it there. */
	private static boolean pictureShown(ViewPager pager) {
		View page = page(pager);
		// Both conditions must hold, so a placeholder drawable or a loading view that is still
		// visible counts as not shown; a null page also counts as not shown.
		return page != null && ((ImageView) page.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
				&& page.findViewById(R.id.loading).getVisibility() == View.GONE;
	}

	@Test
	public void theBrowserPagesThroughTheDaysPicturesFromTheTappedOne() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("file://" + snapshot("20250601101010.jpg"));
		urls.add("file://" + snapshot("20250601111111.jpg"));
		// as the album starts it for the second picture of a day
		Intent intent = new Intent(app, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		// Index 1 opens the second URL, which the indicator reports one-based over the list size,
		// as "2/2".
		intent.putExtra("image_index", 1);
		Activity browser = Host.start(intent);
		TextView indicator = (TextView) browser.findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) browser.findViewById(R.id.pager);
		assertEquals("2/2", indicator.getText().toString());
		assertTrue(Host.waitFor(() -> pictureShown(pager), 5000));

		pager.setCurrentItem(0);
		// Lets the page scroll and the page-change callback run before the indicator is read.
		Host.idle(500);
		assertEquals("1/2", indicator.getText().toString());
		assertTrue(Host.waitFor(() -> pictureShown(pager), 5000));
		// a tap on the picture closes the browser
		assertFalse(browser.isFinishing());
		// page(pager) is not null here, because the wait above only succeeds once a visible page
		// is found.
		page(pager).findViewById(R.id.image).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void thePhotoViewerShowsTheFileOrTellsItCannot() throws Exception {
		File photo = snapshot("20250603090000.jpg");
		// The "filename" extra holds the full path, while the title view is expected to show only
		// the file's own name.
		Activity viewer = Host.start(new Intent(app, PhotoViewerActivity.class).putExtra("filename", photo.getPath()));
		assertEquals("20250603090000.jpg", ((TextView) viewer.findViewById(R.id.txt)).getText().toString());
		assertTrue(((ImageView) viewer.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		viewer.findViewById(R.id.goBack).performClick();
		assertTrue(viewer.isFinishing());

		// Appending ".gone" names a file that does not exist, so the image view is expected to
		// stay empty and a txtLoadFailed toast to appear.
		viewer = Host.start(new Intent(app, PhotoViewerActivity.class).putExtra("filename", photo.getPath() + ".gone"));
		assertNull(((ImageView) viewer.findViewById(R.id.image)).getDrawable());
		assertEquals(app.getString(R.string.txtLoadFailed), ShadowToast.getTextOfLatestToast());
	}
}

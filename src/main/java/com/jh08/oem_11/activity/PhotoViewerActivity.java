/*
 * Displays one local image file with its name beneath it. onCreate reads the path from the intent
 * and decodes a downscaled bitmap, then shows it or a failure toast. onDestroy releases the
 * bitmap.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.utils.MyUtils;

import java.io.File;

/**
 * 照片查看：shows one local snapshot, the absolute path PictureViewerActivityPro passes as
 * "filename". The file name is shown under the picture; back closes the screen.
 */
public class PhotoViewerActivity extends Activity implements View.OnClickListener {

	private ImageView goBack;
	private ImageView image;
	private TextView txt;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_viewer_activity_pro);
		MyApplication.getInstance().addActivity(this);

		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		image = (ImageView) findViewById(R.id.image);
		txt = (TextView) findViewById(R.id.txt);

		String filename = getIntent().getStringExtra("filename");
		// A missing extra, a missing file or a directory skips decoding; bitmap stays null and the
		// failure toast shows.
		File file = filename == null ? null : new File(filename);
		if (file != null && file.isFile()) {
			txt.setText(file.getName());
			bitmap = decode(file);
		}
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			Toast.makeText(this, getString(R.string.txtLoadFailed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes the file scaled down by a power of two so that it is no more than twice the screen's
	 * longer side.
	 */
	private Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels; if it
		// fails, both are -1 and sample stays 1.
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int max = 2 * Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		// For a 1080x1920 screen, max is 3840. For an 8000x6000 image, 8000/1 and 8000/2 both
		// exceed 3840, and 8000/4 = 2000 does not, so sample ends at 4.
		while (max > 0 && Math.max(opts.outWidth, opts.outHeight) / sample > max) {
			sample *= 2;
		}
		// New options, so inJustDecodeBounds is false again and the second pass returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			MyUtils.animationRunOut(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
		image.setImageDrawable(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}

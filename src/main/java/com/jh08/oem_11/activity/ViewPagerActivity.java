package com.jh08.oem_11.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Intro pages, with the way to login and register.
 */
public class ViewPagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

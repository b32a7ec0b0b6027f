package com.jh08.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	public enum GifImageType {
		SYNC_DECODER, COVER
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
	}

	public void setShowDimension(int width, int height) {
	}

	public void setGifImageType(GifImageType type) {
	}
}

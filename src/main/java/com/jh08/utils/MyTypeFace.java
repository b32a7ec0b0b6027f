/*
 * Builds a Typeface from the bundled asset fonts/apple.ttf through the stored Context's
 * AssetManager, loading it anew on each appleType call.
 */
package com.jh08.utils;

import android.content.Context;
import android.graphics.Typeface;

public class MyTypeFace {
	Context mContext;
	public MyTypeFace(Context context){
		mContext = context;
	}
	public Typeface appleType(){
		Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/apple.ttf");
		return mTypeface;
		
	}
}

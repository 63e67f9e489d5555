/*
 * TextView subclass with a static, class-wide LRU cache for up to 12 typefaces keyed by string;
 * the constructor only calls super.
 */
package com.dorridex.generali.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeFaceTextView extends TextView{

	private static androidx.collection.LruCache<String, Typeface> typefaceCache = new androidx.collection.LruCache<String, Typeface>(12);
	
	public TypeFaceTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}




}

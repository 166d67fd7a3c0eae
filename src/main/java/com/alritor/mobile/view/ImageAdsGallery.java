/*
 * A subclass of the deprecated Gallery that adds no behaviour; its three constructors only pass
 * their arguments on to the superclass.
 */
package com.alritor.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 引导页图片画廊
 */
@SuppressWarnings("deprecation")
public class ImageAdsGallery extends Gallery {

	public ImageAdsGallery(Context context) {
		super(context);
	}

	public ImageAdsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageAdsGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

/*
 * Shows network images in views through the shared Universal Image Loader, with two display
 * setups. getinstance makes the one wrapper lazily under a class lock. On every call it also
 * initialises the library's global loader with a default configuration built from the application
 * context, if that has not yet been done, so it must run before getImage. Both setups come from
 * builder and cache in memory and on disk. getImage uses the picture setup for type 3 and the
 * default setup for any other type.
 */
package com.alritor.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alritor.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片加载（Universal Image Loader）
 */
public class ImageLoaderUtils {

	private static ImageLoaderUtils imageLoaderUtils;
	private DisplayImageOptions options;// 1 logo，2 头像
	private DisplayImageOptions pictureOptions;// 3 发现图片

	public static ImageLoaderUtils getinstance(Context context) {
		if (imageLoaderUtils == null) {
			synchronized (ImageLoaderUtils.class) {
				if (imageLoaderUtils == null) {
					imageLoaderUtils = new ImageLoaderUtils();
				}
			}
		}
		// Checked on each call rather than only when the wrapper is created, so the global loader
		// gets initialised even if the wrapper already existed.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoaderUtils;
	}

	private ImageLoaderUtils() {
		options = builder().build();
		// EXACTLY scales the picture to the view's size, and RGB_565 stores two bytes per pixel
		// instead of four.
		pictureOptions = builder().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 地址为空或加载失败时显示 icon */
	private DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true).cacheOnDisk(true);
	}

	/**
	 * 显示图片；type 1 logo，2 头像，3 发现图片；listener 可为 null
	 */
	public void getImage(ImageView imageView, String url, ImageLoadingListener listener, int type) {
		ImageLoader.getInstance().displayImage(url, imageView, type == 3 ? pictureOptions : options,
				listener);
	}
}

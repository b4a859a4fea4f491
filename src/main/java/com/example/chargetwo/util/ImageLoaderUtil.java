/*
 * Configures the Universal Image Loader singleton and gives access to it. init must run before
 * getImageLoader is used to display images, and its default display options come from the same
 * builder that callers can extend.
 */
package com.example.chargetwo.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载（universal-image-loader），在 Application 中 init 一次。
 */
public class ImageLoaderUtil {

	/** 初始化图片加载器：内存与磁盘缓存 */
	public static void init(Context context) {
		// A thread priority of NORM_PRIORITY - 2 is 3; the disk cache holds 50 MB (52,428,800
		// bytes) under MD5-hashed file names; LIFO loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(getDefaultDisplayImagebuilder().build())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** 默认的显示参数，每次返回新的 Builder，调用方可再设置占位图等 */
	public static DisplayImageOptions.Builder getDefaultDisplayImagebuilder() {
		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory at the cost of alpha.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}

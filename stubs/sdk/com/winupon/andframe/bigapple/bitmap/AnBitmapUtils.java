// Stand-in for the bigapple framework's image loader: loading, memory/disk caching and cache expiry are handed on to
// Universal Image Loader. It uses an ImageLoader of its own (the app initialises the shared one without expiry),
// with its disk cache in the "bigapple-images" cache folder.
package com.winupon.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

import java.io.File;
import java.util.List;

public class AnBitmapUtils {
	private final Context context;
	/** ms; 0 keeps cached images without limit */
	private long cacheExpiry;
	private ImageLoadCallBack defaultImageLoadCallBack;
	private ImageLoader loader;

	public AnBitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Takes effect when the loader is built (first display or cache call). */
	public void configDefaultCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
	}

	public void configDefaultImageLoadCallBack(ImageLoadCallBack callBack) {
		this.defaultImageLoadCallBack = callBack;
	}

	private synchronized ImageLoader loader() {
		if (loader == null) {
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
			File dir = StorageUtils.getIndividualCacheDirectory(context, "bigapple-images");
			if (cacheExpiry > 0) {
				// UIL counts ages in seconds
				long seconds = Math.max(1, cacheExpiry / 1000);
				builder.memoryCache(new LimitedAgeMemoryCache(DefaultConfigurationFactory.createMemoryCache(context, 0), seconds));
				builder.diskCache(new LimitedAgeDiskCache(dir, seconds));
			} else {
				builder.diskCache(new UnlimitedDiskCache(dir));
			}
			loader = new ImageLoader() {
			};
			loader.init(builder.build());
		}
		return loader;
	}

	public void display(ImageView view, String uri) {
		display(view, uri, new BitmapDisplayConfig(context));
	}

	public void display(final ImageView view, String uri, final BitmapDisplayConfig config) {
		final ImageLoadCallBack callBack = config.imageLoadCallBack != null ? config.imageLoadCallBack : defaultImageLoadCallBack;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable(config.loadingBitmap))
				.showImageOnFail(drawable(config.loadFailedBitmap))
				.showImageForEmptyUri(drawable(config.loadFailedBitmap))
				.cacheInMemory(true).cacheOnDisk(true).build();
		loader().displayImage(uri, view, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				if (callBack == null) {
					return;
				}
				// an empty uri completes without a bitmap
				if (bitmap == null) {
					callBack.loadFailed(view, config.loadFailedBitmap);
				} else {
					callBack.loadCompleted(view, bitmap, config);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				if (callBack != null) {
					callBack.loadFailed(view, config.loadFailedBitmap);
				}
			}
		});
	}

	private Drawable drawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Memory cache first, then the (unexpired) disk cache; null when the image is in neither. */
	public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config) {
		ImageLoader l = loader();
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, l.getMemoryCache());
		if (!cached.isEmpty()) {
			return cached.get(0);
		}
		File file = l.getDiskCache().get(uri);
		return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void clearCache(String uri, BitmapDisplayConfig config, AfterClearCacheListener listener) {
		ImageLoader l = loader();
		MemoryCacheUtils.removeFromCache(uri, l.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, l.getDiskCache());
	}

	public void clearCache(AfterClearCacheListener listener) {
		ImageLoader l = loader();
		l.clearMemoryCache();
		l.clearDiskCache();
	}
}

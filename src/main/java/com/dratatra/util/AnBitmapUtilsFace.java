/*
 * Static facade over one lazily created AnBitmapUtils shared by every caller. Each helper goes
 * through instance(context), which builds it on first use with a 30-minute default cache expiry
 * and a default callback. That callback puts whatever bitmap it receives on the view, whether the
 * load succeeded or failed.
 */
package com.dratatra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.winupon.andframe.bigapple.bitmap.AnBitmapUtils;
import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

public abstract class AnBitmapUtilsFace {
	
	/**
	 * Stays null until the first call to instance(context); after that every helper reuses this
	 * object.
	 */
	public static AnBitmapUtils instance;
	
	/**
	 * Only the context from the first call is used to build the instance; contexts passed later
	 * are ignored here.
	 */
	public static AnBitmapUtils instance(Context context){
		if(instance==null){
			instance=new AnBitmapUtils(context);
			instance.configDefaultCacheExpiry(30 * DateUtils.MINUTE_IN_MILLIS);
			instance.configDefaultImageLoadCallBack(new ImageLoadCallBack(){

				@Override
				public void loadCompleted(ImageView view, Bitmap bitmap, BitmapDisplayConfig config) {
					view.setImageBitmap(bitmap);
				}

				@Override
				public void loadFailed(ImageView view, Bitmap bitmap) {
					view.setImageBitmap(bitmap);
				}
			});
		}
		return instance;
	}
	
	public static void display(Context context,ImageView container,String uri){
		instance(context).display(container, uri);
	}
	/**
	 * Uses a per-call config carrying the loading and failure placeholders instead of the defaults
	 * set in instance. Its callback sets whichever bitmap the loader hands back.
	 */
	public static void display(Context context,ImageView container,String uri,Bitmap onLoadingBitmap,Bitmap failBitmap){
		BitmapDisplayConfig displayConfig =new BitmapDisplayConfig(context);
		displayConfig.setLoadingBitmap(onLoadingBitmap);
		displayConfig.setLoadFailedBitmap(failBitmap);
		displayConfig.setImageLoadCallBack(new ImageLoadCallBack(){

			@Override
			public void loadFailed(ImageView view, Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}

			@Override
			public void loadCompleted(ImageView view, Bitmap bitmap,
					BitmapDisplayConfig config) {
				view.setImageBitmap(bitmap);
			}
			
		});
		instance(context).display(container, uri, displayConfig);
	}
	public static Bitmap getBitmapFromCache(Context context,String uri){
		return instance(context).getBitmapFromCache(uri, null);
	}
	public static void clearCache(Context context,String uri,AfterClearCacheListener afterClearCacheListener){
		instance(context).clearCache(uri, null, afterClearCacheListener);
	}
	/**
	 * Clears the whole cache of the shared instance rather than a single uri.
	 */
	public static void clearCache(Context context){
		instance(context).clearCache(null);
	}

}

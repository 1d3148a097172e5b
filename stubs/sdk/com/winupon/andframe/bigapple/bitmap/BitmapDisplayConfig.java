// Stand-in for the bigapple framework's per-request display settings: loading and failure bitmaps and a callback.
package com.winupon.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

public class BitmapDisplayConfig {
	final Context context;
	Bitmap loadingBitmap;
	Bitmap loadFailedBitmap;
	ImageLoadCallBack imageLoadCallBack;

	public BitmapDisplayConfig(Context context) {
		this.context = context;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
		this.loadFailedBitmap = loadFailedBitmap;
	}

	public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
		this.imageLoadCallBack = imageLoadCallBack;
	}
}

// Stand-in for the bigapple framework's image load callback: told when AnBitmapUtils has loaded an image or failed to.
package com.winupon.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;

public interface ImageLoadCallBack {

	void loadCompleted(ImageView view, Bitmap bitmap, BitmapDisplayConfig config);

	/** bitmap is the config's load-failed bitmap (may be null). */
	void loadFailed(ImageView view, Bitmap bitmap);
}

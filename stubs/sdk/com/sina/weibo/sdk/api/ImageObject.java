// Stand-in for the Sina Weibo SDK's image part of a share message. Nothing is sent over a network.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	/** the bitmap given to setImageObject */
	public Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		this.image = bitmap;
	}
}

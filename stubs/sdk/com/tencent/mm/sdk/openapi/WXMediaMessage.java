// Stand-in for the old WeChat SDK's media message. Nothing is sent over a network.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	public IMediaObject mediaObject;
	/** the bitmap given to setThumbImage */
	public Bitmap thumbImage;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		this.thumbImage = bitmap;
	}

	public interface IMediaObject {
	}
}

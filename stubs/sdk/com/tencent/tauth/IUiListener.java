// Stand-in for the Tencent QQ SDK's UI listener. Nothing is sent over a network.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

// Stand-in for the Tencent QQ SDK's error. The stand-ins never fail, so none is made.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}

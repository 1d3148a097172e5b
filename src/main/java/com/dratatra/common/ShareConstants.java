/*
 * Integer codes that tell the two share sources apart.
 */
package com.dratatra.common;

public class ShareConstants {
	
	public static int RECOMMEND = 0; //客户端首页分享
	
	public static int CONTENT = 1;   //内容页面分享
	
}

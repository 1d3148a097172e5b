/*
 * Integer codes that record how a local user signed in.
 */
package com.dratatra.enums;

public class UserType {
	public final static int VISITOR = 0;//游客
	public final static int QQ_USER = 1;
	public final static int SINA_USER = 2;
}

/*
 * Integer codes that the app uses to tag kinds of message.
 */
package com.dratatra.enums;

public class MessageType {
	public final static int INFORM = 1;
	public final static int SERIAL = 2;
	public final static int CONTENT = 3;
	public final static int URL = 5;
	public final static int COMMENT = 6;
}

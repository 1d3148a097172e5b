/*
 * Names the shared preferences file and the keys stored in it. A key must stay the same across
 * releases, or values saved under the old name are no longer found.
 */
package com.dratatra.common;

/**
 * 偏好设置存储键名
 */
public class PreferencesConstants {
	
	/**
	 * Changing this name makes the app read a different, empty preferences file.
	 */
	public final static String PREFERENCES_NAME = "GirlPrefsFile";
	
	public final static String USER_INFO_KEY = "user_info_key";
	
	public final static String PUSH_INFO_KEY = "push_info_key";
	
	public final static String SETTING_INFO_KEY = "setting_info_key";
	
	public final static String FIRST_OPEN_KEY = "first_open_key";
	
	public final static String INDEX_INFO_KEY = "index_info_key";
	
	public final static String RECOMMEND_INFO_KEY = "recommend_info_key";
	
	public final static String SHELF_INFO_KEY = "shelf_info_key";
	
	public final static String AREAS_INFO_KEY = "areas_info_key";
	
	public final static String CONTENT_INFO_KEY = "content_info_key";
	
	public final static String ROUTE_INFO_KEY = "route_info_key";
	

}

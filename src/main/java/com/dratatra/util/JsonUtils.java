package com.dratatra.util;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON读取。The getters never throw: a null object, an absent key, a JSON null or a value of
 * the wrong kind gives the default.
 */
public class JsonUtils {

	/**
	 * A number or boolean comes back as its text, e.g. 1 gives "1".
	 */
	public static String getString(JSONObject obj, String key, String defaultValue) {
		if (obj == null || obj.isNull(key)) {
			return defaultValue;
		}
		return obj.optString(key, defaultValue);
	}

	/**
	 * Numeric text such as "12" is read as a number.
	 */
	public static int getInt(JSONObject obj, String key, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		return obj.optInt(key, defaultValue);
	}

	public static long getLong(JSONObject obj, String key, long defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		return obj.optLong(key, defaultValue);
	}

	/**
	 * true/false or the text "true"/"false".
	 */
	public static boolean getBoolean(JSONObject obj, String key, boolean defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		return obj.optBoolean(key, defaultValue);
	}

	/**
	 * null when absent or not an object.
	 */
	public static JSONObject getJSONObject(JSONObject obj, String key) {
		if (obj == null) {
			return null;
		}
		return obj.optJSONObject(key);
	}

	/**
	 * null when absent or not an array.
	 */
	public static JSONArray getJSONArray(JSONObject obj, String key) {
		if (obj == null) {
			return null;
		}
		return obj.optJSONArray(key);
	}

	/**
	 * 对象转JSON：每个公有无参 getX()/isX() 写成键 "x"，如 getHasCustom() 为 "hasCustom"、
	 * getMd5() 为 "md5"。A null value leaves its key out, so the reader takes its default.
	 */
	public static JSONObject toJSON(Object bean) {
		JSONObject json = new JSONObject();
		for (Method method : bean.getClass().getMethods()) {
			if (method.getParameterTypes().length != 0 || method.getDeclaringClass() == Object.class) {
				continue;
			}
			String name = method.getName();
			String property;
			if (name.startsWith("get") && name.length() > 3) {
				property = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
				property = name.substring(2);
			} else {
				continue;
			}
			String key = Character.toLowerCase(property.charAt(0)) + property.substring(1);
			try {
				json.put(key, method.invoke(bean));
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
		return json;
	}
}

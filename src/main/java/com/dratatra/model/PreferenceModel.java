package com.dratatra.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratatra.common.PreferencesConstants;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * 偏好设置读写，保存在 PreferencesConstants.PREFERENCES_NAME 中。One instance for the
 * application; handles Types.STRING and Types.BOOLEAN, the types the callers pass.
 */
public class PreferenceModel {

	private static PreferenceModel instance;

	private final Context context;

	private final SharedPreferences preferences;

	private PreferenceModel(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(PreferencesConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A new instance is made only when the application context changes (a new process, or a new
	 * application in a test run).
	 */
	public static synchronized PreferenceModel instance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new PreferenceModel(application);
		}
		return instance;
	}

	/**
	 * defaultValue is a String for Types.STRING and a Boolean for Types.BOOLEAN; the result has
	 * the same type and is the default when the key was never saved.
	 */
	public Object getSystemProperties(String key, Object defaultValue, Types type) {
		if (type == Types.BOOLEAN) {
			return preferences.getBoolean(key, (Boolean) defaultValue);
		}
		return preferences.getString(key, (String) defaultValue);
	}

	/**
	 * Written with commit(), so the value is on disk when this returns.
	 */
	public void saveSystemProperties(String key, Object value, Types type) {
		SharedPreferences.Editor editor = preferences.edit();
		if (type == Types.BOOLEAN) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}
}

/*
 * Singleton wrapper around the app's private shared preferences file "e-truck-driver" that reads
 * and writes string and boolean values. Each call fetches the file again through the application
 * instance. Any exception is printed; it turns a read into its default value and a write into a
 * no-op.
 */
package cn.velmeno.driver.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velmeno.driver.app.EtruckApplication;

public class AppPreferences {


	/**
	 * Created eagerly when the class loads, so getInstance returns this object.
	 */
	private static AppPreferences instance = new AppPreferences();

	private static synchronized void ensureInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
	}

	public static AppPreferences getInstance() {
		if (instance == null) {
			ensureInstance();
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		return EtruckApplication.getInstance().getSharedPreferences("e-truck-driver", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		try {
			SharedPreferences preferences = getPreferences();
			if (preferences != null) {
				return preferences.getString(key, defValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public void putString(String key, String value) {
		try {
			SharedPreferences preferences = getPreferences();
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(key, value);
				// commit writes to disk synchronously on the calling thread before it returns; its
				// success result is ignored.
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		try {
			SharedPreferences preferences = getPreferences();
			if (preferences != null) {
				return preferences.getBoolean(key, defValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public void putBoolean(String key, boolean value) {
		try {
			SharedPreferences preferences = getPreferences();
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(key, value);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

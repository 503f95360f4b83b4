/*
 * In-memory key-value store backed by one Hashtable, with typed getters that cast the stored
 * object. Int, string and boolean values share one key space.
 */
package com.valnovio.impp.data;

import java.util.Hashtable;

public class DataStore {

	public static String needLoginKey = "need_login";
	/**
	 * Hashtable rejects null keys and values, so putString with a null value throws
	 * NullPointerException.
	 */
	private Hashtable values = new Hashtable();

	/******** int ********/
	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public int getInt(String key, int def) {
		// If the key holds a value of another type, this throws ClassCastException instead of
		// returning def.
		Integer data = (Integer) values.get(key);
		if (data != null) {
			return data.intValue();
		}
		return def;
	}

	/******** String ********/
	public void putString(String key, String value) {
		values.put(key, value);
	}

	public String getString(String key) {
		return (String) values.get(key);
	}

	/******** Boolean ********/
	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public boolean getBoolean(String key, boolean def) {
		Boolean flag = (Boolean) values.get(key);
		if (flag != null) {
			return flag.booleanValue();
		}
		return def;
	}

	/******** Object ********/
	public Object get(String key) {
		return values.get(key);
	}
}

/*
 * Stores and reads single values in a private SharedPreferences file, choosing the typed accessor
 * from the runtime class of the value being saved or of the default being passed.
 */
package com.jh08.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a named preferences file. The type of the value (String, Integer,
 * Boolean, Float or Long) picks the getter or putter; getData returns the default when the key is
 * missing.
 */
public class SharedPreferencesUtil {

	public static void saveData(Context context, String fileName, String key, Object data) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Float) {
			editor.putFloat(key, (Float) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		} else {
			// Any other type, such as Double, is stored as its toString(); null stores a null
			// string.
			editor.putString(key, data == null ? null : data.toString());
		}
		// commit writes synchronously, so the value is persisted when saveData returns; its
		// boolean result is not checked.
		editor.commit();
	}

	public static Object getData(Context context, String fileName, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The default's type must match the type the key was saved with, since a mismatch makes
		// the platform's typed getter throw ClassCastException.
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		}
		// Strings, every other type and a null default all read the key as a string, with a
		// non-null default converted by toString().
		return sp.getString(key, defValue == null ? null : defValue.toString());
	}
}

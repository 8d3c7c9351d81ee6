/*
 * Gives one process-wide accessor to the private preferences file "ASSET_KEY", with a single
 * Editor reused by every save. Each save commits right away, and missing keys read as false, -1 or
 * null.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private static SharedPreferenceUtil instance;
	
	
	private SharedPreferenceUtil(Context context){
		sp = context.getSharedPreferences("ASSET_KEY", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	

	/**
	 * The first call's Context opens the file; later calls return the same instance whatever
	 * Context they pass.
	 */
	public static SharedPreferenceUtil getInstance(Context context){
		if(instance==null){
			return instance=new SharedPreferenceUtil(context);
		}
		return instance;
	}

	public boolean getBoolean(String key){
		return sp.getBoolean(key, false);
	}
	
	/**
	 * A stored -1 cannot be told apart from a missing key.
	 */
	public int getInt(String key){
		return sp.getInt(key, -1);
	}
	
	public String getString(String key){
		return sp.getString(key,null);
	}
	public void save(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void  save(String key, long value){
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void save(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	public void save(String key, boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
}

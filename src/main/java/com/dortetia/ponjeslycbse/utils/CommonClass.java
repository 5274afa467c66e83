/*
 * Wraps the private SharedPreferences file named by ConstValue.PREF_NAME with typed getters and
 * setters keyed by caller-supplied names. Login state is derived from the stored user id.
 */
package com.dortetia.ponjeslycbse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CommonClass {
	
	public SharedPreferences settings;
	Activity ac;
	public CommonClass(Activity ac) {
		this.ac = ac;
		settings = ac.getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);

	}
	/**
	 * This constructor leaves ac null; only the Activity constructor sets it.
	 */
	public CommonClass(Context context){
		settings = context.getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
	}
	public void setSession(String session_name, String session_val) {
		// commit() writes before returning, so the value is saved when the call ends, but it
		// blocks the calling thread.
		settings.edit().putString(session_name, session_val).commit();
	}
	public String getSession(String session_name) {
		return settings.getString(session_name, "");
	}
	
	public void setSessionint(String session_name, int session_val) {
		settings.edit().putInt(session_name, session_val).commit();
	}

	public int getSessionint(String session_name) {
		return settings.getInt(session_name, 0);
	}
	public void setSessionfloat(String session_name, float session_val) {
		settings.edit().putFloat(session_name, session_val).commit();
	}
	public float getSessionfloat(String session_name) {
		// A missing float key reads as 16f, whereas missing strings read as empty and ints as 0.
		return settings.getFloat(session_name, 16f);
	}
    public boolean is_user_login() {
        String user_id = getSession(ConstValue.USER_ID);
        // Any non-empty stored user id counts as logged in; an id that was never set reads as
        // empty.
        if (user_id != null && !user_id.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }
    }
}

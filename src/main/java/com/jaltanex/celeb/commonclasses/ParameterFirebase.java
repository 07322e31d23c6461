/*
 * Static helpers over the default SharedPreferences, with keys taken from string resources.
 * saveFirebaseInstanceId writes with commit, which blocks until the value is on disk. getSegmentId
 * parses its default from a resource string, so a non-numeric resource throws
 * NumberFormatException.
 */
package com.jaltanex.celeb.commonclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltanex.celeb.R;

public class ParameterFirebase {

    public static void saveFirebaseInstanceId(Context context,String token) {
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.pref_firebase_instance_id_key),token);
        editor.commit();
    }


    public static int getSegmentId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                context.getString(R.string.pref_segment),Integer.parseInt(context.getString(R.string.pref_segment_default)));
    }
}

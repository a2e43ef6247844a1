package it.htg.htghub.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Names of the log files already sent by FTP, kept in the preferences so they survive restarts.
 */
public class UploadTracker {

    private static final String PREF_UPLOAD_TRACKER = "PrefUploadTracker";
    private static final String KEY_UPLOADED = "uploaded";

    public static synchronized void markAsUploaded(Context context, String fileName) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPLOAD_TRACKER, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified: a copy is saved instead.
        Set<String> uploaded = new HashSet<>(prefs.getStringSet(KEY_UPLOADED, new HashSet<>()));
        uploaded.add(fileName);
        prefs.edit().putStringSet(KEY_UPLOADED, uploaded).apply();
    }

    public static synchronized boolean isUploaded(Context context, String fileName) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UPLOAD_TRACKER, Context.MODE_PRIVATE);
        return prefs.getStringSet(KEY_UPLOADED, new HashSet<>()).contains(fileName);
    }
}

// Stand-in for Firebase Crashlytics, served only as an AAR: keeps the custom keys and logs each
// recorded exception with them; sending moves the recorded ones to the sent list.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    /**
     * These are public so that tests can read them; the real class exposes no keys or reports.
     */
    public final Map<String, String> customKeys = new LinkedHashMap<>();
    public final List<Throwable> unsent = new ArrayList<>();
    public final List<Throwable> sent = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        customKeys.put(key, String.valueOf(value));
    }

    public void recordException(Throwable throwable) {
        unsent.add(throwable);
        Log.w("FirebaseCrashlytics", "recordException: " + throwable + " keys: " + customKeys);
    }

    public void sendUnsentReports() {
        sent.addAll(unsent);
        unsent.clear();
    }
}

// Stand-in for Google Analytics v3's EasyTracker (not served here). It sends nothing: it keeps what
// is set, the hits sent and the activities started and stopped, in memory.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    public final Map<String, String> fields = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    public final List<String> activities = new ArrayList<String>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        activities.add(activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        activities.remove(activity.getClass().getSimpleName());
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}

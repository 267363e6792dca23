/*
 * Stand-in for a usage analytics service's agent: logs each call and reports nothing.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class StatsAgent {
    private static final String TAG = "StatsAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}

/*
 * Stand-in for a usage analytics service's lifecycle agent: logs each call and reports nothing.
 */
package com.lifecycle.agent;

import android.content.Context;
import android.util.Log;

public class LifecycleAgent {
    private static final String TAG = "LifecycleAgent";

    public static void onCreate(Context context) {
        Log.i(TAG, "onCreate " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}

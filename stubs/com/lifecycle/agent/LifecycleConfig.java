/*
 * Stand-in for a usage analytics service's configuration: logs the call and reports nothing.
 */
package com.lifecycle.agent;

import android.util.Log;

public class LifecycleConfig {
    public static void configure(boolean enabled) {
        Log.i("LifecycleConfig", "configure " + enabled);
    }
}

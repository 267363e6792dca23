/*
 * Handles a tap on the splash skip button: it marks the first launch as over and the main screen
 * as started in the "FoodTrip" preferences, then opens MainActivity and closes the splash.
 */
package com.tordera.tacheng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class SkipButtonListener implements View.OnClickListener {
    final SplashActivity activity;

    SkipButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences settings = this.activity.getSharedPreferences("FoodTrip", Context.MODE_PRIVATE);
        settings.edit().putBoolean("FristIn", false).commit();
        // With StartMain true, the handler's pending message 4 finishes the splash without opening
        // MainActivity a second time.
        settings.edit().putBoolean("StartMain", true).commit();
        this.activity.startActivity(new Intent(this.activity, MainActivity.class));
        this.activity.finish();
    }
}

/*
 * Runs the splash sequence as a chain of delayed messages. Message 1 shows the first guide and the
 * skip button, 2 and 3 show the other guides, and 4 opens MainActivity unless skip already did,
 * then finishes the splash. Each step posts the next one 3000 ms later, so for a first-time user
 * step 4 runs 2000 + 3 × 3000 = 11000 ms after onCreate.
 */
package com.tordera.tacheng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The skip button appears with the first guide.
            case 1:
                this.activity.guide0Image.setVisibility(View.VISIBLE);
                this.activity.fadeIn(this.activity.guide0Image, 2000);
                this.activity.skipButton.setVisibility(View.VISIBLE);
                Message msg1 = new Message();
                msg1.what = 2;
                // activity.handler is this same handler, so each step queues the next one on
                // itself.
                this.activity.handler.sendMessageDelayed(msg1, 3000L);
                break;
            case 2:
                this.activity.guide1Image.setVisibility(View.VISIBLE);
                Message msg2 = new Message();
                msg2.what = 3;
                this.activity.handler.sendMessageDelayed(msg2, 3000L);
                break;
            case 3:
                this.activity.guide2Image.setVisibility(View.VISIBLE);
                Message msg3 = new Message();
                msg3.what = 4;
                this.activity.handler.sendMessageDelayed(msg3, 3000L);
                break;
            case 4:
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("FoodTrip", Context.MODE_PRIVATE);
                boolean bStart = sharedPreferences.getBoolean("StartMain", false);
                // A true StartMain means the skip button already set FristIn and started
                // MainActivity, so only finishing is left to do.
                if (!bStart) {
                    sharedPreferences.edit().putBoolean("FristIn", false).commit();
                    this.activity.startActivity(new Intent(this.activity, MainActivity.class));
                }
                this.activity.finish();
                break;
        }
        super.handleMessage(msg);
    }
}

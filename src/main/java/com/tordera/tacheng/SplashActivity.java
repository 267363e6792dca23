/*
 * Shows a splash screen that fades out a loading image, then either walks a first-time user
 * through three guide images or goes straight on to MainActivity. onCreate wires the views, clears
 * the StartMain flag and posts one delayed message to a SplashHandler, which drives the rest of
 * the sequence. The handler and the skip button share the StartMain and FristIn preference flags,
 * so a tap on skip stops the pending handler message from opening the main screen again.
 */
package com.tordera.tacheng;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.analytics.agent.StatsAgent;

public class SplashActivity extends Activity {
    private AlphaAnimation fadeOutAnimation = null;
    private AlphaAnimation fadeInAnimation = null;
    private ImageView loadingImage;
    ImageView guide0Image;
    ImageView guide1Image;
    ImageView guide2Image;
    Handler handler;
    Button skipButton;

    /**
     * The handler is built here so it already exists when onCreate posts to it; a Handler made
     * this way binds to the looper of the thread constructing the activity.
     */
    public SplashActivity() {
        this.handler = new SplashHandler(this);
    }

    private void fadeOut(View view, int duration) {
        if (view != null && duration >= 0) {
            // Cancelling the previous fade before replacing the field keeps only the newest
            // fade-out animation tracked.
            if (this.fadeOutAnimation != null) {
                this.fadeOutAnimation.cancel();
            }
            this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            this.fadeOutAnimation.setDuration(duration);
            // Fill-after holds the view at zero alpha once the fade ends, so it stays unseen while
            // still VISIBLE.
            this.fadeOutAnimation.setFillAfter(true);
            view.startAnimation(this.fadeOutAnimation);
        }
    }

    /**
     * Package-private because SplashHandler calls it to fade in the first guide image.
     */
    final void fadeIn(View view, int duration) {
        if (view != null && duration >= 0) {
            if (this.fadeInAnimation != null) {
                this.fadeInAnimation.cancel();
            }
            this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            this.fadeInAnimation.setDuration(duration);
            this.fadeInAnimation.setFillAfter(true);
            view.startAnimation(this.fadeInAnimation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.loadingImage = (ImageView) findViewById(R.id.splash_loading_image);
        this.loadingImage.setImageResource(R.drawable.bg_loading);
        fadeOut(this.loadingImage, 2000);
        this.guide0Image = (ImageView) findViewById(R.id.splash_guide_0_image);
        // The handler reveals these later.
        this.guide0Image.setVisibility(View.GONE);
        this.guide1Image = (ImageView) findViewById(R.id.splash_guide_1_image);
        this.guide1Image.setVisibility(View.GONE);
        this.guide2Image = (ImageView) findViewById(R.id.splash_guide_2_image);
        this.guide2Image.setVisibility(View.GONE);
        this.skipButton = (Button) findViewById(R.id.splash_skip_button);
        this.skipButton.setVisibility(View.GONE);
        this.skipButton.setOnClickListener(new SkipButtonListener(this));
        SharedPreferences sharedPreferences = getSharedPreferences("FoodTrip", Context.MODE_PRIVATE);
        // Clears a StartMain left true by an earlier skip; otherwise message 4 would finish this
        // splash without opening MainActivity.
        sharedPreferences.edit().putBoolean("StartMain", false).commit();
        // Defaults to true when the key has never been written. A returning user gets message 4
        // after 1000 ms. A first-time user gets message 1 after 2000 ms, when the loading image's
        // fade-out ends.
        boolean isFirstIn = sharedPreferences.getBoolean("FristIn", true);
        if (!isFirstIn) {
            Message msg = new Message();
            msg.what = 4;
            this.handler.sendMessageDelayed(msg, 1000L);
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        this.handler.sendMessageDelayed(msg, 2000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards these lifecycle calls to the StatsAgent analytics library.
        StatsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }
}

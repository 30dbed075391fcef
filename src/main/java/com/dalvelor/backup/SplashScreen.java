/*
 * Shows a welcome text, then after 1.5 seconds fades it out and fades in a Get Started button that
 * opens MainActivity. The delay runs on a Handler created on the main thread, and the screen
 * finishes itself when stopped.
 */
package com.dalvelor.backup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

public class SplashScreen extends AppCompatActivity {
    TextView welcomeText;
    Button getStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        welcomeText = findViewById(R.id.welcomeText);
        getStarted = findViewById(R.id.getStarted);


        Typeface typeface = Typeface.createFromAsset(getAssets(), "lato_bold.ttf");
        getStarted.setTypeface(typeface);
        welcomeText.setTypeface(typeface);

        final Animation fadeInAnimation = AnimationUtils.loadAnimation(this,R.anim.fade_in_animation);
        final  Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);

        // After 1500 ms the welcome text is hidden and the button shown, each with its fade
        // animation attached so the change is animated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                welcomeText.setAnimation(fadeOutAnimation);
                welcomeText.setVisibility(View.INVISIBLE);
                getStarted.setAnimation(fadeInAnimation);
                getStarted.setVisibility(View.VISIBLE);
            }
        },1500);


    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.getStarted:
                startActivity(new Intent(this,MainActivity.class));
                break;
        }
    }

    /**
     * Finishing on stop keeps the splash out of the back stack, so Back from MainActivity does not
     * return here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}

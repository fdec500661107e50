package app.builder.fragments;

import android.content.Intent;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.SplashActivity;

/**
 * Keeps the splash on screen for a moment, then starts MainActivity and finishes the splash. This
 * is the only way into MainActivity from the launcher.
 */
public class StartupThread extends Thread {

    public final SplashActivity splash;

    public StartupThread(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        try {
            sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Activities are started from the UI thread.
        splash.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splash.startActivity(new Intent(splash, MainActivity.class));
                splash.finish();
            }
        });
    }
}

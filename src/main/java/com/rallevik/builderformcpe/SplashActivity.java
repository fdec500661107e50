/*
 * Shows the splash logo with a shake animation, sets up the ad SDKs, starts StartupThread and
 * switches to fullscreen with the navigation bar hidden. AppLovin initialises asynchronously, and
 * ads are loaded only from its completion callback. isUrlReachable is a static helper that sends a
 * HEAD request and reports whether the server answered with 200.
 */
package com.rallevik.builderformcpe;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.sdk.ServiceSdk;
import app.builder.fragments.StartupThread;
import app.mapmanager.MapFiles;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.rallevik.builderformcpe.builder.AdsManager;

import java.net.HttpURLConnection;
import java.net.URL;

public class SplashActivity extends AppCompatActivity {
    public String mediaKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView logo = findViewById(R.id.icon);
        logo.startAnimation(AnimationUtils.loadAnimation(logo.getContext(), R.anim.shake));

        ServiceSdk.init(SplashActivity.this);
        ServiceSdk.setAppId("YOUR_APP_ID");
        AppLovinSdk.getInstance( SplashActivity.this ).setMediationProvider( "max" );

        AppLovinSdk.initializeSdk( SplashActivity.this, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Runs only after AppLovin reports initialisation, so ads are never loaded before
                // the SDK is ready.
                AdsManager.load(SplashActivity.this);
            }
        } );
        // StartupThread receives this activity and runs on its own thread.
        StartupThread thread = new StartupThread(this);
        thread.start();

        MapFiles.enterFullscreen(this);
        MapFiles.hideNavigationBar(this);
    }

    /**
     * Blocking network call, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Only a 200 response counts: redirects are not followed, so a
     * 302 returns false, and any exception also returns false.
     */
    public static boolean isUrlReachable(String requestURL) {
        int responseCode = -1;
        boolean reachable = false;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) (new URL(requestURL).openConnection());
            // Set on this connection only, so other requests in the process still follow redirects.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
            responseCode = connection.getResponseCode();
            reachable = (responseCode == HttpURLConnection.HTTP_OK);
            connection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return reachable;
    }
}

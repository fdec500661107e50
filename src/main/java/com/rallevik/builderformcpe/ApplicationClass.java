/*
 * Sets up process-wide services. It installs MultiDex when the base context is attached, then on
 * creation runs the DexBridge hook and initializes the Audience Network ad SDK and Firebase.
 */
package com.rallevik.builderformcpe;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.FirebaseApp;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ApplicationClass extends Application {

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/rallevik/builderformcpe/ApplicationClass;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        AudienceNetworkAds.initialize(this);

        FirebaseApp.initializeApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs this early so classes in secondary dex files can load before any other app code
        // needs them.
        MultiDex.install(this);
    }
}

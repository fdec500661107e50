// Stands in for AppLovin's com.applovin.sdk.AppLovinSdkConfiguration: what initializeSdk hands
// its listener. The app only receives it; it keeps the mediation provider that was set.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public final String mediationProvider;

    public AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }
}

package app.sdk;

import android.content.Context;

/**
 * The service SDK's entry point: init keeps the application context, setAppId the app id.
 */
public class ServiceSdk {

    public static Context context;
    public static String appId;

    public static void init(Context context) {
        ServiceSdk.context = context.getApplicationContext();
    }

    public static void setAppId(String appId) {
        ServiceSdk.appId = appId;
    }
}

package app.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;

import app.fragments.ShowHelpFragmentTask;
import app.fragments.ShowOfflineDialogTask;
import app.fragments.ShowProFragmentTask;
import app.fragments.ShowRecommendFragmentTask;
import app.fragments.ActivityCancelDialogListener;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.google.android.material.navigation.NavigationView;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.List;

/**
 * Handles item taps for the navigation drawer menu. Only works when the view's selection listener
 * is a MainActivity.
 */
public class DrawerItemListener implements MenuBuilder.Callback {

    public final NavigationView navigationView;

    public DrawerItemListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menubuilder) {

    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menubuilder, MenuItem menuitem) {
        // With no selection listener nothing happens, and the drawer is not closed either.
        NavigationView.OnNavigationItemSelectedListener listener = navigationView.listener;
        if (listener != null)
        {
            // The cast throws ClassCastException if the listener is any other type.
            MainActivity activity = (MainActivity)listener;
            final int item = menuitem.getItemId();
            Intent intent;
            FragmentManager fm =activity.getSupportFragmentManager();

            switch (item)
            {
                // Fragment-showing items are posted with a 300 ms delay. They run after
                // closeDrawer below has already been called.
                case R.id.drawer_help:
                    new Handler().postDelayed(new ShowHelpFragmentTask(activity, fm), 300);
                    activity.navigationView.setCheckedItem(R.id.drawer_help);
                    break;
                // The catalog is shown at once by clearing the back stack, with no delay.
                case R.id.drawer_catalog:
                    activity.clearBackStack();
                    activity.navigationView.setCheckedItem(R.id.drawer_catalog);
                    break;
                case R.id.drawer_recovery:
                    new Handler().postDelayed(new ShowRecommendFragmentTask(activity, fm), 300);
                    activity.navigationView.setCheckedItem(R.id.drawer_recovery);
                    break;
                case R.id.drawer_rate:
                    // The same package id feeds both the market URI and the web fallback.
                    final String appName = activity.getPackageName();//the application's package name
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appName));
                    boolean marketFound = false;

                    //find all applications able to handle the intent
                    final List<ResolveInfo> otherApps = activity.getPackageManager()
                            .queryIntentActivities(intent, 0);
                    // Takes the first handler owned by the Play Store package. Other apps that
                    // accept market URIs are ignored.
                    for (ResolveInfo otherApp : otherApps)
                    {
                        //look for Google Play application
                        if (otherApp.activityInfo.applicationInfo.packageName
                                .equals("com.android.vending"))
                        {

                            ActivityInfo otherAppActivity = otherApp.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    otherAppActivity.applicationInfo.packageName,
                                    otherAppActivity.name
                            );
                            // this make sure only the Google Play app is allowed to
                            // intercept the intent
                            intent.setComponent(componentName);
                            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                            marketFound = true;
                            break;

                        }
                    }

            /*if GooglePlay application was not found, open link with a regular
            browser app*/
                    if (!marketFound) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + appName));
                        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                    }
                    break;
                case R.id.drawer_contact:
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example\n" }); // email address here

                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.title_activity_main_));
                    intent.putExtra(Intent.EXTRA_TEXT, "");

                    // Only this launch catches ActivityNotFoundException and turns it into a
                    // toast.
                    try {
                        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.drawer_privacy:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://policy.example/privacy_policy.html"));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                    break;
                case R.id.drawer_disclaimer:
                    TextView tv = new TextView(activity);
                    final SpannableString s = new SpannableString(activity.getString(R.string.about_text_disclaimer));
                    Linkify.addLinks(s, Linkify.WEB_URLS);
                    tv.setText(s);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The same dimension is used for all four sides.
                    tv.setPadding((int) activity.getResources().getDimension(R.dimen.about_padding), (int) activity.getResources().getDimension(R.dimen.about_padding), (int) activity.getResources().getDimension(R.dimen.about_padding), (int) activity.getResources().getDimension(R.dimen.about_padding));
                    // The dialog cannot be dismissed by back or outside taps. The OK button and
                    // its listener are the only way out.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.about_disclaimer))
                            .setView(tv)
                            .setCancelable(false)
                            .setNegativeButton(activity.getString(android.R.string.ok), new ActivityCancelDialogListener(activity));
                    builder.create().show();
                    break;
                case R.id.drawer_cancel:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                    break;
                case R.id.drawer_restore:
                    activity.restorePurchase();
                    break;
                case R.id.drawer_premium:
                    activity.openShop();
                    break;
                case R.id.drawer_pro:
                    new Handler().postDelayed(new ShowProFragmentTask(activity, fm), 300);
                    activity.navigationView.setCheckedItem(R.id.drawer_pro);
                    break;
                case R.id.drawer_more:
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                    break;
                case R.id.drawer_share:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.interface_share_text));
                    intent.setType("text/plain");
                    intent = Intent.createChooser(intent, activity.getString(R.string.interface_share));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                    break;
                // Unlike the other delayed items, this one does not set a checked item.
                case R.id.drawer_offline:
                    new Handler().postDelayed(new ShowOfflineDialogTask(activity, fm), 300);
                    break;
            }
            // Runs for every item id, including ones no case matches.
            activity.drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Returns false even when an item was handled, so the selection is never reported as
        // consumed.
        return false;
    }

    /**
     * Every launch in this class goes through here. A null intent is ignored, and the intent is
     * passed to ad-click detection before it starts.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        BrandSafetyUtils.detectAdClick(intent,"com.google.ads");
        activity.startActivity(intent);
    }
}

/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a fragment container whose
 * first fragment is picked from the "start_from" preference, a diamond balance label and a
 * remove-ads button. onCreate wires these up in order, schedules a daily 17:30 broadcast alarm,
 * runs the rate prompt and asks for storage permission. After that, drawer taps and the back key
 * drive fragment changes through the support FragmentManager, whose bottom back-stack entry acts
 * as the base screen. Access to the game's world folder goes through showPermissionDialog and
 * folderPickerLauncher, which stores the chosen tree URI. Premium state from BillingUtils hides
 * the balance and purchase UI, and refresh recreates the activity once the user is premium.
 */
package com.rallevik.builderformcpe;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.ActivityCancelDialogListener;
import app.fragments.AllBuildingsFragment;
import app.fragments.PickBuildingFragment;
import app.fragments.ChooseMapFragment;
import app.fragments.DismissDialogListener;
import app.fragments.DismissDialogListener2;
import app.fragments.HelpFragment;
import app.fragments.RewardedAdDialogListener;
import app.fragments.ShowHelpFragmentTask;
import app.fragments.ShowOfflineDialogTask;
import app.fragments.ShowProFragmentTask;
import app.fragments.ShowRecommendFragmentTask;
import app.fragments.WeeklySubscriptionListener;
import app.mapmanager.BalanceStore;
import app.mapmanager.FragmentNavigator;
import app.mapmanager.MapFiles;
import app.dialog.AnimatedDialog;

import com.rallevik.builderformcpe.builder.AdsManager;
import com.rallevik.builderformcpe.data.model.SharedPreference;
import com.rallevik.builderformcpe.data.util.ShowNotification;
import com.rallevik.builderformcpe.subscription.BillingUtils;
import com.rallevik.builderformcpe.subscription.PlayBillingHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import rate.dialog.core.RateCallback;
import rate.dialog.core.RateCancelListener;
import rate.dialog.core.RateDialogHelper;
import rate.dialog.core.RateManager;
import rate.dialog.core.RateNoListener;
import rate.dialog.core.RateOkListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Main activity of the app. Starts the right fragment depending on SharedPreferences configuration.
 */

public class MainActivity extends PlayBillingHelper implements NavigationView.OnNavigationItemSelectedListener {

    public static int startCount = 1;
    public StorageManager storageManager;
    public DrawerLayout drawerLayout;
    /**
     * Process-wide flag loaded near the end of onCreate from the "is_offline" preference; any
     * nonzero stored int makes it true.
     */
    public static boolean isOffline = false;
    /**
     * Holds the start fragment chosen from the "start_from" preference in onCreate.
     */
    public Fragment currentFragment;
    public NavigationView navigationView;
    public View coordinatorLayout;
    /**
     * Set by the first back press on the base screen and cleared by a Runnable posted 2000 ms
     * later; a second press while it is still true exits the process.
     */
    public boolean exitPending = false;
    /**
     * Created in onCreate before updateBalance runs, because updateBalance reads the balance
     * through it.
     */
    public BalanceStore balanceHelper;
    public TextView  toolbarTitle;
    /**
     * Assigned inside updateBalance rather than directly in onCreate, so updateBalance must run
     * before the click listener is attached to it.
     */
    public TextView  balanceText;

    /**
     * A new dialog is built on each tap of removeAdsButton; refresh dismisses whichever one is
     * current.
     */
    public AlertDialog removeAdsDialog;
    public ImageView removeAdsButton, premiumIcon;
    public boolean ready = false;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. On RESULT_OK with data it takes read/write access to the
     * picked tree and keeps the URI only if the tree is the com.mojang folder; any other folder
     * shows a toast and reopens the permission dialog, so the user is asked again until a valid
     * folder is picked or the dialog is cancelled.
     */
    public ActivityResultLauncher<Intent> folderPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();

                    DocumentFile documentFile = DocumentFile.fromTreeUri(this,uri);
                    // The permissions are granted and persisted before the folder is checked.
                    // takePersistableUriPermission keeps access to the tree across app restarts.
                    grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION );

                    // The name comparison ignores case, and the tree must be both readable and
                    // writable to be accepted.
                    if(documentFile.getName().equalsIgnoreCase("com.mojang") && documentFile.canRead() &&  documentFile.canWrite()) {
                        final ProgressDialog progress = new ProgressDialog(this);
                        progress.setTitle(getResources().getString(R.string.loading));
                        progress.setMessage(getResources().getString(R.string.finding_minecraft_world));
                        progress.setCancelable(false);

                        SharedPreference sharedPreference = new SharedPreference();
                        // Stores the accepted tree URI so the world folder can be opened again
                        // later without the picker.
                        sharedPreference.setMojangUri(this,uri);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.choose_mojang_folder), Toast.LENGTH_SHORT).show();
                        // Reopening the dialog lets the user launch the picker again straight
                        // after the toast.
                        showPermissionDialog();
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the top toolbar (ActionBar) and the hamburger menu.
        if(!BillingUtils.isPremiumUser(this))
            openShop();
        // For non-premium users the shop is started before the layout is even set. The rest of
        // onCreate still runs, so this activity is built underneath the shop screen.
        setContentView(R.layout.activity_main);

        // Kept for showPermissionDialog, which asks it for the primary volume's tree intent on API
        // 30 and up.
        storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls further down, which return null until a
        // support action bar is set.
        setSupportActionBar(toolbar);

        toolbarTitle = findViewById(R.id.main_toolbar_title);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Ties the toolbar's navigation button to the drawer. The two strings are accessibility
        // descriptions for the open and closed states.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);
        // Makes the toggle icon match the drawer's current open or closed state.
        toggle.syncState();

        balanceHelper = new BalanceStore(this);
        // Besides filling the label, this call assigns balanceText, which the balance click
        // listener set later depends on.
        updateBalance();
        // Set notification time to 5:30 PM
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        // Example: opened at 18:00, today's 17:30 is already past, so the first alarm moves to
        // 17:30 tomorrow; opened at 09:00, it stays today.
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_MONTH, 1); // 17:30 passed: tomorrow

        Intent intent = new Intent(getApplicationContext(), ShowNotification.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Same context, request code 0 and an equal intent on every launch, so the same
        // PendingIntent is produced each time. setRepeating then replaces the earlier alarm
        // instead of adding another. FLAG_IMMUTABLE satisfies the mutability flag that newer
        // Android versions require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP fires on wall-clock time even while the device sleeps, and INTERVAL_DAY
        // repeats it roughly daily, since repeating alarms are inexact on modern Android.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);


        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        // Banner shown regardless of premium state here; AdsManager decides what to do with it.
        AdsManager.showBanner(this);
        navigationView = findViewById(R.id.nav_view);

        premiumIcon =  findViewById(R.id.iv_premium);
        // Non-premium users go to the shop; premium users only see a confirmation snackbar.
        premiumIcon.setOnClickListener(v -> {
            if(!BillingUtils.isPremiumUser(MainActivity.this)){
                openShop();
            } else {
                Snackbar.make(drawerLayout, getString(R.string.message_premium), BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        });
        navigationView.setNavigationItemSelectedListener(this);

        // For premium users the offline item is shown, the buy-premium item is hidden and the icon
        // switches to the crown drawable.
        if(BillingUtils.isPremiumUser(this)){
            navigationView.getMenu().findItem(R.id.drawer_offline).setVisible(true);
            navigationView.getMenu().findItem(R.id.drawer_premium).setVisible(false);

            premiumIcon.setBackground(getResources().getDrawable(R.drawable.crownnext));
        }
        // Listener listens for changes in the backstack to update the hamburger icon
        final View.OnClickListener toolbarNavigationClickListener = toggle
                .getToolbarNavigationClickListener();
        // setToolbarNavigationClickListener replaces the toggle's listener, so the original one is
        // captured just above and restored when the stack shrinks back. Example: base fragment
        // plus Help gives 2 entries, so the button shows a back arrow that pops Help; after the
        // pop there is 1 entry, so the hamburger and drawer behaviour return.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    toggle.setDrawerIndicatorEnabled(false);
                    toggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                    toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSupportFragmentManager().popBackStack();
                        }
                    });
                } else {
                    toggle.setDrawerIndicatorEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
                    toggle.setToolbarNavigationClickListener(toolbarNavigationClickListener);

                    // Back on the base screen, the drawer selection is reset to the catalog item.
                    navigationView.setCheckedItem(R.id.drawer_catalog);
                }
            }
        });
        // Used as the anchor for the double-back-to-exit snackbar in onKeyDown.
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        // get the screen size
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float dpWidth = metrics.widthPixels / metrics.density;
        final float dpHeight = metrics.heightPixels / metrics.density;
        // Smallest screen side in dp. Example: 1080×1920 px at density 3.0 gives 360×640 dp, so
        // 360.
        final float screenSize = Math.min(dpWidth, dpHeight);

        // manually call clearBackStack()
        clearBackStack();
        // Start the next fragment
        // Back stack doesn't need to be managed as its already cleared
        SharedPreferences flagSharedPreferences = getSharedPreferences("start_from", MODE_PRIVATE);
        // Missing key reads as "0", which falls through to the default fragment.
        String flag = flagSharedPreferences.getString("start_from", "0");
        switch (flag) {
            // One-shot redirect: the flag is reset to "0" so the next launch opens the default
            // screen again.
            case "1":
                currentFragment = new PickBuildingFragment();
                SharedPreferences.Editor editor = getSharedPreferences("start_from", MODE_PRIVATE).edit();
                editor.putString("start_from", "0");
                editor.apply();
                break;
            // Also writes "1" into the separate "flag" preference before resetting "start_from"
            // the same way as case "1".
            case "2":
                currentFragment = new ChooseMapFragment();

                editor = getSharedPreferences("flag", MODE_PRIVATE).edit();
                editor.putString("flag", "1");
                editor.apply();

                editor = getSharedPreferences("start_from", MODE_PRIVATE).edit();
                editor.putString("start_from", "0");
                editor.apply();
                break;
            // Covers "0" and any other stored value.
            default:
                currentFragment = new AllBuildingsFragment();
                break;
        }

        // The fragment is shown only after clearBackStack has trimmed any back stack restored on
        // recreation.
        FragmentNavigator.showFragment(currentFragment,getSupportFragmentManager(),"frg_main");

        // Double-checked lazy creation of the shared RateManager; the synchronized block keeps two
        // threads from each creating an instance.
        if (RateManager.instance == null) {
            synchronized (RateManager.class) {
                if (RateManager.instance == null) {
                    RateManager.instance = new RateManager(this);
                }
            }
        }
        RateManager rateManager = RateManager.instance;
        // Thresholds used below: at least 5 launches, 2 days since install, and 1 day past the
        // stored remind time. debug is false, so all conditions must hold.
        rateManager.installDays = 2;
        rateManager.launchTimes = 5;
        rateManager.remindInterval = 1;
        rateManager.debug = false;
        RateCallback rateCallback = new RateCallback() {
            @Override
            public void onRateResult(int rate) {
                Log.d(MainActivity.class.getName(), Integer.toString(rate));
            }
        };
        RateDialogHelper dialogHelper = rateManager.dialogHelper;
        // The helper keeps the callback only through a WeakReference.
        dialogHelper.callbackRef = new WeakReference<>(rateCallback);

        // Monitor app launch times
        SharedPreferences ratePreferences = rateManager.context.getSharedPreferences("android_rate_pref_file", MODE_PRIVATE);
        // A stored value of 0 means no install date yet, so the first launch records the current
        // time.
        if (ratePreferences.getLong("android_rate_install_date", 0L) == 0L) {
            SharedPreferences.Editor installEditor = ratePreferences.edit();
            installEditor.putLong("android_rate_install_date", new Date().getTime());
            installEditor.apply();
        }
        // Counted on every onCreate, so activity recreations (configuration changes, refresh) also
        // add to the launch count.
        int launchTimes = ratePreferences.getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences.Editor launchEditor = ratePreferences.edit();
        launchEditor.putInt("android_rate_launch_times", launchTimes);
        launchEditor.apply();

        // Show the rate dialog when debugging or when all conditions are met
        if (rateManager.debug
                || (ratePreferences.getBoolean("android_rate_is_agree_show_dialog", true)
                && ratePreferences.getInt("android_rate_launch_times", 0) >= rateManager.launchTimes
                && RateManager.isOverDate(ratePreferences.getLong("android_rate_install_date", 0L), rateManager.installDays)
                && RateManager.isOverDate(ratePreferences.getLong("android_rate_remind_interval", 0L), rateManager.remindInterval))) {
            // Avoids showing a dialog on an activity that is already finishing, since its window
            // could not be attached.
            if (!isFinishing()) {
                RateDialogHelper rateDialogHelper = rateManager.dialogHelper;
                int sdk = Build.VERSION.SDK_INT;
                // API 21 and 22 get a custom dialog style; passing 0 uses the default dialog
                // theme.
                android.app.AlertDialog.Builder rateBuilder = new android.app.AlertDialog.Builder(this,
                        (sdk == Build.VERSION_CODES.LOLLIPOP || sdk == Build.VERSION_CODES.LOLLIPOP_MR1) ? R.style.CustomLollipopDialogStyle : 0);
                rateBuilder.setMessage(getString(R.string.rate_dialog_message));
                rateBuilder.setTitle(getString(R.string.rate_dialog_title));
                rateBuilder.setCancelable(false);
                Reference<RateCallback> callbackRef = rateDialogHelper.callbackRef;
                // If the weak reference has been cleared, the button listeners receive a null
                // callback.
                RateCallback callback = callbackRef != null ? callbackRef.get() : null;
                rateBuilder.setPositiveButton(getString(R.string.rate_dialog_ok), new RateOkListener(rateDialogHelper, this, callback));
                rateBuilder.setNeutralButton(getString(R.string.rate_dialog_cancel), new RateCancelListener(this, callback));
                rateBuilder.setNegativeButton(getString(R.string.rate_dialog_no), new RateNoListener(this, callback));
                rateBuilder.create().show();
            }
        }


        // Runtime permission requests exist only from API 23; earlier versions grant storage
        // access at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        }

        isOffline = getSharedPreferences("is_offline", MODE_PRIVATE).getInt("is_offline", 0) != 0;

        navigationView.getMenu().findItem(R.id.drawer_pro).setTitle(R.string.menu_3_pro);

        // Opens an AnimatedDialog offering a rewarded ad or closing. The listener works only
        // because updateBalance has already assigned balanceText.
        balanceText.setOnClickListener(v -> {
            AnimatedDialog.Builder builder = new AnimatedDialog.Builder(null);
            builder.context = this;
            builder.style = 3;
            builder.title = getResources().getString(R.string.get_diamonds);
            builder.message = getResources().getString(R.string.get_diamonds_msg);
            String watchAd = getResources().getString(R.string.watch_ad);
            builder.buttons.add(new AnimatedDialog.ButtonOptions(builder.context, watchAd, -1, -1, 3, 4, new RewardedAdDialogListener(MainActivity.this)));
            String close = getResources().getString(R.string.close);
            builder.buttons.add(new AnimatedDialog.ButtonOptions(builder.context, close, -1, -1, 1, 4, new DismissDialogListener2(MainActivity.this)));
            AnimatedDialog dialog;
            // themeResId is left at its default, so this picks the constructor without a theme
            // unless the builder sets one.
            if (builder.themeResId == 0) {
                dialog = new AnimatedDialog(builder.context, null);
            } else {
                dialog = new AnimatedDialog(builder.context, builder.themeResId, null);
            }
            dialog.setOnDismissListener(null);
            // The dialog builds its content from these builder fields when it is shown.
            dialog.params = builder;
            dialog.show();
        });

        removeAdsButton = findViewById(R.id.btn_remove_ads);
        removeAdsButton.setOnClickListener(v -> {
            // Not cancelable, so only the close button or refresh dismisses it.
            removeAdsDialog = new AlertDialog.Builder(MainActivity.this).create();
            removeAdsDialog.setCancelable(false);
            // Shown before the custom layout is set: AlertDialog installs its own content when it
            // is first shown, which would overwrite a view set earlier.
            removeAdsDialog.show();
            LayoutInflater layoutInflater = getLayoutInflater();
            View removeAds = layoutInflater.inflate(R.layout.layout_activity_shop_popup, null);

            // Setup the UI according to the button
            ConstraintLayout buy_trial =  removeAds.findViewById(R.id.buy_trial);
            ImageView close =  removeAds.findViewById(R.id.button_close);
            TextView price =  removeAds.findViewById(R.id.subs_price);
            TextView billing_cycle =  removeAds.findViewById(R.id.label_billing);
            // Price and period text come from getProductPrice and getBillingPeriod.
            price.setText(getProductPrice());
            billing_cycle.setText(getBillingPeriod());

            // Pulses the buy area from scale 1.0 to 1.1 over 666 ms, then back in reverse,
            // forever, so one full pulse lasts 1332 ms.
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(buy_trial,
                    PropertyValuesHolder.ofFloat("scaleX",  1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f));
            scaleDown.setDuration(666);
            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

            scaleDown.start();

            removeAdsDialog.getWindow().setContentView(removeAds);
            close.setOnClickListener(new DismissDialogListener(MainActivity.this));
            // The buy area starts the weekly subscription flow through WeeklySubscriptionListener.
            buy_trial.setOnClickListener(new WeeklySubscriptionListener(MainActivity.this));
        });
        // Applied last, after all views are set up.
        MapFiles.hideNavigationBar(this);
        MapFiles.enterFullscreen(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        try {
            // Only handles request code 123, which requestStoragePermission uses, with exactly one
            // result. A grant stores the "GRANTED" marker that isStorageReady reads; a denial only
            // shows a toast.
            if (requestCode == 123 && grantResults.length == 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    try {
                        Toast.makeText(this, "WRITE_Denied", Toast.LENGTH_SHORT).show();
                    } catch (Exception exception) {
                        Log.i("MainActivity", "Error while making toast");
                    }
                } else {
                    final SharedPreferences.Editor editor = getSharedPreferences("permission", MODE_PRIVATE).edit();
                    editor.putString("permission", "GRANTED");
                    editor.apply();
                    Log.i("MainActivity", "Permissions granted!");
                }
            }
        } catch (Exception exception) {
            // An exception here returns early, so super.onRequestPermissionsResult is skipped in
            // that case.
            exception.printStackTrace();
            Log.i("MainActivity", "Error while request permissions");
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns false when a request was started, with the answer arriving later in
     * onRequestPermissionsResult; returns true when the permission is already held, after writing
     * the "GRANTED" marker immediately.
     */
    public boolean requestStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            return false;
        } else {
            final SharedPreferences.Editor editor = getSharedPreferences("permission", MODE_PRIVATE).edit();
            editor.putString("permission", "GRANTED");
            editor.apply();
        }
        return true;
    }

    /**
     * True once the storage permission is granted, and always from API 30 on, where the
     * document-tree checks that follow do the work.
     */
    public boolean isStorageReady() {
        // Example: on API 29 with no stored marker this is false; on API 30 it is true even if the
        // marker was never written.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || "GRANTED".equals(getSharedPreferences("permission", MODE_PRIVATE).getString("permission", ""));
    }

    /**
     * Re-finds the label on each call, writes a negative stored balance back as 0 before showing
     * it, and hides the label entirely for premium users. Example: a stored -3 is written as 0 and
     * "0" is displayed.
     */
    public void updateBalance(){
        balanceText = findViewById(R.id.balance);
        if(!BillingUtils.isPremiumUser(this)) {
            if (balanceHelper.getBalance() < 0) {
                balanceHelper.preferences.edit().putInt("balance", 0).apply();
            }
            balanceText.setText(String.valueOf(balanceHelper.getBalance()));

        }else{
            balanceText.setVisibility(View.GONE);
        }
    }

    /**
     * Clear all entries from backstack
     */
    public final void clearBackStack() {
        // Pops the entry at index 1 and everything above it, leaving only the base entry. Example:
        // [main, help, pro] becomes [main]; with 0 or 1 entries nothing happens.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back key order: close an open drawer first, then pop if more than the base entry remains,
     * and otherwise use the double-press exit. Example: on the base screen, a press sets
     * exitPending and shows the snackbar; a second press within 2000 ms reaches System.exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FragmentManager fm = getSupportFragmentManager();
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return true;
                } else if (fm.getBackStackEntryCount() > 1) {
                    // fm.getBackStackEntryCount() > 1 because we don't want to pop backstack below the first fragment
                    fm.popBackStack();
                    return true;
                } else if (exitPending) {
                    // Ends the whole process at once, without finishing the activity normally.
                    System.exit(0);
                } else {
                    exitPending = true;
                    Snackbar.make(coordinatorLayout, getString(R.string.double_exit), BaseTransientBottomBar.LENGTH_SHORT).show();
                }
                // Posted for every back press that reaches the base screen; the drawer and pop
                // branches return before this line.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only the help item is handled here; the result still comes from super.
        switch (item.getItemId()) {
            case R.id.menu_help: {
                FragmentNavigator.showFragment(new HelpFragment(),fragmentManager,"frag_help");
                navigationView.setCheckedItem(R.id.drawer_help);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer item taps. Every item closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuitem) {
            // Fragment-showing items are posted with a 300 ms delay, so they run after closeDrawer
            // at the end of this method has started. The method returns false, so NavigationView
            // does not mark the tapped item itself; items that should appear selected call
            // setCheckedItem explicitly.
            final int item = menuitem.getItemId();
            Intent intent;
            FragmentManager fm =getSupportFragmentManager();

            switch (item)
            {
                case R.id.drawer_help:
                    new Handler().postDelayed(new ShowHelpFragmentTask(this, fm), 300);
                    navigationView.setCheckedItem(R.id.drawer_help);
                    break;
                case R.id.drawer_catalog:
                    // Trimming to the base entry also triggers the back-stack listener, which
                    // restores the hamburger icon.
                    clearBackStack();
                    navigationView.setCheckedItem(R.id.drawer_catalog);
                    break;
                case R.id.drawer_recovery:
                    new Handler().postDelayed(new ShowRecommendFragmentTask(this, fm), 300);
                    navigationView.setCheckedItem(R.id.drawer_recovery);
                    break;
                case R.id.drawer_rate:
                    // Looks for the Play Store among the apps that can handle the market URI and
                    // pins the intent to it; without a match it falls back to the store's web
                    // page.
                    final String appName = getPackageName();//the application's package name
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appName));
                    boolean marketFound = false;

                    //find all applications able to handle the intent
                    final List<ResolveInfo> otherApps = getPackageManager()
                            .queryIntentActivities(intent, 0);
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
                            // Stops at the first match, so the intent is launched once.
                            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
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
                        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
                    }
                    break;
                case R.id.drawer_contact:
                    // A chooser over mail-capable apps with the address, the subject and an empty
                    // body filled in.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" }); // email address here

                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_activity_main_));
                    intent.putExtra(Intent.EXTRA_TEXT, "");

                    try {
                        // If no activity can take the intent, the exception is caught and a toast
                        // is shown instead.
                        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.drawer_privacy:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://policy.example/privacy_policy.html"));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
                    break;
                case R.id.drawer_disclaimer:
                    // Shows the disclaimer with web URLs made clickable; the same padding
                    // dimension is used on all four sides. The dialog can only be closed with its
                    // OK button.
                    TextView tv = new TextView(this);
                    final SpannableString s = new SpannableString(getString(R.string.about_text_disclaimer));
                    Linkify.addLinks(s, Linkify.WEB_URLS);
                    tv.setText(s);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setPadding((int) getResources().getDimension(R.dimen.about_padding), (int) getResources().getDimension(R.dimen.about_padding), (int) getResources().getDimension(R.dimen.about_padding), (int) getResources().getDimension(R.dimen.about_padding));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.about_disclaimer))
                            .setView(tv)
                            .setCancelable(false)
                            .setNegativeButton(getString(android.R.string.ok), new ActivityCancelDialogListener(this));
                    builder.create().show();
                    break;
                case R.id.drawer_cancel:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
                    break;
                case R.id.drawer_restore:
                    // Starts the purchase restore defined outside this class.
                    restorePurchase();
                    break;
                case R.id.drawer_premium:
                    openShop();
                    break;
                case R.id.drawer_pro:
                    new Handler().postDelayed(new ShowProFragmentTask(this, fm), 300);
                    navigationView.setCheckedItem(R.id.drawer_pro);
                    break;
                case R.id.drawer_more:
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
                    break;
                case R.id.drawer_share:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.interface_share_text));
                    intent.setType("text/plain");
                    intent = Intent.createChooser(intent, getString(R.string.interface_share));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
                    break;
                case R.id.drawer_offline:
                    new Handler().postDelayed(new ShowOfflineDialogTask(this, fm), 300);
                    break;
            }
            // Runs for every item, including the ones handled after a delay.
            drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Every drawer launch goes through here. A null intent is ignored, and the intent is
     * passed to ad-click detection before it starts.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        // Logs the call before the null check, so a null intent is logged but starts nothing.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        BrandSafetyUtils.detectAdClick(intent,"com.google.ads");
        activity.startActivity(intent);
    }

    /**
     * Called from onCreate for non-premium users, from the premium icon and from the drawer's
     * premium item.
     */
    public final void openShop(){
        startActivity(new Intent(this, ActivityShop.class));
    }

    public void showPermissionDialog(){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permission))
                .setMessage(getResources().getString(R.string.we_need_permissions_to_acces_minecraft_world))
                .setPositiveButton(getResources().getString(R.string.grant_permission), new DialogInterface.OnClickListener() {
                    // Builds a folder-picker intent that tries to open directly in the game's
                    // com.mojang folder, then starts the picker through folderPickerLauncher.
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                             // On API 30 and up, the intent built above is replaced by the primary
                             // volume's tree intent, which carries an initial location.
                             intent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                        }
                        String startDir = "Android%2Fdata%2Fcom.mojang.minecraftpe%2Ffiles%2Fgames%2Fcom.mojang";
                        // Null for the plain intent, so older versions open the picker at its
                        // default location.
                        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

                        // The plain intent carries no initial location
                        if (uri != null) {
                            String uriString = uri.toString();
                            // Turns the volume's root URI into a document URI and appends the
                            // encoded path. Example: X/root/Y becomes X/document/Y%3A%2F followed
                            // by startDir, where %3A is a colon and %2F a slash.
                            uriString = uriString.replace("/root/", "/document/");
                            startDir = uriString + "%3A%2F" + startDir;
                            uri = Uri.parse(startDir);
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                        }
                        folderPickerLauncher.launch(intent);
                        // GuideActivity is started right after the picker launch.
                        startActivity(new Intent(MainActivity.this, GuideActivity.class));
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .create()
                .show();
    }

    @Override
    public void refresh() {
        if(BillingUtils.isPremiumUser(this))
            recreate();
        if(removeAdsDialog!= null)
            removeAdsDialog.dismiss();
    }
}

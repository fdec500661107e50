/*
 * Robolectric tests of the rate prompt gate and of the daily notification alarm, driven through
 * host Start and repeated MainActivity launches. Each test starts with RateManager's shared
 * instance cleared and a fresh phone folder. It then writes the rate preferences directly (install
 * date, launch count, remind time) to put the app at a chosen point of the gate. launch counts one
 * more MainActivity start and reports whether a new dialog appeared. press clicks a prompt button
 * and drains the main looper so its effects land before the next check, and localTime swaps the
 * JVM default zone, which tearDown puts back.
 */
package com.rallevik.builderformcpe;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import host.Phone;
import host.Start;
import rate.dialog.core.RateManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateNotifyTest {
    /**
     * Millisecond spans; DAY is 86,400,000.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The zone in force before the test, restored after each one because localTime replaces the
     * JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;
    private SharedPreferences rate;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Clears the rate manager's shared instance so a count or choice from an earlier test does
        // not carry over.
        RateManager.instance = null;
        Phone.install(folder.newFolder("phone"));
        app = RuntimeEnvironment.getApplication();
        // These are the file and keys the rate code reads, so writing them here sets the gate's
        // inputs.
        rate = app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Launches MainActivity once more; the rate prompt it shows, or null. */
    private AlertDialog launch() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Identity comparison: an unchanged latest dialog means this launch showed none.
        return prompt == before ? null : prompt;
    }

    private void installed(long daysAgo, int launches) {
        // Install date is moved back by whole days, e.g. daysAgo 3 sets it 259,200,000 ms before
        // now.
        rate.edit().putLong("android_rate_install_date", System.currentTimeMillis() - daysAgo * DAY)
                .putInt("android_rate_launch_times", launches).commit();
    }

    private static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Click handlers may post work; idling runs it before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The clock reads this local time of day now: the default zone the code's Calendar uses moves there. */
    private static void localTime(long timeOfDay) {
        // floorMod keeps the offset within 0..DAY so that now plus offset reads timeOfDay: at
        // 10:00 UTC, asking for 20:00 gives 10 h and asking for 09:00 gives 23 h.
        long offset = Math.floorMod(timeOfDay - System.currentTimeMillis(), DAY);
        // Offsets over half a day are made negative, so 23 h becomes -1 h and the zone stays
        // within twelve hours either way.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "test"));
    }

    @Test
    public void promptAfterFiveLaunchesTwoDaysOnAndRateOpensTheStoreOnce() throws Exception {
        // Four recorded launches plus the one Start makes come to five, and three days passes the
        // two-day wait.
        installed(3, 4);
        new Start().launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) store = next;
        assertEquals("market://details?id=com.rallevik.builderformcpe", store.getDataString());
        // Once the user has rated, a further launch shows no prompt.
        assertNull(launch());
    }

    @Test
    public void gateLaterAndNo() {
        installed(3, 3);
        assertNull(launch()); // the fourth launch
        installed(1, 10);
        assertNull(launch()); // installed a day ago
        installed(3, 10);
        press(launch(), DialogInterface.BUTTON_NEUTRAL); // later
        // Right after "later", the next launch stays quiet.
        assertNull(launch());
        // Sets the remind time 25 hours back, past the one-day wait.
        rate.edit().putLong("android_rate_remind_interval", System.currentTimeMillis() - DAY - HOUR).commit();
        AlertDialog again = launch(); // a day on
        assertNotNull(again);
        press(again, DialogInterface.BUTTON_NEGATIVE); // no
        // Clearing the remind time still gives no prompt, so "no" is kept separately from the
        // reminder.
        rate.edit().putLong("android_rate_remind_interval", 0).commit();
        assertNull(launch());
    }

    @Test
    public void dailyAlarmAfterHalfPastFiveGoesToTomorrowAndPostsTheNotification() throws Exception {
        // Local 20:00 is past 17:30, so the next trigger is tomorrow: 17:30 - 20:00 + 24 h = 21.5
        // h ahead.
        localTime(20 * HOUR);
        long now = System.currentTimeMillis();
        new Start().launch();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(now + 21 * HOUR + HOUR / 2, alarm.triggerAtTime, 60_000); // tomorrow 17:30
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Firing the alarm and idling the looper lets its receiver post the notification.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(1005);
        // Inflates the RemoteViews into a throwaway parent so its label can be read.
        TextView label = posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.label);
        assertEquals("Builds updated!", label.getText().toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // At 09:00 today's 17:30 is still ahead, 8.5 h on, and relaunching MainActivity schedules
        // it again.
        localTime(9 * HOUR);
        now = System.currentTimeMillis();
        launch();
        assertEquals(now + 8 * HOUR + HOUR / 2, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime, 60_000); // today
    }
}

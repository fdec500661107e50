/*
 * Lets the user choose where, and at what height, a building goes in a world, and then builds it
 * there. When the view is created, LoadBuilderTask makes the Builder in the background and fills
 * the x, y and z fields from the player's coordinates. The fab's click runs startBuild, which
 * copies the fields and the chosen rotation into the builder and starts BuildHouseTask. That task
 * backs up the world, builds, copies the world's db into a granted document tree on Android 11 and
 * later, and then opens ResultFragment or an error dialog. A download count record, keyed by the
 * Firebase user id, decides whether a non-premium build must wait; updateDownloadCount,
 * showLimitDialog and subtractTime read and write it through DownloadCountRepository. builder
 * stays null until loading finishes, so code that reads its coordinates needs that task to be
 * done.
 */
package app.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import app.backup.BackupManager;
import app.download.DownloadCountRepository;
import app.mapmanager.BalanceStore;
import app.mapmanager.MapFiles;
import app.util.NetworkUtils;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.builder.AdsManager;
import com.rallevik.builderformcpe.builder.Builder;
import com.rallevik.builderformcpe.builder.classes.EnumFacing;
import com.rallevik.builderformcpe.data.model.Building;
import com.rallevik.builderformcpe.data.model.DownloadCountModel;
import com.rallevik.builderformcpe.data.model.SharedPreference;
import com.rallevik.builderformcpe.subscription.BillingUtils;
import com.rallevik.builderformcpe.subscription.PlayBillingHelperFragment;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Extends PlayBillingHelperFragment, which supplies getProductPrice, getBillingPeriod and
 * launchInAppPurchaseFlow for the dialogs here and calls refresh. The fields are public because
 * the listener classes that receive the fragment (SignInListener, RewardedAdClickListener,
 * DismissClickListener, PurchaseClickListener) and the two inner tasks share state through them.
 */
public class ChoosePlaceFragment extends PlayBillingHelperFragment {
    public SoundPool soundPool;
    /**
     * Build height in use. It is set by LoadBuilderTask, the prop switch, the map click and
     * startBuild, and it may be shifted by updateMinY before it is shown.
     */
    public int currentY;
    /**
     * Upper bound of the y field for the plus buttons and the height warning. It is 128 until
     * LoadBuilderTask sets 256 when builder.newversion is true.
     */
    public int maxY = 128;
    /**
     * Null until LoadBuilderTask.doInBackground assigns it. startBuild, updateMinY and the prop
     * switch listener dereference it, so they need loading to have finished.
     */
    public Builder builder;
    /**
     * Holds the shop popup or the limit dialog, whichever was shown last, so that refresh can
     * dismiss it.
     */
    public AlertDialog dialog;
    /**
     * Shared by both tasks: each onPreExecute replaces it, and the matching onPostExecute
     * dismisses it.
     */
    public ProgressDialog progressDialog;
    public BackupManager backupManager;
    public int layoutId;
    public TextView yText, warningText;
    public EditText xText, zText;
    public Switch playerPosSwitch, propSwitch;
    public int coinSoundId;
    public String worldFolder,path;
    public boolean oldStorage;
    /**
     * Static, so it refers to the button in the most recently created view of any instance of this
     * fragment.
     */
    public static Button watchButton;
    public RelativeLayout mapLayout;
    public ExpandableRelativeLayout expandablePlace, expandableMap;
    public Button plusButton, minusButton;
    /**
     * Static like watchButton. It starts hidden and is shown in onCreateView only for premium
     * users.
     */
    public static FloatingActionButton fab;
    /**
     * Parts of the wait that is left, filled by the countdown parsing in the fab click and in
     * updateDownloadCount. updateDownloadCount tests them when it decides whether to show the
     * limit dialog.
     */
    public long remainingSeconds,remainingMinutes,remainingHours;
    // Variables to manage long-hold button actions
    public int repeatDelay = 50; // Delay in milliseconds
    /**
     * Set by a long click and cleared on ACTION_UP or ACTION_CANCEL by the touch listeners.
     * RepeatPressRunnable keeps reposting itself only while one of these two flags is true.
     */
    public boolean plusHeld = false;
    public boolean minusHeld = false;
    /**
     * Created with the fragment and tied to the looper of the thread that constructs it, so the
     * posted runnables change the y field on that thread.
     */
    public Handler handler = new Handler();
    public BalanceStore balanceStore;
    /**
     * Written by BuildHouseTask.doInBackground and read by its onPostExecute, which chooses the
     * error dialog or the result screen from it.
     */
    public boolean hasError = false;
    public View rootView;
    /**
     * Height of the building. The warning shows when maxY minus the y value is below it: with maxY
     * 128, y 100 and size 30, 28 < 30 makes the warning visible.
     */
    public int size;
    public String schematicName;
    public BuildHouseTask buildTask;
    public LoadBuilderTask loadTask;
    /**
     * Exactly one entry is true at any time: 0 is the -90 button, 1 is no rotation and 2 is the
     * +90 button. Each rotation button sets its own entry and clears the other two, and the middle
     * entry starts selected.
     */
    public boolean[] rotationFlags = new boolean[]{ false, true, false };
    public Building building;
    /**
     * Taken from the stored Building, or 0 and 0 when it can't be read. They name the schematic
     * and index the preset tables in updateMinY.
     */
    public Integer pack, position;
    public FirebaseAuth auth;
    /**
     * Static, and takes the fragment explicitly. yText must hold an integer, or parseInt throws
     * before the task starts. Empty x or z fields keep the coordinates the builder already has. A
     * new BuildHouseTask is made on every call because an AsyncTask can be executed only once.
     */
    public static void startBuild(ChoosePlaceFragment fragment) {
        fragment.buildTask = fragment.new BuildHouseTask();
        int y = fragment.currentY = Integer.parseInt(fragment.yText.getText().toString());
        fragment.builder.player_coords.y = y;
        String x = fragment.xText.getText().toString();
        String z = fragment.zText.getText().toString();
        if (!x.equals("")) fragment.builder.player_coords.x = Integer.valueOf(x);
        if (!z.equals("")) fragment.builder.player_coords.z = Integer.valueOf(z);
        boolean[] rotationFlags = fragment.rotationFlags;
        // rotationFlags[0] maps to DOWN, rotationFlags[2] maps to UP, and the middle selection
        // maps to NONE. With the starting flags {false, true, false} the build uses NONE.
        fragment.builder.rotation_state = rotationFlags[0] ? EnumFacing.DOWN : rotationFlags[2] ? EnumFacing.UP : EnumFacing.NONE;
        fragment.buildTask.execute();
    }
    /**
     * The last download count record the fab click and showLimitDialog check against.
     * updateDownloadCount assigns it just before it shows the limit dialog.
     */
    public DownloadCountModel downloadInfo ;
    public DownloadCountModel newDownloadInfo;
    public DownloadCountRepository downloadHelper ;
    /**
     * Wires up every control and reads the build settings. The actual loading is left to
     * onViewCreated, which the framework calls after this method returns the view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        /**
         * Inflate the layout for this fragment
         */
         layoutId = R.layout.fragment_choose_place;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId, container, false);
        warningText = rootView.findViewById(R.id.frag_place_tv_4);
        //update toolbar title
        ((MainActivity) getActivity()).toolbarTitle.setText(getActivity().getString(R.string.place_choose));
        //handle UI stuff
        yText = rootView.findViewById(R.id.y_txt);
        xText = rootView.findViewById(R.id.x_txt);
        zText = rootView.findViewById(R.id.z_txt);
        playerPosSwitch = rootView.findViewById(R.id.player_pos_switch);
        propSwitch = rootView.findViewById(R.id.prop_switch);
        Switch miniMapSwitch = rootView.findViewById(R.id.miniMap_switch);
        watchButton = rootView.findViewById(R.id.buttonWatchToUnlock);
        LinearLayout miniMapLayout = rootView.findViewById(R.id.miniMap_container);
        mapLayout = rootView.findViewById(R.id.rltMap);

        Switch mapSwitch = rootView.findViewById(R.id.miniMap_switch);
         fab = rootView.findViewById(R.id.fab);


        expandablePlace = rootView.findViewById(R.id.expandableLayout);
        expandableMap = rootView.findViewById(R.id.expandableLayout3);
        // The map section starts collapsed, and the prop switch listener toggles it open and
        // closed.
        expandableMap.collapse();
        // Manual x and z entry stays off until the prop switch is turned off.
        xText.setEnabled(false);
        zText.setEnabled(false);

        fab.setVisibility(View.GONE);
        downloadHelper = new DownloadCountRepository();


        // Signs in anonymously when nobody is signed in, so the download count calls have a uid.
        // If that sign-in has not completed by the check further down, no count is fetched here.
        auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null)
            auth.signInAnonymously().addOnCompleteListener(getActivity(), new SignInListener(this));

        // a view made again (back from the mini-map) gets a new pool: the old one goes
        if (soundPool != null) soundPool.release();
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        coinSoundId = soundPool.load(getContext(), R.raw.coin, 1);
        //special properties of the building process
        Bundle arguments = this.getArguments();
        // The arguments bundle must be present and should carry worldFolder, path and oldStorage.
        // They are passed on to the map fragment and to copyToTree.
        worldFolder = arguments.getString("worldFolder");
        path = arguments.getString("path");
        oldStorage = arguments.getBoolean("oldStorage");
        if (auth != null && auth.getUid() != null){
            downloadHelper.fetchDownloadCount(getContext(),this,auth.getUid());
        }

        // The same day/month/year pattern is used in every date calculation in this class. This
        // formatter is captured by the fab click listener.
        String pattern = "dd/M/yyyy HH:mm:ss";
        SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);
//        get Balance
        balanceStore = new BalanceStore(getActivity().getApplicationContext());
        ((MainActivity) getActivity()).updateBalance();
//        show only ads if available
        if (balanceStore.getBalance() > 0) AdsManager.showONLY(getActivity());
        AdsManager.load(getActivity());
        // Premium users lose the watch button and get the fab. Non-premium users get the rewarded
        // ad listener, and the fab stays hidden here.
        if (!BillingUtils.isPremiumUser(getActivity())) {
            watchButton.setOnClickListener(new RewardedAdClickListener(this));
        } else {
            watchButton.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);

        }

        Gson gson = new Gson();
        // An empty stored string makes Gson return null. The catch below then falls back to pack
        // 0, position 0, but the size below still needs a Building unless the flag is "1".
        building = gson.fromJson(getActivity().getSharedPreferences("building_obj",Context.MODE_PRIVATE).getString("building_obj", ""),Building.class );

        try {
            pack = building.getPack();
            position = building.getPosition();

        }catch (Exception e){
            pack = position = 0;
        }
        Log.i("Fragment_Choose_Place", "PACK: " + pack + " POSITION: " + position);
        // For example, pack 5 and position 3 give "plan_5_3.schematic", which BuildHouseTask
        // builds when the flag is not "1".
        schematicName = "plan_" + pack + "_" + position + ".schematic";
        Log.i("Fragment_Choose_Place", "schematic_name: " + schematicName);


        // Flag "1" means the schematic comes from the schematic_dir preference (see both tasks below).
        // The height is unknown until the builder loads it, so it starts at 1.
        if (getFlagSetting().equals("1")) {
            size = 1;
        } else {
            // Index 2 of the building's size is used as its height here. In the flag "1" case
            // LoadBuilderTask takes index 1 of the schematic size instead.
            size = building.getSize()[2];
        }

        plusButton = rootView.findViewById(R.id.plus);
        minusButton = rootView.findViewById(R.id.minus);
        // The context must be set here, because BuildHouseTask calls createBackup on this manager
        // before it builds.
        backupManager = new BackupManager();
        backupManager.context = getActivity();

        // Shows an ad and bumps the user's download count, then decides from downloadInfo, as it
        // stands when the click runs, whether to build now or stop.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdsManager.showONLY(getActivity());
                if (auth != null && auth.getUid() != null) {

                    downloadHelper.increaseDownloadCount(getActivity(), ChoosePlaceFragment.this, auth.getUid());
                    downloadHelper.fetchDownloadCount(getActivity(), ChoosePlaceFragment.this, auth.getUid());
                }
                if (downloadInfo != null) {
                    // A null record, or a count of 2 or less, skips all checks and builds at the
                    // end of the listener.
                    if (downloadInfo.getDownloadCount() > 2) {
                        // only every third download is checked against the waiting time
                        if (downloadInfo.getDownloadCount() % 3 != 0) {
                            // Counts above 2 that are not multiples of 3 (4, 5, 7, 8 and so on)
                            // build without the check.
                            startBuild(ChoosePlaceFragment.this);
                            return;
                        }
                        // Hours from the record's upload time to now. Only a window of under 6
                        // hours leads to the countdown check for non-premium users.
                        long  hoursBetween = NetworkUtils.getHoursSince(sdf1,downloadInfo.getUploadDateTime(),NetworkUtils.currentDateTime());
                        if (hoursBetween < 6 && !BillingUtils.isPremiumUser(getActivity())) {
                            // Initialize the formatter
                            boolean isZero = false;
                            String pattern = "dd/M/yyyy HH:mm:ss";
                            SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);
                            // If subtractTime is empty or fails to parse, or the difference does
                            // not split into three parts, the catch leaves isZero false, and the
                            // click returns without building.
                            try {
                                // Parse the future date string
                                String futureDateStr = downloadInfo.getSubtractTime();
                                // Convert future date string to milliseconds
                                String timeDifference = NetworkUtils.formatTimeDifference(sdf1.parse(NetworkUtils.currentDateTime()),sdf1.parse(futureDateStr),true);
                                String[] parts = timeDifference.split(":");
                                // Turns an "H:M:S" difference into milliseconds and splits it
                                // again. For "2:15:30" that is 8,130,000 ms, which gives 2 hours,
                                // 15 minutes and 30 seconds, with 0 days.
                                long millis = TimeUnit.HOURS.toMillis(Long.parseLong(parts[0]))
                                        + TimeUnit.MINUTES.toMillis(Long.parseLong(parts[1]))
                                        + TimeUnit.SECONDS.toMillis(Long.parseLong(parts[2]));
                                long days = millis / (1000 * 60 * 60 * 24);
                                millis %= (1000 * 60 * 60 * 24);
                                remainingHours = millis / (1000 * 60 * 60);
                                millis %= (1000 * 60 * 60);
                                remainingMinutes = millis / (1000 * 60);
                                millis %= (1000 * 60);
                                remainingSeconds = millis / 1000;
                                // The three parts are added only to test for zero. A build goes
                                // ahead only when the wait has fully run out.
                                long totalSeconds = remainingSeconds + remainingMinutes + remainingHours;
                                isZero = totalSeconds <= 0l;


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!isZero) {
                                return;
                            }
                        }
                    }
                }
                startBuild(ChoosePlaceFragment.this);

            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-premium users with oldStorage get the shop popup. Those without oldStorage
                // get no response, because only premium users pass the check below.
                if (oldStorage && !BillingUtils.isPremiumUser(getActivity())){
                    // The dialog is shown first and its window content is replaced afterwards, so
                    // the custom shop layout is what the user sees.
                    dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setCancelable(false);

                    dialog.show();
                    LayoutInflater factory = getLayoutInflater();
                    final View view = factory.inflate(R.layout.layout_activity_shop_popup, null);
                    ConstraintLayout buy_trial = view.findViewById(R.id.buy_trial);
                    ImageView close = view.findViewById(R.id.button_close);
                    TextView price = view.findViewById(R.id.subs_price);
                    TextView billing = view.findViewById(R.id.label_billing);
                    price.setText(getProductPrice());
                    billing.setText(getBillingPeriod());


                    // The purchase area keeps pulsing for as long as the popup's view exists.
                    pulseView(buy_trial);

                    dialog.getWindow().setContentView(view);
                    close.setOnClickListener(new DismissClickListener(ChoosePlaceFragment.this));

                    buy_trial.setOnClickListener(new PurchaseClickListener(ChoosePlaceFragment.this));
                    return;

                }
                balanceStore.getBalance();
                // Only premium users open the map picker. The current y is saved first so that it
                // survives the screen change.
                if (BillingUtils.isPremiumUser(getActivity()) ) {


                    currentY = Integer.parseInt(yText.getText().toString());
                    // Plays the coin sound at rate 1.5 with no loop, as feedback that the map is
                    // opening.
                    soundPool.play(coinSoundId, 100, 100, 0, 0, 1.5f);
                    Bundle b = new Bundle();
                    Fragment mapFragment = new MapBuilderFragment();
                    // The arguments are attached before the keys are put, which works because the
                    // fragment keeps this same Bundle object.
                    mapFragment.setArguments(b);
                    b.putString("worldFolder", worldFolder);
                    b.putString("path", path);
                    b.putBoolean("oldStorage", oldStorage);
                    // The map fragment replaces this one and is added to the back stack, so going
                    // back recreates this view, and onViewCreated then reloads the builder.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right,
                                    R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, mapFragment, "frag_map").addToBackStack(null).commitAllowingStateLoss();
                }
            }
        });

        if (expandablePlace == null) expandablePlace = rootView.findViewById(R.id.expandableLayout);
        // Each change of this switch toggles the place section, whatever the new state is.
        playerPosSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (expandablePlace != null)expandablePlace.toggle();
                    }
                });

        // The listener is set before this call, so if the call changes the state, the listener
        // runs and toggles the place section.
        playerPosSwitch.setChecked(true);

        if (expandableMap == null) expandableMap = rootView.findViewById(R.id.expandableLayout3);
        propSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Turning the switch on copies the player's loaded coordinates back into
                        // the fields, adjusted by updateMinY, and locks x and z. Turning it off
                        // unlocks them for manual entry.
                        if (b) {
                            currentY = builder.player_coords.y;
                            // updateMinY changes only currentY, and startBuild reads yText.
                            updateMinY();
                            yText.setText(String.valueOf(currentY));
                            xText.setEnabled(false);
                            xText.setText(builder.player_coords.x + "", TextView.BufferType.EDITABLE);
                            zText.setEnabled(false);
                            zText.setText(builder.player_coords.z + "", TextView.BufferType.EDITABLE);
                            // The warning is checked against the adjusted height. For example,
                            // maxY 128, currentY 110 and size 20 give 18 < 20, so the warning
                            // shows.
                            warningText.setVisibility(maxY - currentY < size ? View.VISIBLE : View.INVISIBLE);
                        } else {

                            xText.setEnabled(true);
                            zText.setEnabled(true);
                        }
                        if (expandableMap != null)expandableMap.toggle();
                    }
                });

        // plus and minus
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap first turns the player position switch off, which also toggles the place
                // section. The value is then stepped, so the check below is always met.
                if (playerPosSwitch.isChecked()) {
                    playerPosSwitch.setChecked(false);
                }
                if (!playerPosSwitch.isChecked()) {
                    int value = Integer.parseInt(yText.getText().toString());
                    // Values stop at maxY inclusive: 127 steps to 128, and 128 stays 128.
                    if (value < maxY) {
                        yText.setText(String.valueOf(++value));
                        int shownY = Integer.parseInt(yText.getText().toString());
                        warningText.setVisibility(maxY - shownY < size ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerPosSwitch.isChecked()) {
                    playerPosSwitch.setChecked(false);
                }
                if (!playerPosSwitch.isChecked()) {
                    int value = Integer.parseInt(yText.getText().toString());
                    // Values stop at 0. The warning is updated even when the value did not change.
                    if (value > 0) yText.setText(String.valueOf(--value));
                    int shownY = Integer.parseInt(yText.getText().toString());
                    warningText.setVisibility(maxY - shownY < size ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        // --- Long-hold for plusButton ---
        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false lets the normal click fire as well when the finger lifts. A hold
                // therefore ends with one more step, and if the switch was on, that click turns it
                // off and steps once.
                if (playerPosSwitch.isChecked()) return false; // Prevent increment if playerPosSwitch is checked
                plusHeld = true;
                // Starts the repeat loop at once. The loop stops when the touch listener clears
                // plusHeld.
                handler.post(new RepeatPressRunnable());
                return false;
            }
        });
        // --- Long-hold for minusButton ---
        minusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (playerPosSwitch.isChecked()) return false; // Prevent decrement if playerPosSwitch is checked
                minusHeld = true;
                handler.post(new RepeatPressRunnable());
                return false;
            }
        });

        // --- OnTouchListeners to reset hold flags on release ---
        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the hold flag when the finger lifts or the gesture is cancelled, which
                // ends the repeat loop on its next run.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (plusHeld) plusHeld = false;
                }
                // Refreshes the warning on every touch event, including moves during a hold,
                // because the repeat loop does not update it.
                int shownY = Integer.parseInt(yText.getText().toString());
                warningText.setVisibility(maxY - shownY < size ? View.VISIBLE : View.INVISIBLE);
                // Returning false leaves the event to the button, so click and long click handling
                // still run.
                return false;
            }
        });
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (minusHeld) minusHeld = false;
                }
                int shownY = Integer.parseInt(yText.getText().toString());
                warningText.setVisibility(maxY - shownY < size ? View.VISIBLE : View.INVISIBLE);

                return false;
            }
        });

        //OKAY CLICK LISTENERS FOR ROTATION BUTTONS
        ImageButton rotate90Left = rootView.findViewById(R.id.ib_0);
        // Each button's background is taken from rotationFlags, so the pressed image matches the
        // selection when the view is built again.
        rotate90Left.setBackgroundResource(rotationFlags[0] ? R.drawable.ic_rotate_0_p : R.drawable.ic_rotate_0_n);
        final ImageButton rotateNone = rootView.findViewById(R.id.ib_1);
        rotateNone.setBackgroundResource(rotationFlags[1] ? R.drawable.ic_rotate_2_p : R.drawable.ic_rotate_2_n);
        final ImageButton rotate90Right = rootView.findViewById(R.id.ib_2);
        rotate90Right.setBackgroundResource(rotationFlags[2] ? R.drawable.ic_rotate_1_p : R.drawable.ic_rotate_1_n);
        rotate90Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: -90");
                // Clicking the already selected button does nothing. Otherwise its entry becomes
                // true and the other two are cleared, which keeps exactly one rotation selected.
                if (!rotationFlags[0]) {
                    rotationFlags[0] = !rotationFlags[0];
                    rotate90Left.setBackgroundResource(R.drawable.ic_rotate_0_p);
                    rotateNone.setBackgroundResource(R.drawable.ic_rotate_2_n);
                    rotate90Right.setBackgroundResource(R.drawable.ic_rotate_1_n);
                    rotationFlags[1] = false;
                    rotationFlags[2] = false;

                }
            }
        });

        rotateNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: 0");
                if (!rotationFlags[1]) {
                    rotationFlags[1] = !rotationFlags[1];
                    rotate90Left.setBackgroundResource(R.drawable.ic_rotate_0_n);
                    rotateNone.setBackgroundResource(R.drawable.ic_rotate_2_p);
                    rotate90Right.setBackgroundResource(R.drawable.ic_rotate_1_n);
                    rotationFlags[0] = false;
                    rotationFlags[2] = false;

                }

            }
        });
        rotate90Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: 90");
                if (!rotationFlags[2]) {
                    rotationFlags[2] = !rotationFlags[2];
                    rotate90Left.setBackgroundResource(R.drawable.ic_rotate_0_n);
                    rotateNone.setBackgroundResource(R.drawable.ic_rotate_2_n);
                    rotate90Right.setBackgroundResource(R.drawable.ic_rotate_1_p);
                    rotationFlags[0] = false;
                    rotationFlags[1] = false;

                }
            }
        });
        return rootView;
    }

    // Keeps stepping the y value while the plus or minus button is held
    public class RepeatPressRunnable implements Runnable {
        /**
         * Steps the y value once per run, within 0 and maxY, and posts a fresh copy after
         * repeatDelay while a hold flag is set. plusHeld wins if both are set. When both are
         * clear, nothing is posted and the loop ends.
         */
        @Override
        public void run() {
            if (plusHeld) {
                int value = Integer.parseInt(yText.getText().toString());
                if (value < maxY) yText.setText(String.valueOf(++value));
                handler.postDelayed(new RepeatPressRunnable(), repeatDelay);
            } else if (minusHeld) {
                int value = Integer.parseInt(yText.getText().toString());
                if (value > 0) yText.setText(String.valueOf(--value));
                handler.postDelayed(new RepeatPressRunnable(), repeatDelay);
            }
        }
    }
    /**
     * Scales the view to 1.1 and back, 666 ms each way, repeating forever. The animator is not
     * kept, so it runs as long as the view does.
     */
    public final void pulseView(View targetView) {
// Scale up the view
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(targetView, scaleX, scaleY);
        pulse.setDuration(666);
        pulse.setRepeatCount(ObjectAnimator.INFINITE);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.start();
    }
    /**
     * Adjusts the build height for the mini-map packs (5 and 8) by the preset ground level of the chosen building.
     */
    public void updateMinY() {
        // Uses the preset level at index position for the chosen pack. For pack 5 and position 1
        // (level 8), a player y of 10 is at or below 11, so the height becomes 3; a player y of 40
        // gives 40 - 8 + 1 = 33. A position past the end of a table throws.
        if (pack == 5) {
            Integer[] miniMapsPresetLevel = {4, 8, 7, 5, 5, 6, 5, 4, 8, 8, 3, 5, 6, 7, 2, 13, 7, 5, 8, 4, 3, 9, 6, 3, 9, 5, 9, 6, 7, 3, 5, 6, 3, 5, 2, 4, 8, 8, 9, 5, 4, 3, 2, 2, 12, 1, 2, 7, 1, 6, 1, 10, 8, 10, 12, 5, 10, 11, 6,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0};
            // At or below level + 3 the height is clamped to 3. Above that it becomes the player's
            // y minus the level, plus 1.
            if (builder.player_coords.y <= miniMapsPresetLevel[position] + 3)
                currentY = 3;
            else currentY = builder.player_coords.y - miniMapsPresetLevel[position] + 1;

        } else if (pack == 8) {
            Integer[] miniMapsPresetLevel = {0, 3, 0, 7, 4, 2, 12,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0,
                    1,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0};
            if (builder.player_coords.y <= miniMapsPresetLevel[position] + 3) currentY = 3;
            else currentY = builder.player_coords.y - miniMapsPresetLevel[position] + 1;

        } else {
            // Other packs leave currentY untouched, so it keeps the player's y as set by the
            // caller.
            return;
        }
    }



    /**
     * Takes a fetched download count record and either shows the limit dialog or writes the next
     * record through downloadHelper. A null record starts a new one with count 1. Counts of 1 and
     * 2 go up by one. Counts above 2 that are not multiples of 3 also go up by one. A multiple of
     * 3 either blocks with the dialog or resets the count to 1.
     */
    public void updateDownloadCount(DownloadCountModel model) {
        newDownloadInfo = new DownloadCountModel();

        String pattern = "dd/M/yyyy HH:mm:ss";
        SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);
        // Fills the remaining fields from now to subtractTime. When subtractTime is empty, does
        // not parse, or model is null, the exception is caught and the fields keep their earlier
        // values.
        try {
            // Parse the future date string
            String futureDateStr = model.getSubtractTime();
            // Convert future date string to milliseconds
            String timeDifference = NetworkUtils.formatTimeDifference(sdf1.parse(NetworkUtils.currentDateTime()),sdf1.parse(futureDateStr),true);
            String[] parts = timeDifference.split(":");
            long millis = TimeUnit.HOURS.toMillis(Long.parseLong(parts[0]))
                    + TimeUnit.MINUTES.toMillis(Long.parseLong(parts[1]))
                    + TimeUnit.SECONDS.toMillis(Long.parseLong(parts[2]));
            long days = millis / (1000 * 60 * 60 * 24);
            millis %= (1000 * 60 * 60 * 24);
            remainingHours = millis / (1000 * 60 * 60);
            millis %= (1000 * 60 * 60);
            remainingMinutes = millis / (1000 * 60);
            millis %= (1000 * 60);
            remainingSeconds = millis / 1000;



        } catch (Exception e) {
            e.printStackTrace();
        }


        if (model != null) {

            if (model.getDownloadCount() > 2) {
                // Example run: counts 1 and 2 go up to 2 and 3. At 3, a record uploaded under 6
                // hours ago, for a non-premium user, shows the dialog instead of writing anything.
                if (model.getDownloadCount() % 3 == 0) {
                    long hoursBetween = NetworkUtils.getHoursSince(sdf1,model.getUploadDateTime(),NetworkUtils.currentDateTime());
                    if (hoursBetween < 6 && !BillingUtils.isPremiumUser(getContext())) {

                        // Blocks when no time has been subtracted yet, or when any part of the
                        // wait is still left. Only a subtract that has run the countdown to zero
                        // lets the reset below go ahead inside the window.
                        if (model.getSubtractCount() < 1 || remainingHours > 0  || remainingMinutes > 0 || remainingSeconds > 0) {
                            try {
                                // With no subtract time yet, the deadline is the upload time plus
                                // 6 hours. Otherwise it is the stored subtract time as it is,
                                // which subtractTime has moved earlier.
                                String dateString = model.getSubtractTime().equals("") ? model.getUploadDateTime() : model.getSubtractTime();
                                Date date = sdf1.parse(dateString);
                                // Set the date to Calendar
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                if (model.getSubtractTime().equals(""))
                                    calendar.add(Calendar.HOUR, 6); // Add 6 hours to the upload time
                                String newDateTime = sdf1.format(calendar.getTime());
                                String formattedDiff = NetworkUtils.formatTimeDifference(sdf1.parse(NetworkUtils.currentDateTime()), sdf1.parse(newDateTime), false);


                                // the dialog greys its ad button by this record, not an older fetch
                                downloadInfo = model;
                                // Returns without writing, so the stored count stays at the
                                // multiple of 3 until the wait passes or is subtracted away.
                                if (!BillingUtils.isPremiumUser(getContext()))
                                    showLimitDialog(formattedDiff);
                                return;

                            } catch (ParseException e) {
                                e.printStackTrace();
                                return;
                            }

                        }
                        newDownloadInfo = new DownloadCountModel();

                    } else {
                        newDownloadInfo.setDownloadCount(model.getDownloadCount());
                        newDownloadInfo.setUploadDateTime(model.getUploadDateTime());
                        newDownloadInfo = new DownloadCountModel();
                    }
                    // Once the wait has passed or does not apply, the count starts over with
                    // this build and the upload time below begins a new window.
                    newDownloadInfo.setDownloadCount(1);
                    newDownloadInfo.setSubtractCount(0);
                    newDownloadInfo.setSubtractTime("");
                    newDownloadInfo.setSubtractCountLimit(3);
                } else {
                    // Counts above 2 that are not multiples of 3 go up by one, and the subtract
                    // fields are cleared.
                    newDownloadInfo.setDownloadCount(model.getDownloadCount());
                    newDownloadInfo.setUploadDateTime(model.getUploadDateTime());
                    int newCount = model.getDownloadCount() + 1;
                    newDownloadInfo = new DownloadCountModel();
                    newDownloadInfo.setDownloadCount(newCount);
                    newDownloadInfo.setSubtractCount(0);
                    newDownloadInfo.setSubtractCountLimit(3);
                    newDownloadInfo.setSubtractTime("");
                }
                // Both branches above end here: the new record gets the current time as its upload
                // time and is written under the user's uid.
                newDownloadInfo.setDownloadCountLimit(3);
                newDownloadInfo.setUploadDateTime(NetworkUtils.currentDateTime());
                downloadHelper.setDownloadCount(getContext(),newDownloadInfo,auth.getUid());
                return;
            }
            // Counts of 2 or less go up by one and then pass through the shared defaults below.
            int newCount = model.getDownloadCount() + 1;
            newDownloadInfo = new DownloadCountModel();
            newDownloadInfo.setDownloadCount(newCount);
        }else {
            newDownloadInfo = new DownloadCountModel();
            newDownloadInfo.setDownloadCount(1);
        }

        // Defaults for a fresh or incremented record: no subtracts used, limits of 3, and the
        // current time as the start of the window.
        newDownloadInfo.setDownloadCountLimit(3);
        newDownloadInfo.setSubtractTime("");
        newDownloadInfo.setSubtractCount(0);
        newDownloadInfo.setSubtractCountLimit(3);
        newDownloadInfo.setUploadDateTime(NetworkUtils.currentDateTime());
        downloadHelper.setDownloadCount(getContext(),newDownloadInfo,auth.getUid());
    }

    // given a time and how many times this time been subtracted this method returns the date that a reward ad will subtract time of
    public final Date getAdjustedDate(String uploadTime,int subtractCount, String currentDateTime) {
        // Returns null when any step fails, and the caller's catch then stops the update.
        Date parsedDate = null;
        try {
            String pattern = "dd/M/yyyy HH:mm:ss";
            SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);
            String dateString = uploadTime ;
            Date date = sdf1.parse(dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // On the first subtract the target is the given time plus 6 hours. On later subtracts
            // the given time is already the moved deadline.
            if (subtractCount == 0) calendar.add(Calendar.HOUR, 6); // Add 6 hours to the given time
            String newDateTime = sdf1.format(calendar.getTime());
            String formattedDiff = NetworkUtils.formatTimeDifference(sdf1.parse(currentDateTime), sdf1.parse(newDateTime), true);
                String timeDifference = formattedDiff;

// Parse the time components
                String[] parts = timeDifference.split(":");
                // Each part is halved separately. For "1:01:01" the halves are 1,800,000 + 30,000
                // + 500 ms, which is 0 hours, 30 minutes and 30 seconds after the split below, and
                // the half second is dropped.
                long hours = TimeUnit.HOURS.toMillis(Long.parseLong(parts[0] + ""));
                long minutes = TimeUnit.MINUTES.toMillis(Long.parseLong(parts[1] + ""));
                long seconds = TimeUnit.SECONDS.toMillis(Long.parseLong(parts[2]));

// Divide each part by 2
            hours /= 2;
            // For a difference of "6:00:00" the halves come to 3 hours, 0 minutes and 0 seconds.
            minutes /= 2;
            seconds /= 2;

// Calculate the total milliseconds
            long totalMillis = hours + minutes + seconds;

// Calculate days, hours, minutes, and seconds
            long days = totalMillis / (1000 * 60 * 60 * 24);
            totalMillis %= (1000 * 60 * 60 * 24);
            hours = totalMillis / (1000 * 60 * 60);
            totalMillis %= (1000 * 60 * 60);
            minutes = totalMillis / (1000 * 60);
            totalMillis %= (1000 * 60);
            seconds = totalMillis / 1000;

// Print the result
            System.out.printf("%d days, %d hours, %d minutes, %d seconds%n", days, hours, minutes, seconds);

            // The halved span is applied to the given time itself. With subtractCount 0 it is
            // added, so "6:00:00" gives the given time plus 3 hours; with a higher count it is
            // subtracted, which moves the deadline earlier.
            date = sdf1.parse(uploadTime);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (subtractCount > 0) {
                calendar.add(Calendar.HOUR, -Integer.parseInt(hours+""));
                calendar.add(Calendar.MINUTE, -Integer.parseInt(minutes+""));
                calendar.add(Calendar.SECOND, -Integer.parseInt(seconds+""));
            }else {
                calendar.add(Calendar.HOUR, Integer.parseInt(hours+""));
                calendar.add(Calendar.MINUTE, Integer.parseInt(minutes+""));
                calendar.add(Calendar.SECOND, Integer.parseInt(seconds+""));
            }
             parsedDate = calendar.getTime();
            Log.d("DateWisesssssssssss",""+parsedDate);
        }catch (Exception e){
            e.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * Defaults to "0" when no flag is stored.
     */
    public String getFlagSetting() {
        // Called from doInBackground as well as on the main thread, so the fragment must still
        // have an activity at that point.
        return getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE).getString("flag", "0");
    }

    /**
     * Loads the world into a new Builder off the main thread, then fills the fields with the
     * player's position or shows an error. A new instance is made in each onViewCreated.
     */
    public class LoadBuilderTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Constructor for the LoadBuilderTask class.
         */
        public LoadBuilderTask() {

        }

        /**
         * Shows the progress dialog before the task runs
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // When the fragment is no longer attached, no progress dialog is created.
            if (isAdded()) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setTitle(getActivity().getString(R.string.map_wait));
                progressDialog.setMessage(getActivity().getString(R.string.plz_wait));
                progressDialog.setMax(1024);
                progressDialog.show();
            }
        }


        /**
         * Create Builder Variable to store the building and to prepare the world for the building process
         */
        @Override
        public Void doInBackground(Void... params) {
            // The world directory and level come from the "directory" and "level" preferences, and
            // "322" is passed when a key is missing.
            SharedPreferences directoryPrefs = getActivity().getSharedPreferences("directory", Context.MODE_PRIVATE);
            Log.i("Fragment_Choose_Place",directoryPrefs.getString("directory", "322"));
            String directory = directoryPrefs.getString("directory", "322");
            String level = getActivity().getSharedPreferences("level", Context.MODE_PRIVATE).getString("level", "322");
            builder = new Builder(directory, level, getActivity());
            // Runs after the builder is constructed. Its results, such as player_coords,
            // newversion and the error flags, are read in onPostExecute.
            builder.check_chunks();
            return null;
        }

        /**
         * this method is executated for progress reports
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        /**
         * after finishing the task we show the player's coordinates or an error dialog
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isAdded()) {
                progressDialog.dismiss();
                // playerY keeps the raw builder height for the warning at the end, while currentY
                // may still be shifted by updateMinY.
                int playerY = currentY = builder.player_coords.y;
                // The two error flags are checked in order, and either one shows a dialog whose OK
                // leaves this screen. On an error the y field is not filled in.
                if (builder.player_in_mcpe_ex) {
                    showErrorDialog(getString(R.string.error_1_d), getString(R.string.error_1_t));
                } else {
                    if (builder.player_in_nether_ex) {
                        showErrorDialog(getString(R.string.error_2_d), getString(R.string.error_1_t));
                    }
                    // if all good show the coordinates on screen
                    else {
                        updateMinY();
                        yText.setText("" + currentY);
                        // maxY is set after the y field, so the plus buttons only use the 256
                        // limit once loading has finished.
                        maxY =  builder.newversion ? 256 : 128;
                        xText.setText(builder.player_coords.x + "", TextView.BufferType.EDITABLE);
                        zText.setText(builder.player_coords.z + "", TextView.BufferType.EDITABLE);
                    }
                }
                if (getFlagSetting().equals("1")) {
                    // For flag "1" the height comes from index 1 of the size of the schematic at
                    // the schematic_dir path.
                    int[] schematic_size = builder.get_size(getActivity().getSharedPreferences("schematic_dir", Context.MODE_PRIVATE).getString("schematic_dir", "322"));
                    size = schematic_size[1];
                    System.out.println("BUILD_L: " + size);
                }
                warningText.setVisibility(maxY - playerY < size ? View.VISIBLE : View.INVISIBLE);
            }
        }


    }

    /**
     * Show a dialog with an error message
     *
     * @param bodyMessage Message to show
     */
    public void showErrorDialog(String bodyMessage, String title) {
        // bodyMessage comes first and title second. The dialog can be cancelled with back, which
        // keeps this screen, while OK pops the back stack.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(bodyMessage);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Failures of popBackStack, for example after the fragment is detached,
                        // are caught and only printed.
                        try {
                            getFragmentManager().popBackStack();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Function is about what happens after the view created in the Fragment starts
     *
     * @param view  View for the layout which has been created
     * @param state Saved instances of the states
     */
    @Override
    public void onViewCreated(View view, Bundle state) {

        System.out.println("CREATED_CHOOSE_BUILDING");
        super.onViewCreated(view, state);
        // Runs after onCreateView, so the fields that onPostExecute writes exist by then. Coming
        // back from the map fragment reloads the builder.
        loadTask = new LoadBuilderTask();
        loadTask.execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pool when the fragment is destroyed. onCreateView releases any older pool
        // when the view is made again.
        if (soundPool != null) soundPool.release();
    }



    /**
     * Backs up the world, builds at builder.player_coords, and on Android 11 and later copies the
     * result into the granted tree. The outcome is reported through hasError.
     */
    public class BuildHouseTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Constructor for the BuildHouseTask class.
         */
        public BuildHouseTask() {
        }

        /**
         * Shows the progress dialog before the task runs
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setTitle(getActivity().getString(R.string.build_wait));
                progressDialog.setMessage(getActivity().getString(R.string.plz_wait));
                progressDialog.setMax(100);
                progressDialog.show();
            }
        }

        /**
         * Execute the build_house method from the builder class in this asynctask
         */
        @Override
        public Void doInBackground(Void... params) {
            // The backup is taken before anything is built, whichever schematic source is used.
            backupManager.createBackup();
            try {
                // Flag "1" builds the schematic at the schematic_dir path with false. Otherwise
                // the bundled schematicName is built with true.
                if (getFlagSetting().equals("1")) {
                    builder.build_house(getActivity().getSharedPreferences("schematic_dir", Context.MODE_PRIVATE).getString("schematic_dir", "322"), builder.player_coords, false);
                } else {
                    builder.build_house(schematicName, builder.player_coords, true);
                }
                // the builder reports a failed build here, and a good build clears an earlier error
                hasError = builder.player_in_mcpe_ex;

                // if storage access framework
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasError){
                    // Only runs when the build itself succeeded. A false result from copyToTree,
                    // or any exception it throws, counts as an error.
                    hasError = !copyToTree(getActivity(), oldStorage, worldFolder, path);
                }
            } catch (Exception e) {
                System.out.println("ERROR");
                hasError = true;
            }
            return null;
        }

        /**
         * this method is executed for progress reports

         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        /**
         * after finishing the task we show the result or an error dialog
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the fragment is detached, the method returns without dismissing the dialog or
            // changing screens, and hasError stays as it is.
            if (isAdded()) {
                progressDialog.dismiss();
            } else return;
            if (hasError) {

                // The message is read from the "error_code" preference, with a fixed default when
                // it is missing.
                showErrorDialog(getActivity().getSharedPreferences("error_code", Context.MODE_PRIVATE).getString("error_code", "Builder_error: false"), ".schematic error");
            } else {
                //direct to the Result Fragment
                Bundle b = new Bundle();
                Fragment resultFragment = new ResultFragment();
                resultFragment.setArguments(b);
                // Goes to the result screen and adds this one to the back stack, so back returns
                // here.
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, resultFragment, "result_frag").addToBackStack(null).commitAllowingStateLoss();
                hasError = false;

            }
        }

    }

    /**
     * Replaces the db of worldFolder in the granted tree (the getMojangUri tree when oldStorage is
     * true, the getOldMojangUri tree otherwise) with the files of the db folder at path. A world
     * missing from the tree throws; a failed copy returns false. Nothing is copied when the
     * tree's db is that very folder (a tree granted on the worlds folder itself).
     */
    public static boolean copyToTree(Context context, boolean oldStorage, String worldFolder, String path) {
        // See the method's comment for the rule on which URI pairs with oldStorage. Exceptions
        // thrown before the try, such as a missing folder in the findFile chain, reach the caller,
        // where BuildHouseTask treats them as an error.
        DocumentFile db;
        if (oldStorage){
            db = DocumentFile.fromTreeUri(context,new SharedPreference().getMojangUri(context)).findFile("minecraftWorlds").findFile(worldFolder).findFile("db");
        }else db = DocumentFile.fromTreeUri(context,new SharedPreference().getOldMojangUri(context)).findFile("minecraftWorlds").findFile(worldFolder).findFile("db");
        // Compares the part of the document id after the first colon with the end of path. For an
        // id such as "primary:a/b/db", a path ending in "/a/b/db" is the same folder, so the
        // method returns true at once.
        if (new File(path).getPath().endsWith("/" + DocumentsContract.getDocumentId(db.getUri()).split(":", 2)[1])) return true;
        DocumentFile dbFiles [] =db.listFiles();
        try {
            if (db.exists()){
                // Deletes every file in the tree's db, then copies the files of the local folder
                // at path into it. A db that does not exist is left alone, and the method still
                // returns true.
                for (DocumentFile file : dbFiles){
                    Log.d("Pol",file.getName());
                    file.delete();
                }
                MapFiles.copyFiles(context,DocumentFile.fromFile(new File(path)),db);

            }
        }catch (Throwable e){
            e.printStackTrace();

            //exception creating/moving db file
            return false;
        }
        return true;
    }

    /**
     * Shows the wait dialog with the time left. The rewarded ad button stays usable until three
     * subtracts have been used, and the purchase area launches the "weekly_sub" flow.
     */
    public void showLimitDialog(String timeLeft) {
        // Instantiate the dialog box

        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(true);
        dialog.show();

        // insert the layout on the dialog
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.layout_reach_limit, null);
        ConstraintLayout buy_trial = view.findViewById(R.id.buy_trial);
        ImageView close = view.findViewById(R.id.button_close);
        TextView price = view.findViewById(R.id.subs_price);
        TextView billing = view.findViewById(R.id.label_billing);
        TextView timeLeftTxt = view.findViewById(R.id.tv_time_left);
        Button watchRewardedAd = view.findViewById(R.id.buttonWatchToUnlock);

        if (downloadInfo != null){
            // Uses the record that updateDownloadCount stored just before. With a subtractCount of
            // 3, 3 + 1 > 3, so the button is greyed and disabled.
            if (downloadInfo.getSubtractCount() + 1 > 3){
                watchRewardedAd.setEnabled(false);
                watchRewardedAd.setBackground(getResources().getDrawable(R.drawable.gray_button));
            }
        }

        timeLeftTxt.setText(timeLeft);
        if (!BillingUtils.isPremiumUser(getContext())) {
            price.setText(getProductPrice());
            billing.setText(getBillingPeriod());

        }

        pulseView(buy_trial);

        dialog.getWindow().setContentView(view);

        watchRewardedAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is closed first, and the rewarded ad flow then takes the fragment,
                // the auth instance and the repository for its later updates.
                AdsManager.showRewardedSubtractTime(ChoosePlaceFragment.this, auth, downloadHelper);

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buy_trial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchInAppPurchaseFlow("weekly_sub");

            }
        });
    }

    /**
     * Moves the wait deadline earlier after a rewarded ad. It requires a record with a count of at
     * least 3 and at most 3 subtracts used, writes the record back with a higher subtract count,
     * and keeps the upload time and the download count.
     */
    public void subtractTime(DownloadCountModel downloadCountModel) {
        String pattern = "dd/M/yyyy HH:mm:ss";
        SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);

        if (downloadCountModel != null) {

            if (downloadCountModel.getDownloadCount() >= 3) {
                if (downloadCountModel.getSubtractCount() <= 3) {
                    try {
                        int count = downloadCountModel.getSubtractCount() + 1;
                        DownloadCountModel newDownloadModel = new DownloadCountModel();
                        // The first subtract starts from the upload time. Later subtracts start
                        // from the stored subtract time, which getAdjustedDate then moves back by
                        // half its gap to the upload time.
                        String dateString = downloadCountModel.getSubtractCount() > 0 ? downloadCountModel.getSubtractTime() : downloadCountModel.getUploadDateTime() ;
                        // The upload time is passed as the reference time, so the first subtract
                        // halves the 6-hour window: an upload at 10:00:00 gets a new deadline of
                        // 13:00:00.
                        Date date = getAdjustedDate(dateString,downloadCountModel.getSubtractCount(),downloadCountModel.getUploadDateTime());
                        String newSubtractTime = sdf1.format(date.getTime());

                        newDownloadModel.setUploadDateTime(downloadCountModel.getUploadDateTime());
                        // A subtractCount of 3 passes the earlier check but makes count 4, which
                        // is stopped here before anything is written.
                        if (count > 3) {
                            Toast.makeText(getContext(), "Subtract Limit reached please wait until remaining time passes", Toast.LENGTH_LONG).show();
                            return;
                        }
                        newDownloadModel.setDownloadCount(downloadCountModel.getDownloadCount());
                        newDownloadModel.setSubtractTime(newSubtractTime);
                        newDownloadModel.setSubtractCount(count);
                        newDownloadModel.setSubtractCountLimit(3);
                        newDownloadModel.setDownloadCountLimit(3);
                        // Keeps the original upload time, so the 6-hour window in
                        // updateDownloadCount is still measured from the same start.
                        downloadHelper.updateDownloadCount(getContext(), this, newDownloadModel, auth.getUid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    Toast.makeText(getContext(), "Subtract limit reached", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "Cannot Subtract time, as download limit not yet reached", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), "Nothing to update", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports the result of a subtract update as a short toast.
     */
    public void showSubtractResult(boolean b) {
        Toast.makeText(getContext(), b ? "You have subtracted time" : "Cannot update subtract time", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by {@link PlayBillingHelperFragment} to refresh the UI in order to reload premium features
     */
    @Override
    public void refresh() {

        // A user who has become premium gets the activity rebuilt, so premium controls such as the
        // fab appear. Any open dialog is dismissed in every case.
        if (BillingUtils.isPremiumUser(getActivity()))  {
            getActivity().recreate();
        }

        if (dialog != null) dialog.dismiss();

    }
}

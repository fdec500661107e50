/*
 * Lets the user pick where and at what height a chosen building is placed in a world, then runs
 * the build. Once the view exists, MinimapLoader reads the world on a background thread, turns a
 * 112 by 112 grid of bytes into colors and starts PreviewView's drawing thread, which paints that
 * grid with a translucent rectangle for the building's footprint. Touches on the preview move the
 * rectangle and set originX and originY. The plus and minus buttons and the switch set the start
 * height shown in countText, and the rotation buttons swap the footprint's width and height. The
 * floating button shifts the builder's player coordinates by the selection offset and starts
 * BuildTask, which backs up, builds and then opens ResultFragment or an error dialog.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import app.backup.BackupManager;
import app.mapmanager.BalanceStore;
import app.mapmanager.MapFiles;
import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.builder.AdsManager;
import com.rallevik.builderformcpe.builder.Builder;
import com.rallevik.builderformcpe.builder.classes.EnumFacing;
import com.rallevik.builderformcpe.data.model.Building;
import com.rallevik.builderformcpe.data.model.SharedPreference;
import com.rallevik.builderformcpe.subscription.BillingUtils;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;

import java.io.File;

/**
 * Its fields are public and shared between the UI thread, the two AsyncTasks and PreviewView's
 * drawing thread. builder stays null until MinimapLoader's background step has run, so every
 * handler that reads builder.player_coords depends on that load having finished first.
 */
public class MapBuilderFragment extends Fragment {

    /**
     * Footprint width in minimap cells, taken from sizes[1] of the Building or from index 0 of
     * get_size for a custom schematic; applyRotation swaps it with buildHeight.
     */
    public int buildWidth;
    /**
     * Footprint extent along the minimap's vertical axis, from sizes[0] of the Building or index 2
     * of get_size; the fab maps this axis to the world z coordinate.
     */
    public int buildHeight;
    /**
     * Folder name of the target world, looked up under the worlds folder when the db files are
     * replaced on API 30 and later.
     */
    public String worldFolder;
    /**
     * Local directory whose files are copied into the world's db folder after a build on API 30
     * and later.
     */
    public String filePath;
    /**
     * Chooses which of the two stored tree URIs BuildTask opens.
     */
    public boolean oldStorage;
    /**
     * Vertical size of the building. The warning shows when maxY minus the start height is below
     * it, e.g. maxY 128, start 100 and buildLength 40 give 28 < 40, so the warning is visible.
     */
    public int buildLength;
    /**
     * Start height; MinimapLoader and computeStartLevel set it, and the fab copies the value shown
     * in countText back into it.
     */
    public int currentY;
    /**
     * Set by a long click and cleared by the touch listener on ACTION_UP or ACTION_CANCEL;
     * RepeatStepper keeps stepping only while one of the two flags is set.
     */
    public boolean minusHeld = false;
    public boolean plusHeld = false;
    /**
     * Upper bound for the height in countText; MinimapLoader replaces it with 128 or 256 depending
     * on builder.newversion.
     */
    public int maxY = 128;
    /**
     * Created on MinimapLoader's background thread and used afterwards for coordinates, sizes and
     * the build itself.
     */
    public Builder builder;
    public BackupManager backupManager;
    /**
     * Shared by both tasks; each onPreExecute replaces it with a new dialog, and that task's
     * onPostExecute dismisses it.
     */
    public ProgressDialog progressDialog;
    public PreviewView previewView;
    public TextView countText;
    public View rootView;
    /**
     * One entry is set by the buttons: index 0 for -90, index 1 for no rotation (the default),
     * index 2 for +90. The fab maps them to DOWN, NONE and UP. After loading it may be the same
     * array object as ChoosePlaceFragment's.
     */
    public boolean rotationFlags[] = new boolean[3];
    /**
     * True while the footprint's width and height are swapped from their unrotated values.
     */
    public boolean rotated;
    public static final int DEFAULT_ROTATION = 0;
    /**
     * Milliseconds between repeated steps while a button is held; 50 ms gives about 20 steps per
     * second.
     */
    public int repeatDelay = 50;
    public static int stepSize = 5;
    public String logTag = "DRAW_LOG";
    public Switch propSwitch;
    public Building building;
    public LinearLayout unlockLayout;
    public ExpandableRelativeLayout expandableLayout;
    public RelativeLayout installDetail;
    public Button minusButton;
    public Button plusButton;
    public FloatingActionButton fab;
    public RelativeLayout mainDrawLayout;
    public TextView warningText;
    public SoundPool soundPool;
    public int coinSoundId;
    public BalanceStore balanceStore;
    /**
     * pack and position come from the stored Building; they index the tables in computeStartLevel
     * and form schematicPath.
     */
    public int pack;
    public int position;
    public String schematicPath;
    /**
     * Written by BuildTask's background step and read in its onPostExecute; it is reset to false
     * only on the success path.
     */
    public Boolean errorFlag = false;

    //minimap
    public int cursorX;
    /**
     * cursorX and cursorY hold the player's cell in the 112-cell grid, each from 48 to 63; the
     * draw loop anchors the footprint's top-left corner there.
     */
    public int cursorY;
    /**
     * Pixel size of one minimap cell; onCreateView recomputes it from the display width, so the 8
     * applies only before that.
     */
    public int blockSize = 8;
    /**
     * Unrotated footprint sizes recorded by MinimapLoader, so applyRotation always swaps or
     * restores from the same base values.
     */
    public int normalWidth;
    public int normalHeight;
    /**
     * Footprint rectangle in preview pixels, rewritten by both the draw loop and touch handling.
     */
    public Rect selection;
    /**
     * Player's cell at load time; the fab subtracts originX and originY from these to get the
     * build offset.
     */
    public int baseX;
    public int baseY;
    /**
     * Top-left cell of the chosen footprint. The loader starts it equal to baseX and baseY, so
     * building without touching the preview gives a zero shift.
     */
    public int originX = 0;
    public int originY = 0;
    public MinimapLoader minimapTask;
    /**
     * 112 * 112 = 12544 ARGB colors in row order; null until MinimapLoader has finished, and
     * drawMinimap stops its pass if it is still null.
     */
    public int[] minimapPixels;
    public BuildTask buildTask;

    /**
     * Binds the views, reads the arguments, shows the reminder dialog, sizes the square preview,
     * wires every listener and loads the Building. It does not read the world; that waits for
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).toolbarTitle.setText(getActivity().getString(R.string.place_choose));
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        final ImageView live_map = rootView.findViewById(R.id.shadow_image);
        final View root = rootView.findViewById(R.id.root);
        previewView = new PreviewView(getActivity());
        mainDrawLayout = root.findViewById(R.id.main_draw);
        fab = rootView.findViewById(R.id.fab);
        countText = rootView.findViewById(R.id.y_txt);
        plusButton = rootView.findViewById(R.id.plus);
        minusButton = rootView.findViewById(R.id.minus);
        installDetail = rootView.findViewById(R.id.install_detail);
        unlockLayout = rootView.findViewById(R.id.lytUnlock);
        propSwitch = rootView.findViewById(R.id.prop_switch);
        expandableLayout = rootView.findViewById(R.id.expandableLayout3);
        expandableLayout.collapse();
        fab.setVisibility(View.GONE);

        // The arguments must carry worldFolder, path and oldStorage; a missing string key gives
        // null and a missing boolean gives false.
        worldFolder = getArguments().getString("worldFolder");
        filePath = getArguments().getString("path");
        oldStorage = getArguments().getBoolean("oldStorage");

        // A new pool is made for every view and released in onDestroyView.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        coinSoundId = soundPool.load(getContext(), R.raw.coin, 1);
        balanceStore = new BalanceStore(getActivity().getApplicationContext());
        ((MainActivity) getActivity()).updateBalance();
        AdsManager.load(getActivity());

        // LinkMovementMethod makes links in the string resource tappable. Because the dialog is
        // not cancelable, only its OK button, handled by CancelDialogListener, closes it.
        final TextView message = new TextView(getActivity());
        final SpannableString s =
                new SpannableString(getString(R.string.dialog_minimap_problems));
        message.setText(s);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        int aboutPadding = (int) getResources().getDimension(R.dimen.about_padding);
        message.setPadding(aboutPadding, aboutPadding, aboutPadding, aboutPadding);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(getString(R.string.about_rememeber))
                .setView(message)
                .setCancelable(false)
                .setNegativeButton(getString(android.R.string.ok),
                        new CancelDialogListener(this));
        dialogBuilder.create().show();

        // For non-premium users the fab stays hidden, as set above, and tapping installDetail goes
        // to BuyButtonListener; premium users get the fab and no unlock layout.
        if (!BillingUtils.isPremiumUser(getActivity())) {
            installDetail.setOnClickListener(new BuyButtonListener(this));
        } else {
            unlockLayout.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int displayWidth = displaySize.x;
        // Example: width 1080 gives a margin of 54, 1026 / 112 = 9 by integer division, a preview
        // 9 * 112 = 1008 pixels square and a top margin of 27.
        int mainDrawMargin = displayWidth / 20;

        int calculatedWidth = displayWidth - mainDrawMargin;
        blockSize = calculatedWidth / 112;

        int cropminiMapWidth = blockSize * 112;
        Log.i(logTag, "===BLOCK_SIZE===" + blockSize);
        Log.i(logTag, "===Width===" + cropminiMapWidth);
        mainDrawLayout = root.findViewById(R.id.main_draw);
        // The layout is exactly 112 cells wide and high, so each cell maps to a whole block of
        // pixels and the leftover width is dropped.
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(cropminiMapWidth, cropminiMapWidth);
        par.addRule(RelativeLayout.CENTER_HORIZONTAL);
        par.setMargins(0, mainDrawMargin / 2, 0, 0);
        mainDrawLayout.setLayoutParams(par);
        mainDrawLayout.addView(previewView);
        Log.i(logTag, "===Layo Width===" + mainDrawLayout.getWidth());

        warningText = rootView.findViewById(R.id.frag_place_tv_4);

        // The backup manager needs the activity as context before BuildTask calls createBackup.
        backupManager = new BackupManager();
        backupManager.context = getActivity();
        // No rotation by default; MinimapLoader may replace this array with ChoosePlaceFragment's.
        rotationFlags[0] = false;
        rotationFlags[1] = true;
        rotationFlags[2] = false;
        // When switched on, the start height is recomputed from the builder's player height and
        // the warning is refreshed. Every change toggles the expandable panel, which starts
        // collapsed, so the panel stays in step with the switch. Needs builder to be loaded.
        propSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    countText.setText(builder.player_coords.y + "");
                    countText.setText(currentY + "");
                    computeStartLevel();
                    warningText.setVisibility(maxY - currentY < buildLength ? View.VISIBLE : View.INVISIBLE);
                }
                expandableLayout.toggle();
            }
        });
        // One step up per tap, capped at maxY. The value is parsed from countText, so that text
        // must always hold a plain integer.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int actual = Integer.parseInt(countText.getText().toString());
                if (actual < maxY) {
                    int change = actual + 1;
                    countText.setText(change + "");
                    int difference = maxY - Integer.parseInt(countText.getText().toString());
                    warningText.setVisibility(difference < buildLength ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // One step down per tap, floored at 0; the warning is refreshed even when no step is
        // taken.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int actual = Integer.parseInt(countText.getText().toString());
                if (actual > 0) {
                    int change = actual - 1;
                    countText.setText(change + "");
                }
                int difference = maxY - Integer.parseInt(countText.getText().toString());
                warningText.setVisibility(difference < buildLength ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Starts the repeat chain on the main handler; it keeps stepping until the touch listener
        // clears plusHeld.
        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                plusHeld = true;
                handler.post(new RepeatStepper());
                return false;
            }
        });
        minusButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                minusHeld = true;
                handler.post(new RepeatStepper());
                return false;
            }
        });
        // Touch events reach this listener before the button's own handling. It clears the held
        // flag on release or cancel, which ends the repeat chain at its next run, and it refreshes
        // the warning on every event so the warning follows repeated steps. Returning false keeps
        // the button's click and long-click handling working.
        plusButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (plusHeld) {
                        plusHeld = false;
                    }
                }
                int difference = maxY - Integer.parseInt(countText.getText().toString());
                if (difference < buildLength) {
                    warningText.setVisibility(View.VISIBLE);
                } else {
                    warningText.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
        // Same as the plus listener: clears minusHeld on release or cancel and refreshes the
        // warning on every event.
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (minusHeld) {
                        minusHeld = false;
                    }
                }
                int difference = maxY - Integer.parseInt(countText.getText().toString());
                if (difference < buildLength) {
                    warningText.setVisibility(View.VISIBLE);
                } else {
                    warningText.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
        // The three buttons ib_0, ib_1 and ib_2 stand for -90, no rotation and +90; each
        // background shows its pressed image only while its flag is set.
        final ImageButton rotate_m_90 = rootView.findViewById(R.id.ib_0);
        rotate_m_90.setBackgroundResource(rotationFlags[0] ? R.drawable.ic_rotate_0_p : R.drawable.ic_rotate_0_n);
        final ImageButton rotate_0 = rootView.findViewById(R.id.ib_1);
        rotate_0.setBackgroundResource(rotationFlags[1] ? R.drawable.ic_rotate_2_p : R.drawable.ic_rotate_2_n);
        final ImageButton rotate_90 = rootView.findViewById(R.id.ib_2);
        rotate_90.setBackgroundResource(rotationFlags[2] ? R.drawable.ic_rotate_1_p : R.drawable.ic_rotate_1_n);
        // Tapping the button that is already selected does nothing. Otherwise this one is
        // selected, the others are cleared and the footprint is swapped. Both -90 and +90 call
        // applyRotation(true), so they share the swapped footprint and differ only in the
        // rotation_state passed to the builder.
        rotate_m_90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("ROTATE: -90");
                if (!rotationFlags[0]) {
                    rotationFlags[0] = !rotationFlags[0];
                    rotate_m_90.setBackgroundResource(R.drawable.ic_rotate_0_p);
                    rotate_0.setBackgroundResource(R.drawable.ic_rotate_2_n);
                    rotate_90.setBackgroundResource(R.drawable.ic_rotate_1_n);
                    rotationFlags[1] = false;
                    rotationFlags[2] = false;
                    applyRotation(true);
                }
            }
        });
        // Selecting no rotation restores the unrotated width and height.
        rotate_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("ROTATE: 0");
                if (!rotationFlags[1]) {
                    rotationFlags[1] = !rotationFlags[1];
                    rotate_m_90.setBackgroundResource(R.drawable.ic_rotate_0_n);
                    rotate_0.setBackgroundResource(R.drawable.ic_rotate_2_p);
                    rotate_90.setBackgroundResource(R.drawable.ic_rotate_1_n);
                    rotationFlags[0] = false;
                    rotationFlags[2] = false;
                    applyRotation(false);
                }
            }
        });
        rotate_90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("ROTATE: 90");
                if (!rotationFlags[2]) {
                    rotationFlags[2] = !rotationFlags[2];
                    rotate_m_90.setBackgroundResource(R.drawable.ic_rotate_0_n);
                    rotate_0.setBackgroundResource(R.drawable.ic_rotate_2_n);
                    rotate_90.setBackgroundResource(R.drawable.ic_rotate_1_p);
                    rotationFlags[0] = false;
                    rotationFlags[1] = false;
                    applyRotation(true);
                }
            }
        });
        // Shifts the builder's player position by the distance between the selected origin and the
        // player's own cell, then starts the build. The minimap's vertical axis maps to world z.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsManager.showONLY(getActivity());
                int cordsX = builder.player_coords.x;
                int cordsY = builder.player_coords.z;
                Log.i(logTag, "XX: " + cordsX);
                Log.i(logTag, "YY: " + cordsY);
                int deltax = baseX - originX;
                int deltay = baseY - originY;
                Log.i(logTag, "deltax: " + deltax);
                Log.i(logTag, "deltay: " + deltay);
                // Both branches give -deltax, so the shift is originX - baseX. Example: baseX 53
                // and originX 60 give deltax -7, delta_xx 7, and player x 100 becomes 107.
                int delta_xx = 0 - deltax;
                if (deltax < 0) {
                    delta_xx = Math.abs(deltax);
                } else {
                    delta_xx = 0 - deltax;
                }
                int delta_yy = 0 - deltay;
                if (deltay < 0) {
                    delta_yy = Math.abs(deltay);
                } else {
                    delta_yy = 0 - deltay;
                }
                Log.i(logTag, "DELTA_XX: " + delta_xx);
                Log.i(logTag, "DELTA_YY: " + delta_yy);
                // Coordinates are set before the task runs because doInBackground passes
                // builder.player_coords to build_house.
                builder.player_coords.x = delta_xx + cordsX;
                builder.player_coords.z = delta_yy + cordsY;
                Log.i(logTag, "CORDS_X_WAS: " + cordsX);
                Log.i(logTag, "CORDS_Y_WAS: " + cordsY);
                buildTask = new BuildTask();
                // The build height is taken from countText, the height the +/- buttons show.
                builder.player_coords.y = currentY = Integer.parseInt(countText.getText().toString());
                // The flags map to the builder's facing: -90 to DOWN, +90 to UP, anything else to
                // NONE.
                builder.rotation_state = rotationFlags[0] ? EnumFacing.DOWN : rotationFlags[2] ? EnumFacing.UP : EnumFacing.NONE;
                buildTask.execute();
            }
        });

        // Needs a Building stored as JSON under building_obj. Example: pack 2 and position 7 give
        // plan_2_7.schematic.
        building = new Gson().fromJson(getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE).getString("building_obj", ""), Building.class);
        pack = building.getPack();
        position = building.getPosition();
        Integer[] sizes = building.getSize();
        schematicPath = "plan_" + pack + "_" + position + ".schematic";
        // The size array is read as [height, width, length]; for a custom schematic MinimapLoader
        // overrides all three.
        buildLength = building.getSize()[2];
        buildWidth = sizes[1];
        buildHeight = sizes[0];
        System.out.println("BUILD_W: " + buildWidth);
        System.out.println("BUILD_H: " + buildHeight);
        return rootView;
    }

    /**
     * Releases the sound pool, stops the draw loop and waits for the drawing thread to end, so
     * that it does not draw after the view is gone. The join is retried if interrupted. thread
     * stays null when the loader never reached onPostExecute, and the wait is then skipped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new pool for the next view
        soundPool.release();
        // The run loop checks this flag before each pass, so clearing it ends the thread after its
        // current frame.
        previewView.running = false;

        boolean retry = true;
        while (retry && previewView.thread != null) {
            try {
                previewView.thread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Repeats the plus/minus step while a button is held
    public Handler handler = new Handler();

    /**
     * Each run takes at most one step and posts a new instance after repeatDelay while a flag is
     * held; once both flags are false it returns without posting, which ends the chain. Plus is
     * checked first. The warning is not updated here; the touch listeners do that.
     */
    public class RepeatStepper implements Runnable {
        @Override
        public void run() {
            if (plusHeld) {
                int actual = Integer.parseInt(countText.getText().toString());
                if (actual < maxY) {
                    int change = actual + 1;
                    countText.setText(change + "");
                }
                handler.postDelayed(new RepeatStepper(), repeatDelay);
            } else if (minusHeld) {
                int actual = Integer.parseInt(countText.getText().toString());
                if (actual > 0) {
                    int change = actual - 1;
                    countText.setText(change + "");
                }
                handler.postDelayed(new RepeatStepper(), repeatDelay);
            }
        }
    }

    // Start height from the player's Y, lowered by the building's ground offset, at least 3
    public void computeStartLevel() {
        // lvl stays 0 when position is outside the table, because the index exception is caught.
        // For packs other than 5 and 8, currentY is left unchanged. Example: lvl 8 and player y 70
        // give 70 - 8 + 1 = 63, while player y 11 or lower gives 3.
        int lvl = 0;
        if (pack == 5) {
            Integer levels[] = {4, 8, 7, 5, 5, 6, 5, 4,
                    8, 8, 3, 5, 6, 7, 2, 13,
                    7, 5, 8, 4, 3, 9, 6, 3,
                    9, 5, 9, 6, 7, 3, 5, 6,
                    3, 5, 2, 4, 8, 8, 9, 5,
                    4, 3, 2, 2, 12, 1, 2, 7,
                    1, 6, 1, 10, 8, 10, 12, 5,
                    10, 11, 6, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0};
            try {
                lvl = levels[position];
            } catch (Exception ignore) {
            }
            // Uses the builder's player height, not countText, so for these packs any height taken
            // from ChoosePlaceFragment is replaced.
            int absY = builder.player_coords.y;
            currentY = absY <= lvl + 3 ? 3 : absY - lvl + 1;
        } else if (pack == 8) {
            Integer levels[] = {0, 3, 0, 7, 4, 2, 12, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    1, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0};
            try {
                lvl = levels[position];
            } catch (Exception ignore) {
            }
            int actualY = builder.player_coords.y;
            currentY = actualY <= lvl + 3 ? 3 : actualY - lvl + 1;
        }
    }

    /**
     * A SurfaceView drawn from two places: its own thread in run() while running is set, and the
     * UI thread in onTouchEvent. Both write the shared canvas and selection fields.
     */
    public class PreviewView extends SurfaceView implements Runnable {
        public SurfaceHolder holder = getHolder();
        public Thread thread = null;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public volatile boolean running = false;
        public volatile float touchX = buildWidth * blockSize;
        public volatile float touchY = buildHeight * blockSize;
        public Canvas canvas;

        public PreviewView(Context context) {
            super(context);
        }

        /**
         * Row i maps to pixel y and column j to pixel x, and k walks minimapPixels in row order.
         * Any exception, such as a null canvas from lockCanvas or null pixels, logs the error and
         * ends the pass early, leaving a partly drawn frame.
         */
        public void drawMinimap() {
            int k = 0;
            for (int i = 0; i < 112; i++) {
                for (int j = 0; j < 112; j++) {
                    try {
                        paint.setColor(minimapPixels[k]);
                        Rect block = new Rect(j * blockSize, i * blockSize, (j * blockSize) + blockSize, (i * blockSize) + blockSize);
                        canvas.drawRect(block, paint);
                        k++;
                    } catch (Exception e) {
                        System.out.println("Error, app on pause: " + e.toString());
                        return;
                    }
                }
            }
        }

        /**
         * Snaps the touch to the nearest cell line and centers the footprint there. Example:
         * touchX 100 and blockSize 9 give round(11.1) = 11, so 99 px; with buildWidth 5 the left
         * edge is 99 - 18 = 81 and the right edge is 99 + 18 + 9 = 126, which is 5 cells.
         * Returning true keeps move events coming.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            int calY = 0;
            int calX = 0;
            // With an odd size, integer halving loses one cell, so one block is added on the right
            // or bottom to keep the footprint exactly buildWidth by buildHeight cells.
            if (buildHeight % 2 != 0) {
                calY = blockSize;
            }
            if (buildWidth % 2 != 0) {
                calX = blockSize;
            }

            selection = rotated ? new Rect(Math.round(touchX / blockSize) * blockSize - (buildWidth / 2) * blockSize,
                    Math.round(touchY / blockSize) * blockSize - (buildHeight / 2) * blockSize,
                    (Math.round(touchX / blockSize) * blockSize) + ((buildWidth / 2) * blockSize) + calX,
                    (Math.round(touchY / blockSize) * blockSize) + ((buildHeight / 2) * blockSize) + calY) :
                    new Rect(Math.round(touchX / blockSize) * blockSize - (buildWidth / 2) * blockSize,
                            Math.round(touchY / blockSize) * blockSize - (buildHeight / 2) * blockSize,
                            (Math.round(touchX / blockSize) * blockSize) + ((buildWidth / 2) * blockSize) + calX,
                            (Math.round(touchY / blockSize) * blockSize) + ((buildHeight / 2) * blockSize) + calY);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing running ends run() after its current pass, so that loop stops
                    // repainting the cursor-anchored rectangle over the touched one.
                    running = false;
                    canvas = holder.lockCanvas();
                    drawMinimap();
                    paint.setColor(Color.parseColor("#4cd137"));
                    paint.setAlpha(100);
                    canvas.drawRect(selection, paint);
                    holder.unlockCanvasAndPost(canvas);
                    // a tap alone places the selection where it is drawn
                    originX = (Math.round(touchX / blockSize) - (buildWidth / 2));
                    originY = (Math.round(touchY / blockSize) - (buildHeight / 2));
                    break;
                case MotionEvent.ACTION_MOVE:
                    running = false;
                    canvas = holder.lockCanvas();
                    drawMinimap();
                    paint.setColor(Color.parseColor("#4cd137"));
                    paint.setAlpha(100);
                    canvas.drawRect(selection, paint);
                    holder.unlockCanvasAndPost(canvas);
                    // Origin is the selection's top-left cell in minimap blocks. Example: touchX
                    // 100, blockSize 9, buildWidth 5 gives round(11.1) - 2 = 9.
                    originX = (Math.round(touchX / blockSize) - (buildWidth / 2));
                    originY = (Math.round(touchY / blockSize) - (buildHeight / 2));
                    break;
                // Release keeps the origin from the last down or move event.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return true;
        }

        /**
         * Repaints the grid and footprint for as long as running is set, skipping frames while the
         * surface is invalid. Exceptions are printed and the loop continues. The footprint is
         * anchored top-left at the player's cell.
         */
        @Override
        public void run() {
            while (running) {
                try {
                    if (holder.getSurface().isValid()) {
                        canvas = holder.lockCanvas();
                        drawMinimap();
                        paint.setColor(Color.parseColor("#4cd137"));
                        paint.setAlpha(100);
                        // Example: cursorX 53, blockSize 9 and buildWidth 5 give left 477 and
                        // right 477 + 45 = 522.
                        selection = new Rect(Math.round(cursorX) * blockSize, Math.round(cursorY) * blockSize,
                                (Math.round(cursorX) * blockSize) + (buildWidth * blockSize), (Math.round(cursorY) * blockSize) + (buildHeight * blockSize));
                        canvas.drawRect(selection, paint);
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    System.out.println("Error, pause");
                }
            }
        }

    }

    /**
     * Runs the build off the UI thread behind a blocking dialog, then opens ResultFragment or
     * shows the error.
     */
    public class BuildTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(getActivity().getString(R.string.build_wait));
            progressDialog.setMessage(getActivity().getString(R.string.plz_wait));
            progressDialog.setMax(1024);
            progressDialog.show();
            Log.i(logTag, "CORDS_X_NOW: " + builder.player_coords.x);
            Log.i(logTag, "CORDS_Y_NOW: " + builder.player_coords.z);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The backup is made before build_house changes anything in the world.
            backupManager.createBackup();
            try {
                Log.i(logTag, "CORDS_X_NOW:  " + builder.player_coords.x);
                Log.i(logTag, "CORDS_Y_NOW:  " + builder.player_coords.z);
                // Flag "1" builds a custom schematic whose path is read from preferences, with
                // false as the last argument; otherwise the packaged plan file from schematicPath
                // is built with true.
                if (getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE).getString("flag", "0").equals("1")) {
                    builder.build_house(getActivity().getSharedPreferences("schematic_dir", Context.MODE_PRIVATE).getString("schematic_dir", "322"), builder.player_coords, false);
                } else {
                    builder.build_house(schematicPath, builder.player_coords, true);
                }
                // Taken from the builder after the build; the copy step below may still set it to
                // true.
                errorFlag = builder.player_in_mcpe_ex;
                // From API 30, the world is written through the storage access framework: the
                // existing db files are deleted one by one and then the files from filePath are
                // copied in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Uri mojangUri;
                    if (oldStorage) {
                        mojangUri = new SharedPreference().getMojangUri(getActivity());
                    } else {
                        mojangUri = new SharedPreference().getOldMojangUri(getActivity());
                    }
                    DocumentFile filesDoc = DocumentFile.fromTreeUri(getActivity(), mojangUri);
                    // findFile returns null when a folder is missing; the resulting exception is
                    // caught by the outer catch and sets errorFlag.
                    DocumentFile dbDoc = filesDoc.findFile("minecraftWorlds").findFile(worldFolder).findFile("db");
                    DocumentFile[] dbFiles = dbDoc.listFiles();
                    try {
                        // replace the world's db folder with the built files
                        if (dbDoc.exists()) {
                            for (DocumentFile doc : dbFiles) {
                                Log.d("Pol", doc.getName());
                                doc.delete();
                            }
                            MapFiles.copyFiles(getActivity(), DocumentFile.fromFile(new File(filePath)), dbDoc);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        errorFlag = true;
                    }
                }
            } catch (Exception e) {
                System.out.println("ERROR");
                errorFlag = true;
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Uses only the first reported value.
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) return;
            progressDialog.dismiss();
            if (errorFlag) {
                // The message comes from the error_code preference, with a fixed fallback text; OK
                // is handled by PopBackStackListener.
                String error_msg = getActivity().getSharedPreferences("error_code", Context.MODE_PRIVATE).getString("error_code", "Builder_error: false");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(error_msg);
                builder.setTitle(".schematic error");
                builder.setCancelable(true);
                builder
                        .setPositiveButton(
                                "Ok",
                                new PopBackStackListener(MapBuilderFragment.this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                Bundle arguments = new Bundle();
                Fragment resultFragment = new ResultFragment();
                resultFragment.setArguments(arguments);
                // Replaces content_frame with ResultFragment and adds it to the back stack;
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state.
                getFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, resultFragment).addToBackStack(null).commitAllowingStateLoss();
                errorFlag = false;
            }

        }
    }

    /**
     * Always derives from normalWidth and normalHeight, so repeated calls never compound. Example:
     * with a 5 by 9 unrotated footprint, true gives width 9 and height 5, and false gives back 5
     * and 9.
     */
    public void applyRotation(boolean rotation) {
        if (!rotation) {
            buildHeight = normalHeight;
            buildWidth = normalWidth;
            rotated = false;
        } else {
            buildHeight = normalWidth;
            buildWidth = normalHeight;
            rotated = true;
        }
    }

    /**
     * Reads the world, builds the minimap colors, sets the start height, sizes and rotation, then
     * starts the drawing thread.
     */
    public class MinimapLoader extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(getActivity().getString(R.string.map_wait));
            progressDialog.setMessage(getActivity().getString(R.string.plz_wait));
            progressDialog.setMax(1024);
            progressDialog.show();

        }

        @Override
        public Void doInBackground(Void... voids) {
            // a fragment already gone leaves builder unset; onPostExecute then stops as well
            Context context = getActivity();
            if (context == null) return null;
            // The builder gets the world directory and level from preferences, each with the
            // fallback "322", and check_chunks runs here on the background thread.
            builder = new Builder(context.getSharedPreferences("directory", Context.MODE_PRIVATE).getString("directory", "322")
                    , context.getSharedPreferences("level", Context.MODE_PRIVATE).getString("level", "322"), context);
            builder.check_chunks();
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the view went before the map was read: the next view loads it again
            if (getView() == null) {
                if (isAdded()) progressDialog.dismiss();
                return;
            }
            // The loop below reads 12544 entries, so the array returned by minimap must hold at
            // least that many.
            byte pixels[] = builder.minimap();

            int counter = 0;
            int[] colors = new int[112 * 112];
            // block id -> minimap color
            for (counter = 0; counter < colors.length; counter++) {
                // byte is signed in Java, so the negative cases match stored bytes of 128 or more.
                switch (pixels[counter]) {
                    case -98:
                    case 5:
                    case 53:
                        colors[counter] = Color.rgb(80, 66, 42);
                        break;
                    case -81:
                    case 37:
                        colors[counter] = Color.rgb(128, 129, 2);
                        break;
                    case 35:
                        colors[counter] = Color.rgb(112, 113, 113);
                        break;
                    case 126:
                    case 27:
                        colors[counter] = Color.rgb(61, 27, 16);
                        break;
                    case -95:
                    case 18:
                        colors[counter] = Color.rgb(38, 67, 35);
                        break;
                    case -94:
                    case 17:
                        colors[counter] = Color.rgb(52, 43, 27);
                        break;
                    case 0:
                        colors[counter] = Color.rgb(102, 117, 239);
                        break;
                    case 1:
                    case 16:
                    case 67:
                        colors[counter] = Color.rgb(59, 59, 60);
                        break;
                    case 2:
                    case 111:
                        colors[counter] = Color.rgb(60, 90, 38);
                        break;
                    case 3:
                        colors[counter] = Color.rgb(69, 49, 36);
                        break;
                    case 4:
                    case 6:
                    case 70:
                    case 95:
                    case 97:
                    case 98:
                    case 109:
                        colors[counter] = Color.rgb(61, 61, 62);
                        break;
                    case 7:
                        colors[counter] = Color.rgb(43, 44, 44);
                        break;
                    case 8:
                    case 9:
                        colors[counter] = Color.rgb(20, 47, 129);
                        break;
                    case 10:
                    case 11:
                        colors[counter] = Color.rgb(128, 46, 1);
                        break;
                    case 12:
                    case 24:
                        colors[counter] = Color.rgb(110, 107, 82);
                        break;
                    case 13:
                        colors[counter] = Color.rgb(70, 64, 65);
                        break;
                    case 14:
                        colors[counter] = Color.rgb(73, 72, 65);
                        break;
                    case 15:
                        colors[counter] = Color.rgb(70, 67, 66);
                        break;
                    case 19:
                        colors[counter] = Color.rgb(98, 99, 30);
                        break;
                    case 20:
                        colors[counter] = Color.rgb(122, 133, 237);
                        break;
                    case 21:
                        colors[counter] = Color.rgb(14, 37, 83);
                        break;
                    case 22:
                        colors[counter] = Color.rgb(19, 39, 110);
                        break;
                    case 25:
                    case 58:
                        colors[counter] = Color.rgb(58, 46, 30);
                        break;
                    case 26:
                    case 38:
                        colors[counter] = Color.rgb(128, 2, 2);
                        break;
                    case 28:
                        colors[counter] = Color.rgb(101, 96, 96);
                        break;
                    case 30:
                        colors[counter] = Color.rgb(129, 130, 130);
                        break;
                    case 31:
                        colors[counter] = Color.rgb(53, 79, 28);
                        break;
                    case 32:
                        colors[counter] = Color.rgb(75, 51, 22);
                        break;
                    case 39:
                    case 99:
                        colors[counter] = Color.rgb(74, 56, 44);
                        break;
                    case 40:
                    case 100:
                        colors[counter] = Color.rgb(114, 11, 11);
                        break;
                    case 41:
                        colors[counter] = Color.rgb(117, 84, 24);
                        break;
                    case 42:
                        colors[counter] = Color.rgb(97, 97, 98);
                        break;
                    case 43:
                    case 44:
                        colors[counter] = Color.rgb(101, 102, 102);
                        break;
                    case 45:
                    case 108:
                        colors[counter] = Color.rgb(87, 45, 33);
                        break;
                    case 46:
                        colors[counter] = Color.rgb(82, 44, 35);
                        break;
                    case 47:
                        colors[counter] = Color.rgb(96, 78, 51);
                        break;
                    case 48:
                        colors[counter] = Color.rgb(59, 86, 60);
                        break;
                    case 49:
                    case 52:
                    case 90:
                    case 120:
                    case 122:
                        colors[counter] = Color.rgb(14, 7, 23);
                        break;
                    case 50:
                        colors[counter] = Color.rgb(252, 252, 149);
                        break;
                    case 51:
                        colors[counter] = Color.rgb(129, 87, 17);
                        break;
                    case 54:
                        colors[counter] = Color.rgb(102, 62, 21);
                        break;
                    case 55:
                        colors[counter] = Color.rgb(123, 26, 27);
                        break;
                    case 56:
                        colors[counter] = Color.rgb(66, 72, 74);
                        break;
                    case 57:
                        colors[counter] = Color.rgb(23, 85, 79);
                        break;
                    case 59:
                    case 83:
                        colors[counter] = Color.rgb(74, 98, 2);
                        break;
                    case 60:
                        colors[counter] = Color.rgb(49, 30, 17);
                        break;
                    case 61:
                    case 62:
                        colors[counter] = Color.rgb(49, 49, 50);
                        break;
                    case 63:
                        colors[counter] = Color.rgb(57, 47, 29);
                        break;
                    case 64:
                    case 65:
                    case 68:
                        colors[counter] = Color.rgb(69, 56, 35);
                        break;
                    case 66:
                        colors[counter] = Color.rgb(76, 68, 53);
                        break;
                    case 69:
                        colors[counter] = Color.rgb(63, 50, 33);
                        break;
                    case 71:
                        colors[counter] = Color.rgb(96, 97, 97);
                        break;
                    case 72:
                    case 85:
                    case 107:
                        colors[counter] = Color.rgb(80, 65, 41);
                        break;
                    case 73:
                    case 74:
                        colors[counter] = Color.rgb(67, 55, 56);
                        break;
                    case 75:
                    case 76:
                        colors[counter] = Color.rgb(104, 0, 0);
                        break;
                    case 77:
                        colors[counter] = Color.rgb(61, 61, 61);
                        break;
                    case 78:
                    case 102:
                        colors[counter] = Color.rgb(128, 129, 129);
                        break;
                    case 79:
                        colors[counter] = Color.rgb(43, 58, 84);
                        break;
                    case 80:
                        colors[counter] = Color.rgb(126, 127, 127);
                        break;
                    case 81:
                        colors[counter] = Color.rgb(13, 61, 14);
                        break;
                    case 82:
                        colors[counter] = Color.rgb(77, 80, 87);
                        break;
                    case 86:
                    case 91:
                        colors[counter] = Color.rgb(115, 74, 16);
                        break;
                    case 87:
                        colors[counter] = Color.rgb(53, 6, 6);
                        break;
                    case 88:
                        colors[counter] = Color.rgb(54, 43, 36);
                        break;
                    case 89:
                        colors[counter] = Color.rgb(126, 108, 81);
                        break;
                    case 92:
                        colors[counter] = Color.rgb(118, 118, 119);
                        break;
                    case 96:
                        colors[counter] = Color.rgb(72, 54, 27);
                        break;
                    case 101:
                        colors[counter] = Color.rgb(39, 39, 41);
                        break;
                    case 103:
                        colors[counter] = Color.rgb(97, 94, 22);
                        break;
                    case 104:
                    case 105:
                        colors[counter] = Color.rgb(96, 94, 22);
                        break;
                    case 106:
                        colors[counter] = Color.rgb(59, 89, 37);
                        break;
                    case 110:
                        colors[counter] = Color.rgb(72, 59, 62);
                        break;
                    case 112:
                    case 113:
                    case 114:
                        colors[counter] = Color.rgb(28, 14, 17);
                        break;
                    case 115:
                        colors[counter] = Color.rgb(57, 6, 16);
                        break;
                    case 116:
                        colors[counter] = Color.rgb(45, 13, 13);
                        break;
                    case 117:
                    case 119:
                        colors[counter] = Color.rgb(95, 83, 43);
                        break;
                    case 118:
                        colors[counter] = Color.rgb(40, 40, 41);
                        break;
                    case 121:
                        colors[counter] = Color.rgb(119, 126, 94);
                        break;
                    case 123:
                    case 124:
                        colors[counter] = Color.rgb(80, 53, 29);
                        break;
                    // Unlisted values get the same color as cases 1, 16 and 67 and are logged.
                    default:
                        colors[counter] = Color.rgb(59, 59, 60);
                        System.out.println("ID ERR: " + pixels[counter]);
                        break;
                }
            }
            // Set before the drawing thread starts at the end of this method.
            minimapPixels = colors;
            // Places the player within the 112-cell minimap as x mod 16 plus 48, the same
            // floor-to-chunk rule as Builder. Examples: x = 5 gives 53, x = -3 gives 13 + 48 = 61,
            // and x = -16 gives 0 + 48 = 48.
            cursorX = Math.floorMod(builder.player_coords.x, 16) + 48;
            cursorY = Math.floorMod(builder.player_coords.z, 16) + 48;
            // Base and origin start equal to the cursor, so the fab's shift is zero until the
            // preview is touched.
            baseX = cursorX;
            originX = cursorX;
            baseY = cursorY;
            originY = cursorY;
            // LEVEL SETTING
            currentY = builder.player_coords.y;
            try {
                // Takes the height and rotation from the ChoosePlaceFragment tagged choose_place.
                // If it is absent, the null reference throws, and the catch falls back to the
                // player's height. Assigning the array shares the same object, so later rotation
                // clicks here also change that fragment's flags.
                ChoosePlaceFragment choose_place_frag = (ChoosePlaceFragment) getFragmentManager().findFragmentByTag("choose_place");
                currentY = choose_place_frag.currentY;
                rotationFlags = choose_place_frag.rotationFlags;
            } catch (Exception e) {
                currentY = builder.player_coords.y;
            }
            // For packs 5 and 8 this replaces the height chosen above; other packs keep it.
            computeStartLevel();
            countText.setText(currentY + "");
            //END LEVEL SETTING
            progressDialog.dismiss();
            // The height cap is raised to 256 when builder.newversion is set; otherwise it stays
            // at 128.
            maxY = builder.newversion ? 256 : 128;
            // Checked here because buildLength and maxY are only known now; for a custom schematic
            // buildLength changes just below, and the warning is not refreshed for that change.
            warningText.setVisibility(maxY - currentY < buildLength ? View.VISIBLE : View.INVISIBLE);
            String flag = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE).getString("flag", "0");
            // A custom schematic's size array is read as [width, length, height], unlike the
            // Building's order.
            if (flag.equals("1")) {
                int[] props_sizes = builder.get_size(getActivity().getSharedPreferences("schematic_dir", Context.MODE_PRIVATE).getString("schematic_dir", "322"));
                buildWidth = props_sizes[0];
                buildHeight = props_sizes[2];
                buildLength = props_sizes[1];
                System.out.println("BUILD_W: " + buildWidth);
                System.out.println("BUILD_H: " + buildHeight);
                System.out.println("BUILD_L: " + buildLength);
            }
            // The unrotated sizes must be recorded before any rotation is applied, because
            // applyRotation swaps from these values. The checks run in index order, so if several
            // flags are set, the last one wins.
            normalHeight = buildHeight;
            normalWidth = buildWidth;
            if (rotationFlags[0]) {
                applyRotation(true);
            }
            if (rotationFlags[1]) {
                applyRotation(false);
            }
            if (rotationFlags[2]) {
                applyRotation(true);
            }
            previewView.running = true; // start drawing once the minimap colors are set
            // The drawing thread is created and started only here, after the colors and sizes are
            // in place.
            previewView.thread = new Thread(previewView);
            previewView.thread.start();
        }
    }

    /**
     * Starts a new load each time the view is created, so a recreated view reads the world again;
     * the task is kept in minimapTask.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        (minimapTask = new MinimapLoader()).execute();
    }

}

/*
 * Shows the detail screen for one building and, on each resume, looks for the user's Minecraft
 * worlds so one can be picked. onCreateView reads the chosen Building from preferences and loads
 * its picture, from a local file when offline and from its URL otherwise. It also places a scale
 * chart sized from the screen width and wires a favourite toggle kept in a comma-separated
 * preference string. onResume chooses between scanning for worlds, asking for folder access
 * through the system document picker, or showing a storage alert. The scan runs in WorldScanTask,
 * which fills worldList in the background and builds the list rows on the main thread. The loading
 * flag ties the fallback loader loadWorlds to the notice for older Minecraft versions, and
 * hostActivity, set in onAttach, must be present for a scan to read anything.
 */
package app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import app.backup.OptionsFileEditor;
import app.backup.ScaleChartView;
import app.mapmanager.BalanceStore;
import app.mapmanager.MapFiles;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.rallevik.builderformcpe.GuideActivity;
import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.Building;
import com.rallevik.builderformcpe.data.model.MapItem;
import com.rallevik.builderformcpe.data.model.SharedPreference;
import com.rallevik.builderformcpe.subscription.BillingUtils;
import com.rallevik.builderformcpe.subscription.PlayBillingHelperFragment;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class PickBuildingFragment extends PlayBillingHelperFragment {
    /**
     * Request code checked in onActivityResult for the result of a file pick.
     */
    public int requestCode = 1;

    public BalanceStore balanceStore;

    /**
     * Kept across results: the last URI picked, written to the custom_path preference after each
     * activity result while it is non-null.
     */
    public Uri selectedUri;

    /**
     * Passed unchanged to ChooseMapFragment by openNextFragment.
     */
    public Bundle arguments = new Bundle();
    public Fragment contentFragment = null;

    /**
     * Row maps for the world list, built in onPostExecute from worldList; MapListAdapter reads the
     * keys name, description and thumbnail from them.
     */
    public ArrayList<HashMap<String, Object>> worldItems;
    /**
     * MapItem entries found by a scan; each scan replaces the list with a new one and sorts it
     * with MapItemDateComparator.
     */
    public ArrayList worldList;

    public View rootView;

    public Building building;

    public OptionsFileEditor storageChecker;

    public static final int flagValue = 0;

    public StorageManager storageManager;

    /**
     * Whether favoritePacks held this building's key when the view was built; toggling the button
     * does not update it.
     */
    public boolean isFavorite;
    /**
     * This building's favourite key: pack, a dash, position, then a trailing comma, e.g. "3-12,".
     */
    public String favoritePackKey;
    /**
     * All favourites as one string that starts with a comma, with each key ending in a comma, e.g.
     * ",3-12,5-1,"; the default is a single comma.
     */
    public String favoritePacks;

    /**
     * Set in onAttach; the scan and the Android 11 checks in onResume read nothing while it is
     * null.
     */
    public Activity hostActivity;

    /**
     * Starts true and only loadWorlds sets it to false, so onPostExecute shows the old-version
     * notice only after that fallback loader has run.
     */
    public boolean loading = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        System.out.println("CREATED_PICK_BUILDING");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request code replaces selectedUri; with multiple
        // selection the loop leaves the URI of the last clip item.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (!data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                selectedUri = data.getData();
            } else {
                ClipData clipData = data.getClipData();
                if(clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        selectedUri = clipData.getItemAt(i).getUri();
                    }
                }
            }
        }
        // Runs for every result, so a cancelled pick stores the URI of an earlier selection again.
        if(selectedUri != null){
            Log.i("Fragment_Choose_Map", "Activity result: " + selectedUri.toString());
            String selected_file_path = selectedUri.toString();
            selected_file_path = selected_file_path.replace("file://", "");
            SharedPreferences prefs = getActivity().getSharedPreferences("custom_path", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("custom_path", selected_file_path);
            editor.apply();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).toolbarTitle.setText(getActivity().getString(R.string.build_detail));
        SharedPreferences buildingObj = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
        // building_obj must hold a Building serialized as JSON before this screen opens; Gson
        // returns null for the empty default, and the next line then fails.
        building = new Gson().fromJson(buildingObj.getString("building_obj", ""), Building.class);
        Log.i("Fragment_Pick_Building", "Checking pack for layout... " + building.getPack());
        // Pack 10 uses its own layout, which holds the description text and the about_building
        // anchor used further down.
        rootView = building.getPack()== 10?inflater.inflate(R.layout.fragment_pick_building_w_d, container, false):inflater.inflate(R.layout.fragment_pick_building, container, false);

        // Kept for showPermissionDialog, which on Android 11 and later asks it for the primary
        // storage volume.
        storageManager = (StorageManager) Objects.requireNonNull(getActivity()).getSystemService(Context.STORAGE_SERVICE);

        // Needed later by dontShowInitHelper and by the folder picker callback.
        balanceStore = new BalanceStore(getActivity().getApplicationContext());
        ((MainActivity) getActivity()).updateBalance();

        SharedPreferences flagStore = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor flagMapEditor = flagStore.edit();
        // The flag preference is reset to "0" each time this view is built.
        flagMapEditor.putString("flag", "0");
        flagMapEditor.apply();

        ImageView bgPack = rootView.findViewById(R.id.frag_pick_iv);
        TextView textPack = rootView.findViewById(R.id.frag_pick_tv);


        if (MainActivity.isOffline) {
            Context context = getActivity();
            // Offline pictures come from the app's files folder and are named by zero-padded pack
            // and position: pack 3, position 7 gives img_offline/img_03_007.jpg.
            RequestCreator creator = Picasso.with(context).load(new File(context.getFilesDir() + File.separator + "img_offline" + File.separator + "img_" + String.format("%02d", building.getPack()) + "_" + String.format("%03d", building.getPosition()) + ".jpg"));
            // If the local file fails to load, the callback loads the same building's image URL
            // instead.
            creator.into(bgPack, new BuildingImageCallback(this, context, building, bgPack));
        } else {
            Context context = getActivity();
            RequestCreator creator = Picasso.with(context).load(building.getImage());
            // High priority lets this picture go ahead of other queued Picasso requests.
            creator.priority(Picasso.Priority.HIGH);

            creator.into(bgPack, new BuildingImageLoader(this, context, building, bgPack));
        }

        textPack.setText(building.getName());


        if(building.getPack() == 10){
            Resources r = getActivity().getResources();
            TextView desc = rootView.findViewById(R.id.description_txt) ;
            // The description is a string resource named by pack and position, e.g.
            // description_10_4 for position 4; getIdentifier yields 0 when no such resource
            // exists, and getString then throws.
            String res = "description_"+building.getPack()+"_"+building.getPosition();
            int trueResId = r.getIdentifier(res,"string", getActivity().getPackageName());
            desc.setText(getActivity().getString(trueResId));
        }

        Log.i("Fragment_Pick_Building", "Text: " + building.getName());
        Log.i("Fragment_Pick_Building", "Image: " + building.getImage());
        RelativeLayout rl = rootView.findViewById(R.id.relative);
        // The chart is built from the building's size and is added to the relative container once
        // its layout rules are set.
        ScaleChartView mChartView = new ScaleChartView(getActivity(), building.getSize());


        Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        int maxX = mdispSize.x;
        // The chart area is a square one third of the screen width: on a 1080 px wide display it
        // is 360 by 360.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxX/3,maxX/3);

        // The chart goes below the pack 10 description block, or below the picture block for other
        // packs.
        if(building.getPack() == 10){
            params.addRule(RelativeLayout.BELOW, R.id.about_building);
        }else{
            params.addRule(RelativeLayout.BELOW, R.id.relativeLayout);
        }

        int orientation = this.getResources().getConfiguration().orientation;

        // In landscape the chart sits to the right of the picture block, top-aligned with it, with
        // margins only at right and bottom; in portrait it gets margins on all four sides.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            params.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayout);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.relativeLayout);

            params.setMargins(0,0,(int)this.getResources().getDimension(R.dimen.pick_bg_margin),(int)this.getResources().getDimension(R.dimen.pick_bg_margin));

        } else{
            params.setMargins((int)this.getResources().getDimension(R.dimen.pick_bg_margin),(int)this.getResources().getDimension(R.dimen.pick_bg_margin),(int)this.getResources().getDimension(R.dimen.pick_bg_margin),(int)this.getResources().getDimension(R.dimen.pick_bg_margin));
        }

        rl.setLayoutParams(params);
        rl.addView(mChartView);

        // For pack 3, position 12 the key is "3-12,".
        favoritePackKey = "" + (building.getPack()) + "-" + building.getPosition() + ",";
        favoritePacks = getActivity().getSharedPreferences("fav_pack", Context.MODE_PRIVATE).getString("fav_pack", ",");

        Log.i("Fragment_Pick_Building", "Fav_array_first_load: " + favoritePacks);

        // The leading comma in the pattern anchors the key at an item boundary, so "3-12," does
        // not match inside ",13-12,".
        String favoriteString = ".*,"  + favoritePackKey + ".*";
        isFavorite = favoritePacks.matches(favoriteString);

        final MaterialFavoriteButton favoriteView = rootView.findViewById(R.id.add_fav_btn);

        if (isFavorite) {
            favoriteView.setFavorite( true,false);

        } else {
            favoriteView.setFavorite( false);
        }
        favoriteView.setOnFavoriteChangeListener(new MaterialFavoriteButton.OnFavoriteChangeListener() {
            @Override
            public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
                // Adding appends the key to a string that already ends in a comma; removing turns
                // ",3-12," back into ",", which keeps the comma boundaries. The result is saved
                // and kept in the field.
                favoritePacks = saveFavorites(favorite ? favoritePacks + favoritePackKey : favoritePacks.replace("," + favoritePackKey, ","));
            }
        });


        System.out.println("Version: trueOSTATOK: " + MainActivity.startCount%3);


        return rootView;
    }

    /**
     * Each resume decides whether to scan for worlds, ask for folder access or show the storage
     * alert; nothing happens below Android 6.
     */
    @Override
    public void onResume() {
        super.onResume();
        int sdkVersion = Build.VERSION.SDK_INT;
        System.out.println("SDK_VERSION " + sdkVersion);
        if (sdkVersion >= Build.VERSION_CODES.M) {
            MainActivity activity = (MainActivity) getActivity();
            // isStorageReady comes from MainActivity; a detached fragment with no activity does
            // nothing.
            if (activity != null && activity.isStorageReady()) {
                // The pack restriction is switched off: this is always false
                boolean lockedPack = (building.getPack() == 3 & false) | (building.getPack() == 6 & false)
                        | (building.getPack() == 7 & false);
                if (!lockedPack) {
                    boolean needsScan;
                    try {
                        storageChecker = new OptionsFileEditor(getContext());
                        // Only an option value of exactly 3 skips the scan and shows the storage
                        // alert below; any other value, or an exception while reading it, leads to
                        // a scan.
                        needsScan = storageChecker.getOptionValue() != 3;
                    } catch (Exception e) {
                        needsScan = true;
                    }
                    if (needsScan) {
                        boolean scanWorlds = true;
                        // From Android 11 the worlds are reached through stored folder grants, not
                        // file paths, and without a host activity no scan starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (hostActivity != null && hostActivity.getApplicationContext() != null) {
                                SharedPreference preference = new SharedPreference();
                                // The older grant counts only if it is stored, non-empty and its
                                // folder is still writable; in that case the scan goes ahead.
                                boolean oldUriWritable = preference.getOldMojangUri(getActivity()) != null
                                        && !preference.getOldMojangUri(getActivity()).toString().isEmpty()
                                        && DocumentFile.fromTreeUri(getActivity(), preference.getOldMojangUri(getActivity())).canWrite();
                                if (!oldUriWritable) {
                                    // Otherwise the newer grant must contain a minecraftWorlds
                                    // folder; if it does not, the user is asked to pick the folder
                                    // and the scan waits for a later resume.
                                    DocumentFile worldsDir = DocumentFile.fromTreeUri(hostActivity,
                                            new SharedPreference().getMojangUri(getActivity())).findFile("minecraftWorlds");
                                    if (worldsDir == null || !worldsDir.exists()) {
                                        showPermissionDialog();
                                        scanWorlds = false;
                                    }
                                }
                            } else {
                                scanWorlds = false;
                            }
                        }
                        if (scanWorlds) {
                            // The scan runs off the main thread behind a progress dialog, and its
                            // results appear in onPostExecute.
                            new WorldScanTask().execute();
                        }
                    } else if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The storage alert is HTML, with its second paragraph in red bold.
                        String message = "<p>" + getString(R.string.storage_alert_1_a) + "</p>"
                                + "<p><font color='#DC143C'><b>" + getString(R.string.storage_alert_1_b) + "</font></b></p>"
                                + "<p><b>" + getString(R.string.storage_alert_1_c) + "</b></p>"
                                + getString(R.string.storage_alert_1_d);
                        // The Html.fromHtml form that takes flags exists only from Android 7, so
                        // older versions use the one-argument form.
                        builder.setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                                : Html.fromHtml(message));
                        builder.setTitle(R.string.storage_alert_0);
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(android.R.string.yes), new StorageAlertPositiveListener(this));
                        builder.setNegativeButton(getString(android.R.string.no), new StorageAlertNegativeListener(this));
                        builder.create().show();
                    }
                } else {
                    String message = getString(R.string.about_pro_message);
                    String title = getString(R.string.about_pro_tittle);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message);
                    builder.setTitle(title);
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok", new ProDialogOkListener(this));
                    builder.setNegativeButton(getString(R.string.about_pro_0), new ProDialogNegativeListener(this));
                    builder.create().show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Scans for worlds in the background and then rebuilds the list on the main thread; for each
     * execute call, onPreExecute, doInBackground and onPostExecute run in that order.
     */
    public class WorldScanTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        public ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Create an instance of ProgressDialog
            progressDialog = new ProgressDialog(getContext());
            //Set the title for ProgressDialog
            progressDialog.setTitle(requireActivity().getResources().getString(R.string.loading));
            //Set the message to be shown while in progress
            progressDialog.setMessage(requireActivity().getResources().getString(R.string.finding_minecraft_world));
            //This setCancelable is used to make
            //it to prevent cancellation of this progress dialog
            progressDialog.setCancelable(false);
            //Lastly to present the ProgressDialog
            //we need to invoke show() function
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {


            SharedPreference oldPref = new SharedPreference();
            // Without a host activity nothing is read, and worldList keeps whatever it held
            // before.
            if (null != hostActivity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On Android 11 and later the primary location is the minecraftWorlds folder
                    // under the newer Mojang grant; if that folder is missing, loadWorlds reads
                    // the older grant instead.
                    DocumentFile gamesDirForAndroid11 = DocumentFile.fromTreeUri(hostActivity, oldPref.getMojangUri(getActivity()));
                    DocumentFile worldsDir = gamesDirForAndroid11 == null ? null : gamesDirForAndroid11.findFile("minecraftWorlds");
                    if (worldsDir == null || !worldsDir.exists()){
                        loadWorlds();
                    }else {
                        try {
                            worldList = new ArrayList();
                            worldItems = new ArrayList<HashMap<String, Object>>();
                            // worldList is already a new empty list, so an IOException from the
                            // loader leaves it empty, and the error is only logged.
                            worldList.addAll(MapFiles.loadMapsFromTree(getActivity(),
                                    oldPref.getMojangUri(getActivity()),
                                    "minecraftWorlds"));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.R){
                    // Below Android 11 the worlds are read from the game's folder under
                    // Android/data on primary storage, with loadWorlds as the fallback when that
                    // folder is absent.
                    File file = new File("/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds/");
                    if (!file.exists()){
                        loadWorlds();
                    } else {
                        worldList = new ArrayList();
                        worldItems = new ArrayList<HashMap<String, Object>>();
                        worldList.addAll(MapFiles.loadLocalMaps(getActivity(),
                                "/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds/"));
                    }
                }
                // Worlds are put in the order given by MapItemDateComparator before onPostExecute
                // builds rows from them.
                Collections.sort(worldList, new MapItemDateComparator(PickBuildingFragment.this));
            }
            return null;
        }


        // When doInBackground() completes its execution
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing is left to fill once the activity was recreated meanwhile, as on a turn of
            // the phone: this view and the dialog went with the old window.
            if (!isAdded()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // loading stays false once loadWorlds has run in this fragment, so from then on every
            // finished scan shows the old-version notice until its OK button stores read as true.
            if(!loading){
                Context context = hostActivity;
                SharedPreferences mainPreferences = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
                SharedPreferences quarantnePreferences = PreferenceManager.getDefaultSharedPreferences(context);


                // Checking information for old Minecraft version's Users
                if(!mainPreferences.getBoolean("read", false)) {

                    // The notice text is a TextView so that links in the string resource can be
                    // tapped.
                    TextView text = getOldMCPEVersionText();
                    text.setPadding((int) getResources().getDimension(R.dimen.about_padding),(int)getResources().getDimension(R.dimen.about_padding),(int)getResources().getDimension(R.dimen.about_padding),(int)getResources().getDimension(R.dimen.about_padding));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.about_old_mcpe))
                            .setView(text)
                            .setCancelable(false)
                            .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                // OK stores read in MAIN_PREF, the same flag checked above, so the
                                // notice does not show again.
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences preferences = getActivity().getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putBoolean("read", true);
                                    edit.apply();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            // items and data alias worldList and worldItems, so rows added to worldItems below are
            // what the adapters show.
            ArrayList items = worldList;
            ArrayList<HashMap<String, Object>> data = worldItems;
            ListView worldListGUI;

            /*minecraftWorlds*/
            // The previous scan's rows go first, so a scan that finds no worlds shows none.
            ((ListView) rootView.findViewById(R.id.frag_choose_lv)).setAdapter(null);
            // Each pass builds a new adapter over the same worldItems list and adds one row, so
            // the adapter left on the list after the loop shows every row. worldItems is new for
            // each scan, so rows do not pile up across scans.
            for (int i = 0; i < items.size(); i++) {

                try {

                    SimpleAdapter worldAdapter = new MapListAdapter(getContext(), data,
                            R.layout.fragment_choose_map_item,
                            new String[] {},
                            new int[] {});

                    worldListGUI = rootView.findViewById(R.id.frag_choose_lv);
                    worldListGUI.setAdapter(worldAdapter);

                    // The click listener receives the MapItem list, whose order matches the rows
                    // because each row is appended in list order.
                    worldListGUI.setOnItemClickListener(new WorldItemClickListener(PickBuildingFragment.this, items));

                    HashMap<String, Object> item = new HashMap<String, Object>();

                    item.put("name", ((MapItem)items.get(i)).getTittle());
                    // Row text is the prefix string, the world's time, a space and the suffix
                    // string.
                    item.put("description", getString(R.string.last_game_a_pref) + ((MapItem)items.get(i)).getTime() + " " + getString(R.string.last_game_a));
                    item.put("thumbnail", ((MapItem)items.get(i)).getThumbnail());
                    worldItems.add(item);
                    worldAdapter.notifyDataSetChanged();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Fallback world loader used when the primary location has no worlds folder. On Android 11 and
     * later it reads minecraftWorlds under the older grant; below that it reads
     * games/com.mojang/minecraftWorlds at the root of external storage. It then sets loading to
     * false.
     */
    public final void loadWorlds() {

        worldList = new ArrayList();
        worldItems = new ArrayList<HashMap<String, Object>>();
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            try {
                worldList.addAll(MapFiles.loadMapsFromTree(getActivity(),
                        new SharedPreference().getOldMojangUri(getActivity()), "minecraftWorlds"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            worldList.addAll(MapFiles.loadLocalMaps(getActivity(),
                    Environment.getExternalStorageDirectory().toString() + "/games/com.mojang" + "/minecraftWorlds"));
        }

        loading = false;
    }

    /**
     * Replaces the content area with ChooseMapFragment carrying the arguments bundle, using slide
     * animations, and adds the step to the back stack so Back returns to this screen.
     */
    public void openNextFragment(){
        contentFragment = new ChooseMapFragment();
        contentFragment.setArguments(arguments);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right,
                        R.anim.slide_in_left, R.anim.slide_in_right)
                .replace(R.id.content_frame, contentFragment, "voed").addToBackStack(null).commit();
    }

    /**
     * Records that the init helper is not to be shown again.
     */
    public void dontShowInitHelper() {
        // balanceStore is created in onCreateView, so this must not run before the view exists.
        balanceStore.preferences.edit().putBoolean("show_init_helper", false).apply();
    }

    private TextView getOldMCPEVersionText() {
        final TextView text = new TextView(getActivity());
        final SpannableString s =
                new SpannableString(getString(R.string.dialog_old_mcpe_version));
        text.setText(s);
        // LinkMovementMethod makes link spans in the text respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        return text;
    }

    /**
     * Deletes children depth first because File.delete fails on a non-empty directory; listFiles
     * returns null for a plain file, which is then simply deleted. Only the result of deleting dir
     * itself is returned.
     */
    public boolean deleteRecursively(File dir) {
        File[] allContents = dir.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteRecursively(file);
            } }
        return dir.delete();
    }

    @Override
    public void refresh() {
        // Recreates the activity only when BillingUtils reports a premium user; otherwise nothing
        // happens.
        if(BillingUtils.isPremiumUser(getActivity())){
            getActivity().recreate();
        }
    }

    /*SAF RELEVANT FUNCTIONALITIES*/
    public ActivityResultLauncher<Intent> folderPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The launcher is registered while the fragment is constructed, as the library
                // requires before creation; this callback receives the folder chosen through
                // showPermissionDialog.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        if (null != resultData) {
                            Uri uri = resultData.getData();
                            DocumentFile docFile = DocumentFile.fromTreeUri(getActivity(), uri);
                            getActivity().grantUriPermission(getActivity().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                            // A persistable grant keeps access to the folder after the app
                            // restarts; it is taken before the folder name is checked.
                            getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                            //calling canWrite
                            if(docFile.getName().equalsIgnoreCase("com.mojang") && docFile.canRead() && docFile.canWrite()){
                                // An accepted folder is stored as the older grant, which onResume
                                // and loadWorlds read, and permission is marked granted.
                                SharedPreference sharedPreference = new SharedPreference();
                                sharedPreference.setOldMojangUri(getActivity(), uri);
                                balanceStore.setPermissionGranted(true);
                            }else {
                                // Any other folder, or one without both read and write access,
                                // shows a hint and reopens the request dialog.
                                Toast.makeText(getActivity(), getResources().getString(R.string.choose_mojang_folder), Toast.LENGTH_SHORT).show();
                                showPermissionDialog();
                            }
                        }
                    }
                }
            });

    /**
     * Asks for access to the Mojang folder. The positive button opens the system folder picker
     * aimed at games/com.mojang and also starts GuideActivity; the negative button only closes the
     * dialog.
     */
    public void showPermissionDialog(){
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.permission))
                .setMessage(getResources().getString(R.string.we_need_permissions_to_acces_minecraft_world))
                .setPositiveButton(getResources()
                                .getString(R.string.grant_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent autoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                autoIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                autoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    StorageVolume volume = storageManager.getPrimaryStorageVolume();
                                    // From Android 11 the primary volume's own tree intent is
                                    // used, which carries an initial URI pointing at the volume
                                    // root.
                                    autoIntent = volume.createOpenDocumentTreeIntent();
                                }
                                // Choose a directory using the system's file picker.
                                Uri initialUri = autoIntent.getParcelableExtra
                                        (DocumentsContract.EXTRA_INITIAL_URI);
                                String scheme = initialUri.toString();
                                // The root URI is turned into a document URI, and the
                                // percent-encoded path of games/com.mojang is appended so the
                                // picker opens in that folder.
                                scheme = scheme.replace("/root/", "/document/");
                                scheme += "%3A%2Fgames%2Fcom.mojang";
                                initialUri = Uri.parse(scheme);
                                autoIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
                                // The chosen folder arrives in the folderPicker callback above.
                                folderPicker.launch(autoIntent);

                                //opening guide activity
                                Intent guideIntent = new Intent(getContext(), GuideActivity.class);
                                // GuideActivity is started right after the picker is launched.
                                startActivity(guideIntent);
                            }
                        }).setNegativeButton(
                        getResources().getString(R.string.cancel_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User cancelled the dialog
                            }
                        }).create().show();

    }

    /**
     * Writes the favourites string to fav_pack and returns it, so the caller can save it and store
     * it in its field in one step.
     */
    public String saveFavorites(String favs){
        SharedPreferences preferences = getActivity().getSharedPreferences("fav_pack", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fav_pack", favs).apply();
        return favs;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // hostActivity stays null when the context is not an Activity.
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

}

/*
 * Lists the game's saved worlds so the user can pick one, and stores the folder the user chose in
 * the system picker. Each resume starts MapLoadTask. Its background step fills mapItems from the
 * granted document tree on API 30 and up, or from a file path below that, falls back to loadMaps
 * for the older location, and sorts the items. Its UI step turns each item into a row in mapData
 * and binds the list view. mapItems and mapData are fields shared by both steps and by the row
 * click listener, and each load rebuilds them.
 */
package app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.MapItem;
import com.rallevik.builderformcpe.data.model.SharedPreference;

import app.mapmanager.MapFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChooseMapFragment extends Fragment {
    public static final int defaultIndex = 0;
    public Activity activity;
    /**
     * Raw list of MapItem values, cast where used. Each load refills it and sorts it before rows
     * are built, so its order is the order in which rows are added.
     */
    public ArrayList mapItems;
    /**
     * Row maps with "name", "description" and "thumbnail" keys, added in mapItems order. The
     * adapter reads this list directly.
     */
    public ArrayList<HashMap<String, Object>> mapData;
    public View rootView;
    /**
     * Last URI returned by the picker. It is kept across results, so any later call to
     * onActivityResult writes this value to the stored path again.
     */
    public Uri customUri;

    /**
     * loadMaps sets this to false. onResume starts a load whatever its value.
     */
    public boolean needsLoad = true;

    /**
     * Only results carrying this code update customUri.
     */
    public int requestCode = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // The flag is read from the result intent, so the multiple branch runs only when the
            // returning activity sets that extra; otherwise getData supplies the single URI.
            boolean isMultiple = resultData.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            if(!isMultiple){
                customUri = resultData.getData();
            } else {
                ClipData clipData = resultData.getClipData();

                if(clipData != null){
                    // Each pass overwrites customUri, so only the last picked URI survives; with
                    // three picks, the third is stored.
                    for (int k = 0; k < clipData.getItemCount(); k++) {
                        customUri = clipData.getItemAt(k).getUri();
                    }
                }
            }
        }
        if(customUri != null){
            Log.i("Fragment_Choose_Map", "Activity result: " + customUri.toString());
            String customPath = customUri.toString().replace("file://", "");
            // Stored under key "custom_path" in the private preferences file of the same name.
            // apply writes it in the background.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("custom_path", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("custom_path", customPath);
            editor.apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_map, container, false);
        MainActivity activity = (MainActivity) getActivity();
        // The cast requires the host to be MainActivity, whose toolbar title and balance this
        // screen updates.
        activity.toolbarTitle.setText(getActivity().getString(R.string.map_choose));
        Context context = getActivity().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
        PreferenceManager.getDefaultSharedPreferences(context);
        activity.updateBalance();
        return rootView;
    }

    /**
     * Deletes children depth-first, so each directory is empty when its own delete runs. listFiles
     * gives null for a plain file or an unreadable folder, which then gets only the direct delete.
     * The result reports only the top-level delete.
     */
    public boolean deleteRecursively(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return dir.delete();
    }

    /**
     * Loads from the older worlds location: on API 30 and up, the tree stored by getOldMojangUri;
     * below that, the worlds folder under external storage. Both lists are replaced first, so
     * nothing from an earlier load remains. An IOException is printed and leaves the list empty.
     */
    public final void loadMaps() {
        mapItems = new ArrayList<>();
        mapData = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().toString() +
                "/games/com.mojang/minecraftWorlds";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                mapItems.addAll(MapFiles.loadMapsFromTree(getActivity(), new SharedPreference().getOldMojangUri(getActivity()), "minecraftWorlds"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mapItems.addAll(MapFiles.loadLocalMaps(getActivity(), path));
        }
        needsLoad = false;
    }

    /**
     * doInBackground runs off the main thread and only fills mapItems. All view work waits for
     * onPostExecute on the main thread, which reads the fields it set.
     */
    public class MapLoadTask extends AsyncTask<Void, String, Void>{
        private ProgressDialog progressDialog;


        @Override
        protected Void doInBackground(Void... params) {
            SharedPreference helper = new SharedPreference();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Uses the activity saved by onAttach, which the fragment lifecycle runs before
                // onResume starts this task.
                DocumentFile tree = DocumentFile.fromTreeUri(activity, helper.getMojangUri(getActivity()));
                DocumentFile worldsFolder = tree.findFile("minecraftWorlds");
                // fall back to the old location when the granted folder has no worlds folder
                if (worldsFolder == null || !worldsFolder.exists()) {
                    loadMaps();
                } else {
                    try {
                        mapItems = new ArrayList<>();
                        mapData = new ArrayList<>();
                        mapItems.addAll(MapFiles.loadMapsFromTree(getActivity(), helper.getMojangUri(getActivity()), "minecraftWorlds"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // Below API 30 the game's app-specific data folder is tried first, and loadMaps
                // covers the shared location when that folder is missing.
                File minecraftworldsfile = new File("/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds/");

                if (!minecraftworldsfile.exists()) {
                    loadMaps();
                } else {
                    mapItems = new ArrayList<>();
                    mapData = new ArrayList<>();
                    mapItems.addAll(MapFiles.loadLocalMaps(getActivity(), "/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds/"));
                }
            }
            // The sort runs on whichever list the branch produced, so rows follow
            // MapItemDateComparator2's order.
            Collections.sort(mapItems, new MapItemDateComparator2(ChooseMapFragment.this));

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is modal and non-cancelable, so it stays until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(requireActivity().getResources().getString(R.string.loading));
            progressDialog.setMessage(requireActivity().getResources().getString(R.string.finding_minecraft_world));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing is left to fill once the activity was recreated meanwhile, as on a turn of
            // the phone: this view and the dialog went with the old window.
            if (!isAdded()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

                // The previous load's rows go first, so a load that finds no maps shows none. A
                // failure on one item is logged and only that item is dropped.
                ((ListView) rootView.findViewById(R.id.frag_choose_lv)).setAdapter(null);
                // Each pass binds a fresh adapter over mapData and then appends one row. After the
                // loop, the view shows every row that was added, and the click listener holds
                // mapItems.
                for (int i = 0; i < mapItems.size(); i++) {
                    HashMap<String, Object> item;
                    try {
                        MapListAdapter adapter = new MapListAdapter(
                                getContext(),
                                mapData,
                                R.layout.fragment_choose_map_item,
                                new String[]{},
                                new int[]{});
                        ListView mapListView = rootView.findViewById(R.id.frag_choose_lv);
                        mapListView.setAdapter(adapter);
                        mapListView.setOnItemClickListener(new RestoreItemClickListener(ChooseMapFragment.this, mapItems));
                        item = new HashMap<>();
                        item.put("name", ((MapItem) mapItems.get(i)).getTittle());
                        // The description is prefix string, map time, a space, then suffix string.
                        // With prefix "Last: ", time "3" and suffix "days ago", the row reads
                        // "Last: 3 days ago".
                        item.put("description", getString(R.string.last_game_a_pref) +
                                ((MapItem) mapItems.get(i)).getTime() + " " +
                                getString(R.string.last_game_a));
                        item.put("thumbnail", ((MapItem) mapItems.get(i)).getThumbnail());
                        mapData.add(item);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // An AsyncTask runs only once, so a new one is made on each resume, and every return to
        // this screen reloads the list.
        new MapLoadTask().execute();
    }
}

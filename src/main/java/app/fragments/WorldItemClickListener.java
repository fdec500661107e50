/*
 * Handles a tap in PickBuildingFragment's world list. It saves the world's title and level.dat
 * path to preferences, resolves the world's db folder, stores that path and opens
 * ChoosePlaceFragment on it. On API 30+ the world folder is first copied from the granted document
 * tree into the external cache, and a failed copy shows a toast and stops there. Below API 30 the
 * path points into one of two storage locations. The host's loading flag picks the tree or
 * location and is passed on as oldStorage.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import app.mapmanager.MapFiles;
import app.util.PathHelper;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.MapItem;
import com.rallevik.builderformcpe.data.model.SharedPreference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WorldItemClickListener implements AdapterView.OnItemClickListener {
    public final PickBuildingFragment fragment;
    /**
     * MapItem entries in list order; the click position indexes this list directly.
     */
    public final ArrayList items;

    public WorldItemClickListener(PickBuildingFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        PickBuildingFragment host = this.fragment;
        // Preferences are written before the copy, so they name this world even if the copy fails.
        String path = ((MapItem) this.items.get(i)).getTittle();
        SharedPreferences prefs = host.getActivity().getSharedPreferences("name", Context.MODE_PRIVATE);
        prefs.edit().putString("name", path).apply();
        path = ((MapItem) this.items.get(i)).getLevelDatPath();
        prefs = host.getActivity().getSharedPreferences("level", Context.MODE_PRIVATE);
        prefs.edit().putString("level", path).apply();
        String dbPath;
        StringBuilder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Scoped storage: copy the world from the granted tree into the cache dir
            path = ((MapItem) this.items.get(i)).getFolderName();
            // loading true reads the getMojangUri tree, and false reads the getOldMojangUri tree.
            DocumentFile minecraftWorlds = DocumentFile.fromTreeUri(host.getActivity(), host.loading ?  (new SharedPreference()).getMojangUri(host.getActivity()) : (new SharedPreference()).getOldMojangUri(host.getActivity()));
            DocumentFile dirMinecraftWorlds = minecraftWorlds.findFile("minecraftWorlds");
            DocumentFile sourceFile = dirMinecraftWorlds.findFile(path);
            // The copy target is the world's folder name under the external cache. Any existing
            // copy is removed, so no stale files survive into the new one.
            File file = new File(host.getActivity().getExternalCacheDir(), path);
            if (file.exists()) {
                host.deleteRecursively(file);
            }

            file.mkdirs();
            // minecraftWorlds is reused to hold the cache folder as a DocumentFile, which becomes
            // the copy target.
            minecraftWorlds = DocumentFile.fromFile(file);

            try {
                // A failed copy is logged and reported, and no screen opens on the incomplete
                // copy.
                MapFiles.copyFiles(host.getActivity(), sourceFile, minecraftWorlds);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(host.getActivity(), R.string.error_1_d, Toast.LENGTH_LONG).show();
                return;
            } catch (Throwable t) {
                t.printStackTrace();
                Toast.makeText(host.getActivity(), R.string.error_1_d, Toast.LENGTH_LONG).show();
                return;
            }
            builder = new StringBuilder();
            builder.append(this.fragment.getActivity().getExternalCacheDir());
            builder.append("/");
            builder.append(((MapItem) this.items.get(i)).getFolderName());
            builder.append("/db/");
            // For a folder named abc this gives <external cache>/abc/db/.
            dbPath = builder.toString();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dbPath = "";
            } else {
                builder = PathHelper.createPathBuilder("/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds/");
                builder.append(((MapItem) this.items.get(i)).getFolderName());
                builder.append("/db/");
                dbPath = builder.toString();
                // loading false replaces the app-data path with the worlds folder on shared
                // external storage.
                if (!this.fragment.loading) {
                    builder = new StringBuilder();
                    builder.append(Environment.getExternalStorageDirectory().toString());
                    builder.append("/games/com.mojang/minecraftWorlds/");
                    builder.append(((MapItem) this.items.get(i)).getFolderName());
                    builder.append("/db/");
                    dbPath = builder.toString();
                }
            }
        }

        Fragment choosePlace;
        SharedPreferences pre = this.fragment.getActivity().getSharedPreferences("directory", Context.MODE_PRIVATE);
        pre.edit().putString("directory", dbPath).apply();
        Bundle bundle = new Bundle();
        choosePlace = new ChoosePlaceFragment();
        bundle.putString("worldFolder", ((MapItem) this.items.get(i)).getFolderName());
        bundle.putString("path", dbPath);
        // oldStorage carries loading on, and the db path goes both into the directory preference
        // and into the arguments.
        bundle.putBoolean("oldStorage", this.fragment.loading);
        choosePlace.setArguments(bundle);
        // The choose_place tag and the back stack entry let Back return to the world list.
        this.fragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, choosePlace, "choose_place").addToBackStack(null).commit();
    }
}

/*
 * Handles a tap in ChooseMapFragment's list by saving the chosen world to preferences, working out
 * the path of its db folder and opening ChoosePlaceFragment with that path. On API 30+ the world
 * is first copied from the granted document tree into the external cache, and dbPath points at
 * that copy. Below API 30, dbPath points straight at the world in one of two storage locations,
 * picked by the host's needsLoad flag.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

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

/**
 * Opens ChoosePlaceFragment for the tapped map. The position indexes items directly, so items must
 * hold MapItem entries in list order.
 */
public class RestoreItemClickListener implements AdapterView.OnItemClickListener {
   /**
    * Read on each tap for its activity, its needsLoad flag and its fragment manager.
    */
   public final ChooseMapFragment fragment;
   public final ArrayList items;

   public RestoreItemClickListener(ChooseMapFragment fragment, ArrayList items) {
      this.fragment = fragment;
      this.items = items;
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      ChooseMapFragment host = this.fragment;
      // Written before any copy, so the name and level preferences hold this world even if the
      // copy below fails and no navigation follows.
      String path = ((MapItem)this.items.get(position)).getTittle();
      Context context = host.getActivity();
      SharedPreferences prefs = context.getSharedPreferences("name", Context.MODE_PRIVATE);
      prefs.edit().putString("name", path).apply();
      path = ((MapItem)this.items.get(position)).getLevelDatPath();
      Context activity = host.getActivity();
      prefs = activity.getSharedPreferences("level", Context.MODE_PRIVATE);
      prefs.edit().putString("level", path).apply();
      String dbPath;
      StringBuilder builder;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         // Scoped storage: copy the world from the granted tree into the cache dir
         path = ((MapItem)this.items.get(position)).getFolderName();
         // needsLoad picks which granted tree is read: the getMojangUri tree when true, the
         // getOldMojangUri tree when false.
         DocumentFile folder = DocumentFile.fromTreeUri(host.getActivity(), host.needsLoad ? (new SharedPreference()).getMojangUri(host.getActivity()) : (new SharedPreference()).getOldMojangUri(host.getActivity()));
         DocumentFile minecraftWorlds = folder.findFile("minecraftWorlds");
         DocumentFile sourceFile = minecraftWorlds.findFile(path);
         File file = new File(host.getActivity().getExternalCacheDir(), path);
         // An earlier copy of this world is removed first, so the copy starts from an empty folder
         // and no stale files remain.
         if(file.exists()) {
            host.deleteRecursively(file);
         }

         file.mkdirs();
         // The cache folder is wrapped as a DocumentFile so it can be passed to copyFiles like the
         // tree source.
         folder = DocumentFile.fromFile(file);

         try {
            // A failed copy gives the world's read error and no navigation to a partial copy.
            MapFiles.copyFiles(host.getActivity(), sourceFile, folder);
         } catch (IOException e) {
            e.printStackTrace();
            MapFiles.showMessageDialog(host.getActivity(), host.getString(R.string.error_1_d), host.getString(R.string.error_1_t));
            return;
         } catch (Throwable t) {
            t.printStackTrace();
            MapFiles.showMessageDialog(host.getActivity(), host.getString(R.string.error_1_d), host.getString(R.string.error_1_t));
            return;
         }

         // For a folder named abc this gives <external cache>/abc/db/, the copied world's db
         // folder.
         builder = new StringBuilder();
         builder.append(this.fragment.getActivity().getExternalCacheDir());
         builder.append("/");
         builder.append(((MapItem)this.items.get(position)).getFolderName());
         builder.append("/db/");
         dbPath = builder.toString();
      } else {
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dbPath = "";
         } else {
            // With needsLoad true, dbPath keeps this app-data path; false switches it to the
            // worlds folder on shared external storage.
            builder = PathHelper.createPathBuilder("/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds/");
            builder.append(((MapItem)this.items.get(position)).getFolderName());
            builder.append("/db/");
            dbPath = builder.toString();
            if(!this.fragment.needsLoad) {
               builder = new StringBuilder();
               builder.append(Environment.getExternalStorageDirectory().toString());
               builder.append("/games/com.mojang/minecraftWorlds/");
               builder.append(((MapItem)this.items.get(position)).getFolderName());
               builder.append("/db/");
               dbPath = builder.toString();
            }
         }
      }

      Fragment placeFragment;
      SharedPreferences directoryPrefs = this.fragment.getActivity().getSharedPreferences("directory", Context.MODE_PRIVATE);
      // ChoosePlaceFragment gets dbPath both from this preference and from its path argument.
      // oldStorage passes needsLoad on.
      directoryPrefs.edit().putString("directory", dbPath).apply();
      Bundle bundle = new Bundle();
      placeFragment = new ChoosePlaceFragment();
      bundle.putString("worldFolder", ((MapItem)this.items.get(position)).getFolderName());
      bundle.putString("path", dbPath);
      bundle.putBoolean("oldStorage", this.fragment.needsLoad);
      placeFragment.setArguments(bundle);
      // Replacing content_frame and adding to the back stack lets Back return to the map list.
      this.fragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, placeFragment, "choose_place").addToBackStack(null).commit();
   }
}

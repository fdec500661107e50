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
 * Opens ChoosePlaceFragment for the tapped map. Position i indexes items directly, so items must
 * hold MapItem entries in list order.
 */
public class RestoreItemClickListener implements AdapterView.OnItemClickListener {
   public final ChooseMapFragment fragment;
   public final ArrayList items;

   public RestoreItemClickListener(ChooseMapFragment fragment, ArrayList items) {
      this.fragment = fragment;
      this.items = items;
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      ChooseMapFragment host = this.fragment;
      String path = ((MapItem)this.items.get(i)).getTittle();
      Context context = host.getActivity();
      SharedPreferences n = context.getSharedPreferences("name", 0);
      // apply() writes in the background. The title, level.dat path and db directory each go into
      // their own preference file, keyed by that file's name.
      n.edit().putString("name", path).apply();
      host = this.fragment;
      path = ((MapItem)this.items.get(i)).getLevelDatPath();
      Context activity = host.getActivity();
      n = activity.getSharedPreferences("level", 0);
      n.edit().putString("level", path).apply();
      String path2;
      StringBuilder builder;
      if(Build.VERSION.SDK_INT >= 30) {
         // Scoped storage: copy the world from the granted tree into the cache dir
         host = this.fragment;
         path = ((MapItem)this.items.get(i)).getFolderName();
         Context SharedPreference  = host.getActivity();

         // needsLoad picks which granted tree is read: the getMojangUri tree when true, the
         // getOldMojangUri tree when false.
         DocumentFile contentResolver = DocumentFile.fromTreeUri(SharedPreference, host.needsLoad ? (new SharedPreference()).getMojangUri(host.getActivity()) : (new SharedPreference()).getOldMojangUri(host.getActivity()));
         DocumentFile minecraftWorlds = contentResolver.findFile("minecraftWorlds");
         DocumentFile sourceFile = minecraftWorlds.findFile(path);
         File file = new File(host.getActivity().getExternalCacheDir(), path);
         // Any previous copy is removed first, so files deleted from the source world do not
         // linger in the cache.
         if(file.exists()) {
            host.deleteRecursively(file);
         }

         file.mkdirs();
         contentResolver = DocumentFile.fromFile(file);

         try {
            // A failed copy gives the world's read error and no navigation to a partial copy.
            MapFiles.copyFiles(host.getActivity(), sourceFile, contentResolver);
         } catch (IOException e) {
            e.printStackTrace();
            MapFiles.showMessageDialog(host.getActivity(), host.getString(R.string.error_1_d), host.getString(R.string.error_1_t));
            return;
         } catch (Throwable t) {
            t.printStackTrace();
            MapFiles.showMessageDialog(host.getActivity(), host.getString(R.string.error_1_d), host.getString(R.string.error_1_t));
            return;
         }

         // For example, cache dir /x/cache and folder abc give /x/cache/abc/db/.
         builder = new StringBuilder();
         builder.append(this.fragment.getActivity().getExternalCacheDir());
         builder.append("/");
         builder.append(((MapItem)this.items.get(i)).getFolderName());
         builder.append("/db/");
         path2 = builder.toString();
      } else {
         if(Build.VERSION.SDK_INT >= 30) {
            path2 = "";
         } else {
            builder = PathHelper.createPathBuilder("/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds/");
            builder.append(((MapItem)this.items.get(i)).getFolderName());
            builder.append("/db/");
            path2 = builder.toString();
            // When needsLoad is false, the path points at the shared storage root instead of the
            // Mojang app-data folder.
            if(!this.fragment.needsLoad) {
               builder = new StringBuilder();
               builder.append(Environment.getExternalStorageDirectory().toString());
               builder.append("/games/com.mojang/minecraftWorlds/");
               builder.append(((MapItem)this.items.get(i)).getFolderName());
               builder.append("/db/");
               path2 = builder.toString();
            }
         }
      }

      Fragment choose_java;
      SharedPreferences pre = this.fragment.getActivity().getSharedPreferences("directory", 0);
      pre.edit().putString("directory", path2).apply();
      Bundle bundle = new Bundle();
      choose_java = new ChoosePlaceFragment();
      bundle.putString("worldFolder", ((MapItem)this.items.get(i)).getFolderName());
      bundle.putString("path", path2);
      // oldStorage carries needsLoad, the flag that chose the path above.
      bundle.putBoolean("oldStorage", this.fragment.needsLoad);
      choose_java.setArguments(bundle);
      this.fragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, choose_java, "choose_place").addToBackStack((String)null).commit();
   }
}

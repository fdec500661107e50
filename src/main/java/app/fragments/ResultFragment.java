/*
 * Runs the result screen shown after a save: a saved-notice dialog and three actions, which are
 * start the game, go to the buildings list, or undo. Undo runs UndoTask, which moves the changed
 * world aside and deletes it, then unzips its backup into the worlds folder. On API 30 and up it
 * also copies the restored db into the granted tree through the "choose_place" fragment. The world
 * name comes from the "changed_name" preference, which must already be written. undoHelper,
 * hasError and undoLayout are shared between the click handler and the task steps.
 */
package app.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.Building;
import com.google.gson.Gson;

import app.backup.BackupManager;
import app.mapmanager.MapFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResultFragment extends Fragment {

    /**
     * Holds the fragment the second button last put in content_frame.
     */
    public Fragment
            contentFragment = null;
    public RelativeLayout btnFirst, btnSecond, btnThird;
    public LinearLayout undoLayout;
    /**
     * The third button sets this just before UndoTask starts; doInBackground reads its context and
     * worlds directory.
     */
    public BackupManager undoHelper;
    public ProgressDialog progressDialog;
    public UndoTask undoTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_result_page, container, false);
        // Gson gives null for the empty default string, so building_obj is null when nothing was
        // stored.
        SharedPreferences obj_prefs = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
        Gson obj_gson = new Gson();
        String obj_string = obj_prefs.getString("building_obj", "");
        Building building_obj = obj_gson.fromJson(obj_string, Building.class);
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbarTitle.setText(getActivity().getString(R.string.result_ab));
        btnFirst = rootView.findViewById(R.id.frag_result_btn_1);
        btnSecond = rootView.findViewById(R.id.frag_result_btn_2);
        btnThird = rootView.findViewById(R.id.frag_result_btn_3);
        undoLayout = rootView.findViewById(R.id.frg_undo);
        SharedPreferences preferences = getActivity().getSharedPreferences("preferences_file", Context.MODE_PRIVATE);
        // The dialog with Ok, Never and Later buttons shows while "dont_show_again" is false;
        // otherwise only the Ok dialog appears. Both dialogs are non-cancelable, so only their
        // buttons close them.
        if (!preferences.getBoolean("dont_show_again", false)) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_successfully_saved);
            // A transparent window background drops the default dialog frame, so only the layout's
            // own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.findViewById(R.id.btnOk).setOnClickListener(new SaveOkClickListener(this, dialog));
            dialog.findViewById(R.id.btnNever).setOnClickListener(new SaveDialogClickListener(this, dialog));
            dialog.findViewById(R.id.btnLater).setOnClickListener(new LaterClickListener(this, dialog));
            dialog.show();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_empty_success_saved);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.findViewById(R.id.btnOk).setOnClickListener(new OkClickListener(this, dialog));
            dialog.show();
        }
        Context context = getActivity().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
        PreferenceManager.getDefaultSharedPreferences(context);
        activity.updateBalance();
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown while launching is caught and turned into an error
                    // dialog.
                    MapFiles.launchGame(getActivity());
                } catch (Exception e){
                    AlertDialog.Builder exitDialog = new AlertDialog.Builder(getActivity());
                    exitDialog.setMessage(getString(R.string.error_mcpe));
                    exitDialog.setTitle(getString(R.string.error_mcpe_t));
                    exitDialog.setPositiveButton("OK", null);
                    exitDialog.setCancelable(true);
                    // This second setPositiveButton replaces the first. Its empty listener is
                    // enough because the dialog closes itself on a button press.
                    exitDialog.setPositiveButton("Ok", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    exitDialog.create().show();
                }
            }
        });
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // Counter read from "new_app_count". With no activity it starts from 0 and is
                // never saved.
                int backCount = getActivity() != null ? getActivity().getSharedPreferences("new_app_count", Context.MODE_PRIVATE).getInt("new_app_count", 0) : 0;
                backCount = backCount + 1;
                contentFragment = new AllBuildingsFragment();

                // Clearing the whole back stack first leaves the buildings list as the only entry,
                // so back from it does not return to this screen.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame, contentFragment)
                        .addToBackStack(null)
                        .commit();
                // The count is saved only while the new value is under 5, so it stops at 4: a
                // stored 3 becomes 4, and a stored 4 stays 4.
                if (backCount < 5){
                    if (getActivity() != null) {
                        SharedPreferences preferences = getActivity().getSharedPreferences("new_app_count", Context.MODE_PRIVATE);
                        preferences.edit().putInt("new_app_count", backCount).apply();
                    }
                }
            }
        });
        btnThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new BackupManager is made on each tap. Its context must be set before the task
                // reads it in the background.
                undoHelper = new BackupManager();
                undoHelper.context = getActivity();
                undoTask = new UndoTask();
                undoTask.execute();
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to this fragment under "mContent", so the host can get it back with
        // getFragment after recreation.
        getFragmentManager().putFragment(outState, "mContent", this);
    }

    public class UndoTask extends AsyncTask<Void, String, Void> {
        /**
         * Set to true by doInBackground when the backup is missing, on an I/O failure, or when the
         * tree copy fails. Only onPostExecute reads it.
         */
        public boolean hasError = false;

        @Override
        protected Void doInBackground(Void... params) {
            BackupManager helper = undoHelper;
            Log.i("SUPPORT_LOG_MAIN", "==Undo_changes_started==");
            String changedName = helper.context.getSharedPreferences("changed_name", Context.MODE_PRIVATE).getString("changed_name", "");
            // Without a readable backup the world is left as it is.
            if (!new File(helper.getWorldsDirectory() + "/Backup/" + changedName + ".zip").canRead()) {
                hasError = true;
                return null;
            }
            // For the name "MyWorld", the world folder is <worlds>/MyWorld and its backup is
            // <worlds>/Backup/MyWorld.zip.
            String targetFolder = helper.getWorldsDirectory() + "/" + changedName;
            Log.i("SUPPORT_LOG_MAIN", "1/7 Target_folder: " + targetFolder);
            Log.i("SUPPORT_LOG_MAIN", "2/7 Target_map: " + changedName);
            Log.i("SUPPORT_LOG_MAIN", "3/7 Deleting: " + targetFolder);
            File targetDir = new File(targetFolder);
            // move the changed map aside before deleting it
            File renamedDir = new File(targetDir.getAbsolutePath() + System.currentTimeMillis());
            // The rename appends the current milliseconds, so "MyWorld" becomes, say,
            // "MyWorld123456". This frees the original name for the restored copy even if the
            // delete leaves files behind. renameTo's result is only logged.
            Log.i("SUPPORT_LOG_MAIN", "4/7 Rename: " + targetDir.renameTo(renamedDir));
            try {
                // A null pointer from the delete is caught and logged, so the restore still runs.
                BackupManager.deleteRecursively(renamedDir);
            } catch (NullPointerException e) {
                Log.i("SUPPORT_LOG_MAIN", "5/7 Delete_result: NULL_POINTER");
            }
            // Entries are unpacked into the worlds directory itself. The tree copy below reads
            // <worlds>/<name>/db/, so archive paths are expected to begin with the world folder
            // name.
            String mapPath = new File(helper.getWorldsDirectory()).toString();
            Log.i("SUPPORT_LOG_MAIN", "6/7 Map_path: " + mapPath);
            String zipPath = helper.getWorldsDirectory() + "/Backup/"
                    + helper.context.getSharedPreferences("changed_name", Context.MODE_PRIVATE).getString("changed_name", "") + ".zip";
            Log.i("SUPPORT_LOG_MAIN", "7/7 Zip_file: " + zipPath);
            // Each entry is copied in chunks of at most 1024 bytes.
            byte[] buffer = new byte[1024];
            try {
                File mapDir = new File(mapPath);
                if (!mapDir.exists()) {
                    mapDir.mkdir();
                }
                ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipPath));
                while (true) {
                    ZipEntry entry = zipStream.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    String entryName = entry.getName();
                    String separator = File.separator;
                    File outFile = new File(mapPath + separator + entryName);
                    Log.i("SUPPORT_LOG_ZIP", "File unzip: " + outFile.getAbsoluteFile());
                    // skip entries that would land outside the map folder
                    String canonicalBase = mapDir.getCanonicalPath() + separator;
                    String canonicalPath = outFile.getCanonicalPath();
                    if (!canonicalPath.startsWith(canonicalBase)) {
                        Log.e("SUPPORT_LOG_ZIP", "Invalid zip entry path: " + canonicalPath);
                        continue;
                    }
                    // Parent folders are created for each entry, so a file can be written even
                    // when the archive lists no directory entry before it.
                    new File(outFile.getParent()).mkdirs();
                    FileOutputStream outStream = new FileOutputStream(outFile);
                    while (true) {
                        int read = zipStream.read(buffer);
                        // read returns -1 at the end of the current entry, which ends the copy of
                        // that entry.
                        if (read <= 0) {
                            break;
                        }
                        outStream.write(buffer, 0, read);
                    }
                    outStream.close();
                }
                zipStream.closeEntry();
                zipStream.close();
                // On API 30+ the game reads the world from the granted tree: the restored db goes
                // back there the way the build copied it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Looks up the fragment tagged "choose_place" for its oldStorage value. The
                    // tree copy's result sets hasError.
                    ChoosePlaceFragment place = (ChoosePlaceFragment) getFragmentManager().findFragmentByTag("choose_place");
                    hasError = !ChoosePlaceFragment.copyToTree(helper.context, place.oldStorage, changedName, mapPath + "/" + changedName + "/db/");
                }
                Log.i("SUPPORT_LOG_MAIN", "==Unzip_done==");
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate, non-cancelable and ignores outside touches, so the user
            // waits for onPostExecute.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getActivity().getString(R.string.plz_wait));
            progressDialog.setMax(1024);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The undo row is hidden once the world is restored; a failed restore keeps it and
            // says so.
            if (!hasError) undoLayout.setVisibility(View.GONE);
            try {
                // getString requires the fragment to be attached. The try keeps the exception a
                // detached fragment would raise from ending the app.
                Toast.makeText(getActivity(), getString(hasError ? R.string.recovery_5 : R.string.recovery_3), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

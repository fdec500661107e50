/*
 * Lists the zip backups in the worlds folder's Backup subfolder and lets the user restore or
 * delete one. loadBackups fills three arrays indexed by list position: entries for the adapter,
 * names for titles and mapNames for world folder names. Delete removes the chosen backup and
 * reloads the list. Restore stores the position in selectedIndex and runs ExtractBackupTask, which
 * deletes the matching world folder, unzips the backup and, on API 30+, copies the db back to the
 * granted tree. Both actions list the Backup folder again and index it by position, so its order
 * must match the one loadBackups saw.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.SharedPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapRecoveryFragment extends Fragment {

    /**
     * One map per backup, holding name, description and an empty thumbnail, in the order listFiles
     * returned them. It backs the list adapter.
     */
    public ArrayList<HashMap<String, Object>> entries;
    /**
     * Display titles by list position, used as the title of the choose dialog. It is null until a
     * Backup folder has been listed.
     */
    public String[] names = null;
    /**
     * Set from getGlobalPath in onCreateView. ExtractBackupTask creates this folder, if it is
     * missing, before unzipping.
     */
    public String worldPath;
    public ListView listView;
    public AlertDialog.Builder chooseDialog;
    public AlertDialog.Builder resultDialog;
    public ProgressDialog progressDialog;
    public ExtractBackupTask restoreTask;
    /**
     * List position of the backup being restored. ExtractBackupTask reads it to pick both the
     * mapNames entry and the zip file.
     */
    public int selectedIndex;
    /**
     * World folder names by list position: each zip's file name with ".zip" removed, compared
     * literally against the names of the folders in the worlds folder.
     */
    public String[] mapNames;

    /**
     * Reads the global_path preference, falling back to the worlds folder under shared external
     * storage. The value is read afresh on each call, so a changed preference takes effect on the
     * next load.
     */
    public String getGlobalPath() {
        SharedPreferences sp = getActivity().getSharedPreferences("global_path", Context.MODE_PRIVATE);
        String path = sp.getString("global_path",
                Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds");

        return path;
    }

    /**
     * The OK button pops the back stack, so an error shown from loadBackups also leaves this
     * screen.
     */
    public void showMessageDialog(String message, String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setTitle(title);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getFragmentManager().popBackStack();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Rebuilds entries, names and mapNames from the Backup folder and sets a new adapter. A null
     * listing (folder missing or unreadable) and an empty listing both show the error dialog. An
     * empty listing still gets an empty adapter.
     */
    public void loadBackups() {
        File f = new File(getGlobalPath() + "/Backup");
        //Lista archivos generales
        File file[] = f.listFiles();

        if (file != null) {
            this.entries = new ArrayList<>();
            this.names = new String[file.length];

            if (file.length == 0) {
                showMessageDialog(getString(R.string.error_detail_1),
                        getString(R.string.error_code_1));
            } else {
                for (int i = 0; i < file.length; i++) {
                    // Day, month, two-digit year and 24-hour time, shown after the last_backup
                    // text.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

                    Date date = new Date((new File(file[i].toString())).lastModified());
                    String modifiedTime = dateFormat.format(date);
                    String fileName = "";

                    try {
                        String[] split = file[i].toString().split("/");
                        // Takes the last path segment and removes every ".zip", so
                        // /…/Backup/Castle.zip gives Castle. This must equal the world folder's
                        // name for the lookup below to find its levelname.txt.
                        String backupName = split[split.length - 1].replace(".zip", "");

                        // The worlds folder listing, which also holds the Backup folder itself. It
                        // is read again for every backup.
                        File filesOnly[] = new File(getGlobalPath()).listFiles();

                        // Both branches give mapNames the backup count, because the else branch
                        // runs only when the two lengths are equal. The array is allocated once,
                        // on the first backup.
                        if (i == 0) {
                            if (filesOnly.length != file.length) {
                                this.mapNames = new String[file.length];
                            } else {
                                this.mapNames = new String[filesOnly.length];
                            }
                        }

                        System.out.println("REAL TITTLE " + backupName);

                        mapNames[i] = backupName;

                        for (File fi : filesOnly) {
                            //Obtiene cada ruta y busca coincidencias
                            String tempPath = fi.toString();
                            // The quoted name must match the world folder's own name. The
                            // display name then comes from that folder's levelname.txt.
                            if (fi.getName().matches(Pattern.quote(backupName))) {
                                File levelName = new File(tempPath + "/levelname.txt");

                                StringBuilder text = new StringBuilder();

                                // Lines are joined with no separator, so a two-line levelname.txt
                                // becomes one string.
                                BufferedReader br = new BufferedReader(new FileReader(levelName));
                                String line;

                                while ((line = br.readLine()) != null) {
                                    text.append(line);
                                }

                                br.close();

                                fileName = text.toString();
                            } else {
                                // fileName holds its initial empty literal only until something is
                                // assigned. The backup name therefore serves as a fallback but
                                // never replaces a level name already read from a matching folder.
                                if (fileName == "") {
                                    fileName = backupName;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A read failure, such as a missing levelname.txt in a matching folder,
                        // falls back to the first word characters after the last slash.
                        // /…/Backup/My_World.zip gives My_World, while My World.zip gives only My.
                        fileName = file[i].toString().replaceFirst(".*/(\\w+).*", "$1");
                    }

                    HashMap<String, Object> currentObject = new HashMap<>();
                    currentObject.put("name", fileName);
                    System.out.println("Tittle/" + fileName + "/");
                    currentObject.put("description", getString(R.string.last_backup) + " " + modifiedTime);
                    currentObject.put("thumbnail", "");
                    this.entries.add(currentObject);
                    this.names[i] = fileName;
                }
            }

            // A new adapter is set on every load, so reloading after a delete replaces the whole
            // list.
            MapListAdapter adapter = new MapListAdapter(this.getActivity(), this.entries, R.layout.fragment_choose_map_item, new String[0], new int[0]);
            listView.setAdapter(adapter);
        } else {
            showMessageDialog(getString(R.string.error_detail_1),
                    getString(R.string.error_code_1));
        }
    }

    /**
     * Deletes depth-first, so each directory is empty before its own delete. A plain file skips
     * the loop and only the final delete runs. Delete results are ignored.
     */
    public void deleteFolder(File folder) {
        if (folder.isDirectory()) {
            for (File sub : folder.listFiles()) {
                deleteFolder(sub);
            }
        }

        folder.delete();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_map, container, false);

        ((MainActivity) getActivity()).toolbarTitle.setText(getActivity().getString(R.string.interface_recovery));

        // listView must be assigned before loadBackups, which sets the adapter on it.
        listView = v.findViewById(R.id.frag_choose_lv);

        //Obtiene los nombres de los directorios
        worldPath = getGlobalPath();
        loadBackups();

        // Each tap opens a dialog offering restore (choice 0) or delete (choice 1) for the backup
        // at that position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chooseDialog = new AlertDialog.Builder(getActivity());
                    chooseDialog.setIcon(R.drawable.ic_backup);
                    chooseDialog.setTitle(names[position]);
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
                    arrayAdapter.add(getString(R.string.interface_recovery_0));
                    arrayAdapter.add(getString(R.string.interface_recovery_1));

                    //Botón cancelar
                    chooseDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }

                    });

                    chooseDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // resultDialog is built here even for a restore, because
                            // ExtractBackupTask.onPostExecute fills it in and shows it.
                            resultDialog = new AlertDialog.Builder(getActivity());

                            if (which == 0) {
                                // The task reads selectedIndex instead of taking a parameter, so
                                // it must be set before execute.
                                selectedIndex = position;
                                restoreTask = new ExtractBackupTask();
                                restoreTask.execute();
                            } else if (which == 1) {
                                String path = getGlobalPath();
                                File folder = new File(path + "/Backup");
                                File file[] = folder.listFiles();

                                // The Backup folder is listed again and the tapped position picks
                                // the file, which relies on the order matching the list shown.
                                String[] pathTemp = new String[file.length];

                                for (int i = 0; i < file.length; i++) {
                                    pathTemp[i] = file[i].toString();
                                }

                                File selectedFile = new File(pathTemp[position]);

                                deleteFolder(selectedFile);

                                // Reloading rebuilds names and mapNames so that later positions
                                // line up with the shortened list.
                                loadBackups();

                                resultDialog.setMessage("");
                                resultDialog.setTitle(getString(R.string.recovery_4));
                                resultDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                            // Only the delete path shows the dialog here; a restore shows it when
                            // the task finishes.
                            if (which != 0) {
                                resultDialog.show();
                            }
                        }
                    });

                    chooseDialog.show();
                }
        });

        return v;
    }

    // This is executed after onCreateView

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs the restore off the main thread. doInBackground removes the current world folder and
     * unzips the backup, then onPostExecute reports the outcome through resultDialog. hasError
     * carries that outcome between the two.
     */
    public class ExtractBackupTask extends AsyncTask<Void, Integer, Void> {
        public boolean hasError = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Because it cannot be cancelled, the spinner stays up until onPostExecute dismisses
            // it, while files are being deleted and written.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            progressDialog.setMessage(getActivity().getString(R.string.plz_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMax(1024);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            //Delete maps
            int i = selectedIndex;

            // Searches the worlds folder for the folder whose name equals the chosen backup's
            // mapNames entry.
            File[] files = new File(getGlobalPath()).listFiles();

            for (File fi : files) {
                try {
                    String curNameTemp = mapNames[i];

                    String curFoldTemp = fi.toString();
                    // Pattern.quote makes this a literal whole-name comparison, so a name
                    // containing regex characters such as dots still matches only itself.
                    boolean curMapFold = fi.getName().matches(Pattern.quote(curNameTemp));

                    System.out.println("CURRENT_MAP_DIR " + curFoldTemp);
                    System.out.println("CURRENT_MAP_NAME " + curNameTemp);

                    if (curMapFold) {
                        System.out.println("WANT DELETE " + curFoldTemp);
                        File file = new File(curFoldTemp);
                        // Renaming first moves the old world aside, so Castle becomes Castle
                        // followed by the current millisecond count, and restored files never mix
                        // with anything the delete leaves. If the rename fails, to does not exist,
                        // deleteFolderLogged does nothing, and the unzip writes over the old
                        // folder.
                        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());

                        boolean result = file.renameTo(to);

                        System.out.println("RENAME RESULT: " + result);

                        deleteFolderLogged(to);

                        System.out.println("DELETE RESULT: DONE");
                    }
                } catch (NullPointerException e) {
                    break;
                }
            }

            int index = selectedIndex;

            String path = getGlobalPath();
            File folder = new File(path + "/Backup");
            File file[] = folder.listFiles();

            String destination = new File(path).toString();

            System.out.println("MAP FOLDER " + destination);

            // The same position picks the zip from a fresh listing of the Backup folder.
            String zipFile = file[index].toString();

            System.out.println("ZIP FOLDER " + zipFile);

            byte[] buffer = new byte[1024];

            try {
                // mkdir creates only the last path level, so the worlds folder's parent must
                // already exist.
                File folder2 = new File(worldPath);
                if (!folder2.exists()) {
                    folder2.mkdir();
                }

                ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
                ZipEntry ze = zis.getNextEntry();

                while (ze != null) {
                    String fileName = ze.getName();
                    // Each entry is written at its own relative path under the worlds folder. The
                    // API 30+ copy below reads destination/mapNames entry/db/, so it finds the
                    // restored db only when the entries begin with that folder name.
                    File newFile = new File(destination + File.separator + fileName);

                    // Canonical paths resolve .. segments and symbolic links, so an entry such as
                    // ../x is judged by where it would really land.
                    String destDirPath = new File(destination).getCanonicalPath();
                    String destFilePath = newFile.getCanonicalPath();

                    // An entry whose canonical path falls outside the worlds folder stops
                    // extraction with IllegalArgumentException, reported as a failed restore below.
                    if (!destFilePath.startsWith(destDirPath + File.separator)) {
                        throw new IllegalArgumentException();
                    }

                    System.out.println("File unzip : " + newFile.getAbsoluteFile());
                    //create all non exists folders
                    //else you will hit FileNotFoundException for compressed folder
                    new File(newFile.getParent()).mkdirs();

                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // read returns only the current entry's bytes and -1 at its end, so each file
                    // gets just its own data, copied in 1024-byte chunks.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    ze = zis.getNextEntry();
                }
                zis.closeEntry();
                zis.close();

                System.out.println("Unzip done");
                // On API 30+ the game reads the world from the granted tree: the restored db goes
                // back there the way the build copied it, to the tree whose worlds the lists show.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    DocumentFile worlds = DocumentFile.fromTreeUri(getActivity(), new SharedPreference().getMojangUri(getActivity())).findFile("minecraftWorlds");
                    // hasError follows copyToTree's boolean result, so a false result reports a
                    // failed restore even when the unzip succeeded.
                    hasError = !ChoosePlaceFragment.copyToTree(getActivity(), worlds != null, mapNames[index], destination + "/" + mapNames[index] + "/db/");
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            resultDialog.setMessage("");
            // recovery_5 is shown on failure and recovery_3 on success.
            resultDialog.setTitle(getString(hasError ? R.string.recovery_5 : R.string.recovery_3));
            resultDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            resultDialog.show();
        }
    }

    /**
     * Deletes a directory tree and logs each removal. A path that is not a directory, including
     * one that does not exist, is left untouched. Subdirectories are emptied and removed by the
     * recursive call, so the child.delete() after it only matters for files.
     */
    public static void deleteFolderLogged(File file){
        if (file.isDirectory()) {
            //Directory, so empty it
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteFolderLogged(child);
                    }
                    child.delete();
                    // Logged whether or not the delete succeeded.
                    System.out.println("Deleted: " + child);
                }
            }

            //Now the directory is empty and we can delete it
            if(!file.delete()){
                // A failure is only logged; the method returns normally either way.
                System.out.println("Can't delete folder: " + file);
            }
        }
    }
}

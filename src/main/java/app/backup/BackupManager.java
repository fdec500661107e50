/*
 * Zips a world folder into a Backup subfolder of the worlds directory, and offers a static helper
 * that deletes a directory tree. createBackup reads the folder path from the "directory"
 * preference, strips a trailing "db/", saves the folder's last path segment under "changed_name",
 * and writes <worldsDir>/Backup/<name>.zip in place of any earlier zip of that name. Folders are
 * walked by addFolderToZip, which names entries relative to the folder's parent so that the
 * archive keeps the folder as its top level.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupManager {
    /**
     * Must be assigned before createBackup or getWorldsDirectory is called, because both use it
     * without a null check.
     */
    public Context context;

    public void createBackup() {
        Log.i("SUPPORT_LOG_MAIN", "==Creating_Backup==");
        final SharedPreferences.Editor editor;

        final String start_dir = this.context.getSharedPreferences("directory", Context.MODE_PRIVATE).getString("directory", "322");
        Log.i("SUPPORT_LOG_MAIN", "1/6" + " Start_dir: " + start_dir);

        // The pattern matches "db/" only at the end of the string: ".../abc/db/" becomes
        // ".../abc/", while ".../abc/db" with no trailing slash stays whole.
        final String map_dir = start_dir.replaceAll("db/$", "");
        Log.i("SUPPORT_LOG_MAIN", "2/6" + " Map_dir: " + map_dir);

        // split drops trailing empty strings, so ".../abc/" still yields "abc" as the last
        // element, and that becomes the zip name.
        final String[] arrname = map_dir.split("/");
        final String name = arrname[arrname.length - 1];
        Log.i("SUPPORT_LOG_MAIN", "3/6" + " Map_name: " + name);

        editor = this.context.getSharedPreferences("changed_name", Context.MODE_PRIVATE).edit();
        editor.putString("changed_name", name);
        editor.apply();


        final String path_dir;

        path_dir = this.getWorldsDirectory();

        File targetDirectory = new File(path_dir + "/Backup/");
        Log.i("SUPPORT_LOG_MAIN", "4/6" + " Target_dir: " + targetDirectory.toString());

        // Make new dir
        boolean targetDirExists;
        // mkdir creates only the last segment, so if the worlds directory itself is missing it
        // returns false and no backup is made.
        if (!targetDirectory.exists()) {
            targetDirExists = targetDirectory.mkdir();
        } else {
            targetDirExists = true;
        }

        // verify that exists target dir for zip file
        if (targetDirExists == true) {

            final String path_dir_2;

            path_dir_2 = this.getWorldsDirectory();

            // Delete file if exist
            File oldFile = new File(path_dir_2 + "/Backup/" + name + ".zip");  // without /db/
            boolean wasDeleted = false;
            // A failed delete is only logged; opening the FileOutputStream below truncates an
            // existing file anyway.
            if (oldFile.exists())
                wasDeleted = oldFile.delete();
            Log.i("SUPPORT_LOG_MAIN", "5/6" + " Old_file_remove: " + wasDeleted);


            // - Creating .zip -
            String zipName = path_dir_2 + "/Backup/" + name + ".zip";
            File fileToZip = new File(map_dir);

            try {
                ZipOutputStream zipOutputStream =
                        new ZipOutputStream(
                                new BufferedOutputStream(
                                        new FileOutputStream(zipName)));
                if (fileToZip.isDirectory()) {
                    // Passing the parent's path length makes each entry start at the world folder:
                    // with parent "/sd/worlds" (10 chars), file "/sd/worlds/abc/level.dat" becomes
                    // entry "/abc/level.dat".
                    addFolderToZip(zipOutputStream, fileToZip, fileToZip.getParent().length());
                } else {
                    // A plain file becomes the single entry, named by its last path segment.
                    int count;
                    byte[] data = new byte[2048];

                    BufferedInputStream origin = new BufferedInputStream(new FileInputStream(map_dir), 2048);
                    final String[] arr_file = map_dir.split("/");
                    final String file_name = arr_file[arr_file.length - 1];

                    ZipEntry entry = new ZipEntry(file_name);
                    zipOutputStream.putNextEntry(entry);
                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                    origin.close();
                }
                // Closing finishes the archive by writing its central directory, so the zip cannot
                // be read until this succeeds.
                zipOutputStream.close();
            } catch (Exception e) {
                // A failed zip is removed, so no partial backup is left to restore from.
                e.printStackTrace();
                new File(zipName).delete();
                return;
            }

            Log.i("SUPPORT_LOG_MAIN", "6/6" + " Target_file: " + path_dir_2 + "/Backup/" + name + ".zip" + " Was created!");
            Log.i("SUPPORT_LOG_MAIN", "==Zip_done==");
        }
    }


    /**
     * Recurses depth-first, and each regular file becomes one entry named by its path minus the
     * first basePathLength characters, so callers pass the length of a common ancestor path. Empty
     * folders add no entries. IOExceptions go to the caller; createBackup then deletes the partial
     * zip.
     */
    public final void addFolderToZip(ZipOutputStream outputStream, File folder, int basePathLength) throws IOException {
        final File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                this.addFolderToZip(outputStream, file, basePathLength);
            } else {
                int count;
                byte[] data = new byte[2048];
                String filePath = file.getPath();
                String relativePath = filePath.substring(basePathLength);
                Log.i("SUPPORT_LOG_ZIP", "Relative Path: " + relativePath);
                BufferedInputStream origin = new BufferedInputStream(new FileInputStream(filePath), 2048);
                ZipEntry entry = new ZipEntry(relativePath);
                outputStream.putNextEntry(entry);
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    outputStream.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    /**
     * Deletes bottom-up, so each child directory is emptied and removed by the recursive call
     * before its parent is deleted. A path that is not a directory is left untouched. Failures on
     * plain files go unreported, but each directory that cannot be removed is logged.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            final File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory())
                        deleteRecursively(child);
                    child.delete();

                    Log.i("SUPPORT_LOG: ", "5/7" + " Deleted: " + child);
                }
            }
            boolean wasDeleted = fileOrDirectory.delete();
            if (!wasDeleted)
                Log.i("SUPPORT_LOG: ", "5/7" + " Can't_delete: " + fileOrDirectory);
        }
    }

    /**
     * Returns the path saved under global_path, or a default games folder on external storage when
     * none is saved; callers append "/Backup/" to it.
     */
    public final String getWorldsDirectory(){
        final SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                "global_path",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("global_path", Environment.getExternalStorageDirectory()
                .toString() + "/games/com.mojang/minecraftWorlds");
    }
}

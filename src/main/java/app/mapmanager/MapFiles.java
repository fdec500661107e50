/*
 * Static helpers for game world folders, window modes and starting screens. copyFiles walks a
 * document tree depth-first, skipping resource_packs and behavior_packs, creating each directory
 * and streaming each file into a target tree; a missing directory target ends in IOException.
 * loadLocalMaps and loadMapsFromTree scan a worlds folder, on the file system or through a tree
 * URI, and build a MapItem for each subfolder that yields a name. The rest set immersive window
 * modes, start the game package or its store page, and show dialogs, with activity starts routed
 * through safeStartActivity, which ignores a null intent.
 */
package app.mapmanager;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.util.NetworkUtils;

import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.MapItem;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MapFiles {

    /**
     * Expects target to exist already: for a directory source it creates one child per entry in
     * target and recurses, for a file source it copies the bytes. Any provider or stream failure
     * propagates to the caller, leaving whatever was copied so far in place.
     */
    public static void copyFiles(Context context, DocumentFile source, DocumentFile target) throws Throwable {
        if (source.isDirectory()) {
            if (target.exists()) {
                DocumentFile[] children = source.listFiles();
                for (int i = 0; i < children.length; i++) {
                    // Names are compared ignoring case, so "Resource_Packs" is skipped along with
                    // its whole contents.
                    if (!children[i].getName().equalsIgnoreCase("resource_packs") && !children[i].getName().equalsIgnoreCase("behavior_packs")) {
                        if (children[i].isFile()) {
                            // If the provider refuses and createFile returns null, the recursive
                            // call throws from the file branch with the source name in the
                            // message.
                            copyFiles(context, children[i], target.createFile("application/octet-stream", children[i].getName()));
                        }
                        // Files and directories are tested separately, so an entry reporting
                        // neither is silently skipped.
                        if (children[i].isDirectory()) {
                            copyFiles(context, children[i], target.createDirectory(children[i].getName()));
                        }
                    }
                }
                // Reached after every child is handled; only a missing directory target falls
                // through to the error path below.
                return;
            }
            StringBuilder message = new StringBuilder("Cannot create dir ");
            Uri uri = target.getUri();
            // Resolve a readable file path of the target for the error message.
            String path = null;
            // For a non-document URI: file URIs give their path, the photos provider its last
            // segment, other content URIs a queried data column; any other scheme leaves path
            // null, and the message then ends in "null".
            if (!DocumentsContract.isDocumentUri(context, uri)) {
                if (!"content".equalsIgnoreCase(uri.getScheme())) {
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        path = uri.getPath();
                    }
                } else if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                    path = uri.getLastPathSegment();
                } else {
                    path = NetworkUtils.getDataColumn(context, uri, null, null);
                }
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // Document ids here have the form "volume:relative/path"; for example
                // "primary:games/worlds" gives the external storage root plus "/games/worlds",
                // while "ABCD-1234:maps" gives "storage/ABCD-1234/maps".
                String[] split = documentId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Environment.getExternalStorageDirectory());
                    sb.append("/");
                    // An id of just "primary" has no second part and yields the storage root with
                    // a trailing slash.
                    if (split.length > 1) {
                        sb.append(split[1]);
                    }
                    path = sb.toString();
                } else {
                    StringBuilder storagePath = new StringBuilder("storage/");
                    storagePath.append(documentId.replace(":", "/"));
                    path = storagePath.toString();
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Looks up the display name first; if found, the path is taken as the Download
                // folder plus that name, otherwise the numeric document id is appended to the
                // public downloads URI and its data column is read.
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                    if (path != null) {
                        StringBuilder downloadPath = new StringBuilder();
                        downloadPath.append(Environment.getExternalStorageDirectory().toString());
                        downloadPath.append("/Download/");
                        downloadPath.append(path);
                        path = downloadPath.toString();
                    } else {
                        // A document id that is not a number makes Long.valueOf throw
                        // NumberFormatException, which the catch below passes on.
                        uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)));
                        path = NetworkUtils.getDataColumn(context, uri, null, null);
                    }
                } catch (Throwable e) {
                    // Closes the cursor on any failure, then rethrows the same exception to the
                    // caller.
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw e;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media ids have the form "type:id"; for example "image:42" queries the images
                // table with _id=42, while any type other than image or audio passes a null URI to
                // getDataColumn.
                String[] mediaIdParts = DocumentsContract.getDocumentId(uri).split(":");
                String type = mediaIdParts[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    uri = null;
                }
                path = NetworkUtils.getDataColumn(context, uri, "_id=?", new String[]{mediaIdParts[1]});
            }
            // A document URI from any other authority leaves path null, so the message reads
            // "Cannot create dir null"; this branch always throws.
            message.append(path);
            throw new IOException(message.toString());
        }
        // File branch: a target that does not exist aborts with its raw URI in the message, and
        // one the provider did not create with the source's name.
        if (target == null || !target.exists()) {
            StringBuilder message = new StringBuilder("Cannot create dir ");
            message.append(target == null ? source.getName() : target.getUri());
            throw new IOException(message.toString());
        } else {
            // Files created with the octet-stream type get a ".bin" suffix; strip it.
            if (target.getName().contains(".bin")) {
                target.renameTo(target.getName().replace(".bin", ""));
            }
            // Copies in 1 KB chunks. A read returning 0 or -1 ends the loop; both streams close
            // then, or when a read or write fails.
            try (InputStream openInputStream = context.getContentResolver().openInputStream(source.getUri());
                 OutputStream openOutputStream = context.getContentResolver().openOutputStream(target.getUri())) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = openInputStream.read(buffer);
                    if (read > 0) {
                        openOutputStream.write(buffer, 0, read);
                    } else {
                        // Returning from inside try-with-resources still closes both streams,
                        // output first and then input, in reverse declaration order.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns a new list in every case, never null; a missing, unlistable or empty folder gives an
     * empty list. Only direct subdirectories are considered, and plain files at the top level are
     * ignored.
     */
    public static ArrayList<MapItem> loadLocalMaps(Context context, String path) {
        ArrayList<MapItem> maps = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        file.mkdirs();
        File[] entries = file.listFiles();
        // listFiles returns null when path is not a directory or cannot be read.
        if (entries == null) {
            return new ArrayList<>();
        }
        if (entries.length == 0) {
            return new ArrayList<>();
        }
        for (int i = 0; i < entries.length; i++) {
            Log.d("Pol", entries[i].getAbsolutePath());
            if (entries[i].isDirectory()) {
                File[] worldFiles = entries[i].listFiles();
                if (worldFiles == null) {
                    continue;
                }
                // A world is named by the text of levelname.txt; failing that, a level.dat entry
                // lends the folder name, and a folder with neither is left out of the result.
                String levelName = "";
                String thumbnail = "";
                for (int j = 0; j < worldFiles.length; j++) {
                    if (worldFiles[j].getName().equals("levelname.txt")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(path);
                        sb.append("/");
                        sb.append(entries[i].getName());
                        sb.append("/levelname.txt");
                        String levelNamePath = sb.toString();
                        levelName = "";
                        try {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(levelNamePath))));
                            while (true) {
                                String readLine = bufferedReader.readLine();
                                if (readLine == null) {
                                    break;
                                }
                                // Lines are joined with no separator, so a file holding "My" and
                                // "World" on two lines gives "MyWorld".
                                levelName = levelName + readLine;
                            }
                            bufferedReader.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (worldFiles[j].getName().equals("level.dat") && levelName.equals("")) {
                        levelName = entries[i].getName();
                    }
                    if (worldFiles[j].getName().equals("world_icon.jpeg")) {
                        thumbnail = Uri.fromFile(new File(worldFiles[j].getAbsolutePath())).toString();
                    }
                }
                if (!levelName.equals("")) {
                    MapItem mapItem = new MapItem(context);
                    mapItem.setTittle(levelName);
                    mapItem.setFolderName(entries[i].getName());
                    // The date is the folder's own modification time, which File reports as 0, the
                    // epoch, when it cannot be read.
                    mapItem.setDateTime(new Date(entries[i].lastModified()));
                    mapItem.setThumbnail(thumbnail);
                    // The File holds only the bare folder name, a relative path, not the full
                    // location under path.
                    mapItem.setFile(new File(entries[i].getName()));
                    maps.add(mapItem);
                }
            }
        }
        return maps;
    }

    /**
     * Same naming scan as loadLocalMaps, but through a document tree: uri must be a tree URI and
     * folderName a direct child of its root. Each MapItem also carries URI strings for the world's
     * level.dat and db entries. Unlike the file version, an error while reading levelname.txt is
     * not caught and reaches the caller as IOException.
     */
    public static ArrayList<MapItem> loadMapsFromTree(Context context, Uri uri, String folderName) throws IOException {
        ArrayList<MapItem> maps = new ArrayList<>();
        // A null uri, a root that cannot be opened or a missing folderName each give an empty
        // list.
        if (uri == null) {
            return new ArrayList<>();
        }
        DocumentFile root = DocumentFile.fromTreeUri(context, uri);
        if (root == null) {
            return new ArrayList<>();
        }
        // findFile looks only among the root's direct children.
        DocumentFile folder = root.findFile(folderName);
        if (folder == null) {
            return new ArrayList<>();
        }
        DocumentFile[] entries = folder.listFiles();
        if (entries.length == 0) {
            return new ArrayList<>();
        }
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isDirectory()) {
                DocumentFile[] worldFiles = entries[i].listFiles();
                String levelName = "";
                String thumbnail = "";
                String mapPath = "";
                String levelDatPath = "";
                for (int j = 0; j < worldFiles.length; j++) {
                    // levelname.txt is matched in any case here, while level.dat, world_icon.jpeg
                    // and db must match exactly.
                    if (worldFiles[j].getName().equalsIgnoreCase("levelname.txt")) {
                        Uri levelNameUri = worldFiles[j].getUri();
                        StringBuilder sb = new StringBuilder();
                        InputStream openInputStream = context.getContentResolver().openInputStream(levelNameUri);
                        // A provider that returns no stream raises NullPointerException, which
                        // ends the whole scan rather than skipping this world.
                        Objects.requireNonNull(openInputStream);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openInputStream));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                        levelName = sb.toString();
                    } else if (worldFiles[j].getName().equals("level.dat") && levelName.equals("")) {
                        levelName = entries[i].getName();
                    }
                    // Checked apart from the naming branch, so one level.dat entry can both name
                    // an unnamed world and record its URI.
                    if (worldFiles[j].getName().equals("level.dat")) {
                        levelDatPath = worldFiles[j].getUri().toString();
                    }
                    if (worldFiles[j].getName().equals("world_icon.jpeg")) {
                        thumbnail = worldFiles[j].getUri().toString();
                    }
                    // The db entry is taken by name alone, whether it is a file or a directory.
                    if (worldFiles[j].getName().equals("db")) {
                        mapPath = worldFiles[j].getUri().toString();
                    }
                }
                if (!levelName.equals("")) {
                    MapItem mapItem = new MapItem(context);
                    mapItem.setTittle(levelName);
                    mapItem.setFolderName(entries[i].getName());
                    mapItem.setDateTime(new Date(entries[i].lastModified()));
                    mapItem.setThumbnail(thumbnail);
                    mapItem.setMapPath(mapPath);
                    mapItem.setLevelDatPath(levelDatPath);
                    mapItem.setFile(new File(entries[i].getName()));
                    maps.add(mapItem);
                }
            } else {
                System.out.println("is not directory");
            }
        }
        return maps;
    }

    /**
     * Lets the window draw beyond the screen limits and, on API 28 and up, into the display cutout
     * along the short edges. API 30 and up hide both system bars through the insets controller and
     * return early; older versions use the legacy immersive system UI flags instead.
     */
    public static void enterFullscreen(Activity activity) {
        Window window = activity.getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (sdkInt >= Build.VERSION_CODES.P) {
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            activity.getWindow().setDecorFitsSystemWindows(false);
            activity.getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // A swipe from the edge shows the bars only for a while before they hide again.
            activity.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            return;
        }
        // IMMERSIVE without STICKY keeps the bars hidden until the user swipes them in, after
        // which they stay visible until this method runs again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Starts the game package if it is in the installed list; otherwise a non-cancelable dialog
     * offers to open its store page. Any exception during this goes straight to the store page,
     * even when it came from starting the game.
     */
    public static void launchGame(final Activity activity) {
        try {
            List<PackageInfo> installedPackages = activity.getPackageManager().getInstalledPackages(0);
            String gamePackage = "com.mojang.minecraftpe";
            boolean installed = false;
            // The loop does not stop at the first match; the result is the same either way.
            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.packageName.equals(gamePackage)) {
                    installed = true;
                }
            }
            if (installed) {
                // getLaunchIntentForPackage can return null, which safeStartActivity then ignores
                // without any error.
                safeStartActivity(activity, activity.getPackageManager().getLaunchIntentForPackage(gamePackage));
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.message_install_minecraft);
            // Not cancelable, so only a button closes it: StoreOpenListener opens the store,
            // DismissListener just closes the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton("DOWNLOAD GAME", new StoreOpenListener(activity));
            builder.setNegativeButton("CANCEL", new DismissListener());
            builder.show();
        } catch (Exception e) {
            openStorePage(activity, "com.mojang.minecraftpe");
            e.printStackTrace();
        }
    }

    /**
     * Hides only the navigation bar. On API 30 and up the insets controller is used, and the
     * legacy flags below are then set as well, since there is no early return.
     */
    public static void hideNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
            activity.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // IMMERSIVE_STICKY lets a swipe show the bar briefly before it hides again by itself.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void openStorePage(Activity activity, String packageName) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("market://details?id=");
            sb.append(packageName);
            safeStartActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder webUrl = new StringBuilder();
            webUrl.append("https://play.google.com/store/apps/details?id=");
            webUrl.append(packageName);
            safeStartActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl.toString())));
        }
    }

    /**
     * The dialog is cancelable; a null or empty message leaves only the title.
     */
    public static void showMessageDialog(Context context, String message, String title) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!(message == null || message.equals(""))) {
                builder.setMessage(message);
            }
            builder.setTitle(title);
            builder.setCancelable(true);
            // The listener does nothing, since the positive button already closes the dialog by
            // default.
            builder.setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts intent from activity unless it is null, in which case nothing happens and nothing is
     * reported. An intent that no activity can handle still throws ActivityNotFoundException here,
     * which is what lets openStorePage fall back to its web link.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        // Logged before the null check, so the line appears for skipped calls too.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

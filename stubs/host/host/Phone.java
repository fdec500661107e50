// Stands in for the phone the app runs on: its shared storage (a folder of this machine, served by
// ExternalStorageProvider and Environment), a sample com.mojang folder as the game leaves it, and the
// system folder picker's answer to ACTION_OPEN_DOCUMENT_TREE.
package host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /** Makes the folder the phone's shared storage: Environment's external storage and the document tree. */
    public static File install(File sharedStorage) {
        sharedStorage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sharedStorage.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ExternalStorageProvider.install(sharedStorage);
        // the primary volume, whose createOpenDocumentTreeIntent the app's grant dialogs start from
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", sharedStorage, "Internal storage", Process.myUserHandle(),
                        android.os.Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        return sharedStorage;
    }

    /** The game's folder on the shared storage. */
    public static File mojang() {
        return new File(ExternalStorageProvider.storage, "games/com.mojang");
    }

    /** Fills the game's folder as the game leaves it: two worlds and minecraftpe/options.txt. */
    public static void fillSample() throws IOException {
        File worlds = new File(mojang(), "minecraftWorlds");
        long now = System.currentTimeMillis() / 1000;
        WorldWriter.write(worlds, "aGVsbG8+d29ybGQ=", "Flat Valley", WorldWriter.PALETTED, 8.5f, 5.62f, 8.5f, 0, now - 3600);
        WorldWriter.write(worlds, "b2xk+c3ViY2h1bms=", "Old Hills", WorldWriter.SUBCHUNK, 4.5f, 10.62f, 4.5f, 0, now - 86400);
        File options = new File(mojang(), "minecraftpe/options.txt");
        options.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        for (int line = 1; line <= 20; line++) {
            text.append(line == 17 ? "dvce_filestoragelocation:1" : "option_" + line + ":0").append('\n');
        }
        Files.write(options.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The user picks the folder in the system folder picker the activity opened; false when none was open. */
    public static boolean pickFolder(Activity activity, File folder) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request;
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.intent.getAction())) {
                Uri tree = ExternalStorageProvider.treeUri(folder);
                Intent answer = new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
                return true;
            }
        }
        return false;
    }
}

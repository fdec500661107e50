/*
 * Reads and rewrites one setting held on the seventeenth line of an options.txt file, taking the
 * text on either side of a colon. Both public methods first find the file. On API 30 and later
 * they go through document trees whose URIs come from SharedPreference, and fall back to the older
 * tree when the newer one has no minecraftpe folder. On earlier versions they use fixed storage
 * paths and prefer the app-data path when it exists. They then read every line into a buffer and
 * write the whole text back, which keeps all other lines as they were.
 */
package app.backup;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import app.util.options.OptionValues;

import com.rallevik.builderformcpe.data.model.SharedPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Objects;

public class OptionsFileEditor {

    public Context context;

    /**
     * Maps the number on the seventeenth line to a view value: 0 gives 1, 1 gives 2, 2 gives 3,
     * and any other integer gives 0. For example, "key:2" yields 3. If that line is never reached
     * or fails to parse, the initial 1 is returned. An exception after the line is parsed still
     * returns the mapped value, because the catch block only prints a message.
     */
    public int getOptionValue() {
        File file = null;
        int viewValue = 1;
        try {
            Uri uri = null;
            SharedPreference sharedPreference = new SharedPreference();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                DocumentFile dir;
                dir = DocumentFile.fromTreeUri(this.context, sharedPreference.getMojangUri(this.context));
                DocumentFile[] files;
                // The older tree is tried when the newer one has no such folder. If neither has
                // it, an exception ends the method through the catch block.
                if (dir.findFile("minecraftpe") == null || !dir.findFile("minecraftpe").exists()) {
                    DocumentFile dir2 = DocumentFile.fromTreeUri(this.context, sharedPreference.getOldMojangUri(this.context));
                    files = dir2.findFile("minecraftpe").listFiles();
                } else files = dir.findFile("minecraftpe").listFiles();
                // Matches names case-insensitively; if several children match, the last one wins.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equalsIgnoreCase("options.txt")) {
                        file = new File(files[i].getUri().getPath());
                        uri = files[i].getUri();
                    }
                }
            } else {
                String internal_path = "/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftpe/";
                String external_path = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe/options.txt";
                File dataFile = new File(internal_path);
                // On older versions the app-data directory is preferred when it exists; otherwise
                // the same file under shared external storage is used.
                file = dataFile.exists() ? new File(internal_path + "options.txt") : new File(external_path);
            }
            int val;
            BufferedReader br;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InputStream is = this.context.getContentResolver().openInputStream(uri);
                // Turns a null stream from the resolver into an immediate exception, which the
                // catch block handles.
                Objects.requireNonNull(is);
                br = new BufferedReader(new InputStreamReader(is));
            } else {
                br = new BufferedReader(new FileReader(file));
            }
            final StringBuffer input = new StringBuffer();
            String line = "";
            int line_index = 0;
            while ((line = br.readLine()) != null) {
                line_index++;
                if (line_index == 17) {
                    // Takes the text between the first and second colon: "a:b:c" gives "b". "key:"
                    // splits to one element, so index 1 throws and the default stays.
                    String con_val = line.split(":")[1];
                    val = Integer.valueOf(con_val);
                    if (val == 0) {
                        viewValue = 1;
                    } else if (val == 1) {
                        viewValue = 2;
                    } else if (val == 2) {
                        viewValue = 3;
                    } else {
                        viewValue = 0;
                    }
                }
                // Every line is appended with '\n', so the rewritten text ends with a newline even
                // if the file did not, and its line endings become '\n'.
                input.append(line);
                input.append('\n');
            }
            String inputStr = input.toString();
            br.close();

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(inputStr.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            System.out.println("Problem reading file.");
        }
        return viewValue;
    }

    /**
     * Replaces the text after the colon on the seventeenth line with
     * OptionValues.valueFor(param_val) and keeps the key before it. The result is written back
     * through the resolver on API 30 and later, or through a FileOutputStream otherwise. Returns
     * true once the write finishes and false on any exception. A file with fewer than seventeen
     * lines is written back unchanged and still returns true.
     */
    public boolean setOptionValue(int param_val) {
        File file = null;
        try {
            Uri uri = null;
            SharedPreference sharedPreference = new SharedPreference();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                DocumentFile dir;
                dir = DocumentFile.fromTreeUri(this.context, sharedPreference.getMojangUri(this.context));
                DocumentFile[] files;
                if (dir.findFile("minecraftpe") == null || !dir.findFile("minecraftpe").exists()) {
                    DocumentFile dir2 = DocumentFile.fromTreeUri(this.context, sharedPreference.getOldMojangUri(this.context));
                    files = dir2.findFile("minecraftpe").listFiles();
                } else files = dir.findFile("minecraftpe").listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equalsIgnoreCase("options.txt")) {
                        file = new File(files[i].getUri().getPath());
                        uri = files[i].getUri();
                    }
                }
            } else {
                String internal_path = "/storage/emulated/0/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftpe/";
                String external_path = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe/options.txt";
                File dataFile = new File(internal_path);
                file = dataFile.exists() ? new File(internal_path + "options.txt") : new File(external_path);
            }
            BufferedReader br;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InputStream is = this.context.getContentResolver().openInputStream(uri);
                Objects.requireNonNull(is);
                br = new BufferedReader(new InputStreamReader(is));
            } else {
                br = new BufferedReader(new FileReader(file));
            }
            final StringBuffer input = new StringBuffer();
            String line = "";
            int line_index = 0;
            while ((line = br.readLine()) != null) {
                line_index++;
                if (line_index == 17) {
                    // Only the first field is kept, so "key:5:x" becomes "key:" plus the new value
                    // and loses everything after the second colon.
                    String[] con_val = line.split(":");
                    line = con_val[0] + ":" + OptionValues.valueFor(param_val);
                }
                input.append(line);
                input.append('\n');
            }
            String inputStr = input.toString();
            br.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The document is reached by URI rather than by a direct path, so on these
                // versions the write goes through the content resolver.
                OutputStream outputStream = this.context.getContentResolver().openOutputStream(uri);
                outputStream.write(inputStr.getBytes());
                outputStream.close();
            } else {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(inputStr.getBytes());
                fileOutputStream.close();
            }
            return true;
        } catch (Exception e) {
            System.out.println("Problem reading file.");
        }
        return false;
    }

    /**
     * The context is used for the document trees, the SharedPreference URI lookups and the content
     * resolver.
     */
    public OptionsFileEditor(Context context) {
        this.context = context;
    }
}

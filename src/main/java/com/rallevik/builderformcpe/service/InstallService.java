/*
 * A foreground service that, for "offline.mode" intents, downloads a zip archive from the "url"
 * extra into internal storage and then unpacks it into the img_offline folder. onCreate puts the
 * service in the foreground, and onHandleIntent then runs the download loop followed by the
 * extraction. Progress and failures go to the ResultReceiver from the "receiver" extra, using
 * codes 1 (progress), 2 (download done), 3 (download error), 5 (install done) and 6 (install
 * error). The static downloadActive flag is reset for each run, cleared on failures, checked on
 * every loop pass so the download can be stopped, and decides whether extraction runs.
 */
package com.rallevik.builderformcpe.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.rallevik.builderformcpe.R;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class InstallService extends IntentService {
    /**
     * Assigned at the start of onHandleIntent, and both report helpers send through it, so they
     * must not be called before that assignment.
     */
    public ResultReceiver resultReceiver;
    /**
     * It is volatile so that a write from another thread is seen by the worker loop. Setting it to
     * false makes the download stop at its next chunk and skips the install step.
     */
    public volatile static boolean downloadActive = true;

    public InstallService() {
        // IntentService handles each intent in turn on one worker thread, which gets this name.
        super("InstallService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O, a notification must belong to a channel, so the channel is registered
        // before startForeground is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "com.lyxoto.mcbuilder.service",
                    "Install service",
                    NotificationManager.IMPORTANCE_NONE
            );

            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            try {
                Notification notification = new NotificationCompat.Builder(this, "com.lyxoto.mcbuilder.service")
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_cloud)
                        .setContentTitle(getString(R.string.cloud_downloading))
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

                // If building the notification throws, the catch below still calls startForeground
                // with the same id, using a bare Notification.
                startForeground(2, notification);
            } catch (Exception exception) {
                exception.printStackTrace();
                startForeground(2, new Notification());
            }
        } else {
            // Before Android O no channel is needed, and this branch uses foreground id 1.
            startForeground(1, new Notification());
        }
        Log.i("InstallService", "Service is starting...");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        resultReceiver = intent.getParcelableExtra("receiver");
        // The receiver is stored for every intent, but only this action does any work.
        if (intent.getAction() != null && intent.getAction().equals("offline.mode")) {
            final int Progress_Download = 1;
            final int Progress_done = 2;
            final int Progress_install_done = 5;

            // The flag is static, so a cancelled or failed earlier run could have left it false.
            downloadActive = true;
            Log.i("InstallService", "Choosing URL... ");
            String url = intent.getStringExtra("url");
            URL downloadUrl = null;

            Log.i("InstallService", "Start_background_task_with_url: " + url);
            Log.i("InstallService", "Start download action...");

            HttpURLConnection connection = null;
            byte[] data = new byte[0];
            InputStream in = null;
            FileOutputStream out;

            File file;
            String offlineZipName = "test.zip";
            // The same fixed file is overwritten on every run, and the install step later reads it
            // back from this path.
            file = new File(getFilesDir() + File.separator + offlineZipName);
            // One bundle carries every download message, so its keys pile up: an error sent after
            // some progress also contains the last progress_download value.
            Bundle bundle = new Bundle();

            try {
                downloadUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                reportDownloadError(bundle, "Error while loading!  " + e.toString());
                downloadActive = false;
                return;
            }

            int fileLength = 0;
            try {
                connection = (HttpURLConnection) downloadUrl.openConnection();
            } catch (Exception e) {
                reportDownloadError(bundle, "Error while loading!");
                downloadActive = false;
                return;
            }
            try {
                // A non-200 status reports an error and stops. An IOException here is only logged,
                // and execution goes on to getInputStream.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    reportDownloadError(bundle, "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    connection.disconnect();
                    return;
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            try {
                in = connection.getInputStream();
            } catch (IOException exception) {
                exception.printStackTrace();
                reportDownloadError(bundle, "Error while loading!  " + exception.toString());
                return;
            }
            out = null;
            try {
                out = new FileOutputStream(file);
                // getContentLength returns -1 when the server sends no length, which turns off the
                // progress messages inside the loop.
                fileLength = connection.getContentLength();
                data = new byte[1024];
                out.flush();
            } catch (Exception exception) {
                exception.printStackTrace();
                reportDownloadError(bundle, "Error while loading!");
                downloadActive = false;
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException exception1) {
                        exception1.printStackTrace();
                    }
                }
            }
            long total = 0;

            // Each pass reads up to 1024 bytes and appends them to the file. The loop ends at end
            // of stream (-1) or once downloadActive is false, and a read or write failure clears
            // the flag so the next check exits.
            while (true) {
                int count = 0;
                try {
                    count = in.read(data);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    reportDownloadError(bundle, "Error while loading!  " + exception.toString());
                    downloadActive = false;
                }

                if (count == -1 || !downloadActive) {
                    break;
                }

                total += count;
                try {
                    out.write(data, 0, count);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    reportDownloadError(bundle, "Error while loading!  " + exception.toString());
                    downloadActive = false;
                }

                if (fileLength > 0) {
                    // The division is done in float so integer division does not give 0. For
                    // example, 512000 of 1024000 bytes gives 0.5 * 100, which is sent as "50"
                    // after that chunk.
                    bundle.putString("progress_download", "" + (int) ((float) total / fileLength * 100.0f));
                    resultReceiver.send(Progress_Download, bundle);
                }
            }

            // Close errors are ignored, because the download result has already been decided at
            // this point.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exception) {
                }
            }
            connection.disconnect();

            // Extraction runs only if no error or cancel cleared the flag while downloading.
            if (downloadActive) {
                bundle.putString("progress_done", "download_done");
                resultReceiver.send(Progress_done, bundle);
                Log.i("InstallService", "Download done!");
                File pathFrom;
                File pathTo;
                Bundle installBundle = new Bundle();
                try {
                    pathFrom = new File(getFilesDir() + File.separator + offlineZipName);
                    pathTo = new File(getFilesDir(), "img_offline");
                    // A missing folder is created, and an existing one is emptied so files from an
                    // earlier install don't remain. A failure to clean it is only logged, and
                    // extraction goes ahead anyway.
                    if (!pathTo.exists()) {
                        Log.i("InstallService", "Creating folder in internal storage: " + pathTo.mkdirs());
                    } else {
                        try {
                            FileUtils.cleanDirectory(
                                    new File(getFilesDir() + File.separator + "img_offline" + File.separator)
                            );
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }

                    if (!pathFrom.exists()) {
                        reportInstallError(installBundle, "File not loaded or corrupted!");
                    } else {
                        File destination = new File(getFilesDir() + File.separator + "img_offline" + File.separator);
                        Log.i("InstallService", "Unzip_from: " + pathFrom);
                        Log.i("InstallService", "Unzip_to: " + destination);

                        // The extraction target must stay inside the offline image folder
                        if (!(destination.getCanonicalPath() + File.separator).startsWith(
                                getFilesDir().getCanonicalPath() + File.separator + "img_offline" + File.separator
                        )) {
                            // This exception is caught by the outer catch and sent to the receiver
                            // as an install error.
                            throw new IllegalArgumentException();
                        }

                        String path = pathFrom.toString();
                        String targetLocation = destination.toString();
                        try {
                            // zip4j opens the downloaded archive and extractAll writes every entry
                            // under targetLocation.
                            ZipFile zipper = new ZipFile(path);
                            if (zipper.isEncrypted()) {
                                zipper.setPassword("");
                            }
                            zipper.extractAll(targetLocation);
                        } catch (Exception exception1) {
                            exception1.printStackTrace();
                            reportInstallError(installBundle, "Install error: " + exception1.toString());
                            // Returning here keeps install_done from being sent after a failed
                            // extraction.
                            return;
                        }

                        installBundle.putString("install_done", "Install done!");
                        resultReceiver.send(Progress_install_done, installBundle);
                        Log.i("InstallService", "Install done!");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    reportInstallError(installBundle, "Install error: " + exception.toString());
                }
            }
        }
    }

    /**
     * Sends code 3 with the message under "download_error". The caller's shared bundle may also
     * still hold earlier progress keys.
     */
    public final void reportDownloadError(Bundle bundle, String error) {
        final int Progress_error = 3;
        bundle.putString("download_error", error);
        resultReceiver.send(Progress_error, bundle);
        Log.i("InstallService", "Download error! " + error);
    }

    /**
     * Sends code 6 with the message under "install_error", using the separate bundle created for
     * the install step.
     */
    public final void reportInstallError(Bundle bundle, String error) {
        final int Progress_install_error = 6;
        bundle.putString("install_error", error);
        resultReceiver.send(Progress_install_error, bundle);
        Log.i("InstallService", "Install error! " + error);
    }
}

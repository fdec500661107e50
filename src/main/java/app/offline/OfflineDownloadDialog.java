/*
 * Non-cancelable dialog that starts InstallService to download and install a test.zip archive and
 * shows its progress. onCreateView reads the is_offline preference; when it is non-zero, the
 * description text changes and a reinstall button, which first deletes any existing test.zip in
 * the files directory, replaces the download button. Both buttons send an offline.mode intent
 * carrying a new DownloadReceiver and a url built from the downloads.host system property.
 * DownloadReceiver acts on result codes 1 (progress), 2 (download done), 4 (installing), 5
 * (install done), and 3 and 6 (errors). Code 5 sets is_offline to 1 and MainActivity.isOffline, so
 * the next dialog opens in reinstall mode.
 */
package app.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import app.mapmanager.MapFiles;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.service.InstallService;

import java.io.File;

public class OfflineDownloadDialog extends DialogFragment {

    public RelativeLayout progressContainer;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView progressInfo;
    public TextView descriptionText;
    public AppCompatButton downloadButton;
    public Button reinstallButton;
    /**
     * Holds the is_offline preference read in onCreateView; it stays 0 when there is no activity,
     * which keeps the first-install layout.
     */
    public int offlineFlag = 0;


    public OfflineDownloadDialog() {}


    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_offline, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling turned off, back presses and outside touches do not close the dialog, so
        // the cancel button is the way out.
        setCancelable(false);
        downloadButton = v.findViewById(R.id.btn_download);
        progressContainer = v.findViewById(R.id.progress_container);
        progressBar = v.findViewById(R.id.progress);
        progressText = v.findViewById(R.id.progress_text);
        progressInfo = v.findViewById(R.id.progress_info);
        if(getActivity() != null){
            offlineFlag = getActivity().getSharedPreferences("is_offline", Context.MODE_PRIVATE).getInt("is_offline", 0);
        }

        if(offlineFlag != 0){
            // These views are looked up only in reinstall mode, so descriptionText and
            // reinstallButton stay null otherwise.
            descriptionText = v.findViewById(R.id.description);
            reinstallButton = v.findViewById(R.id.btn_reinstall);
            descriptionText.setText(getString(R.string.cloud_text_2));
            reinstallButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);

            reinstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Check and delete old archive
                    try {
                        if(getActivity() != null){
                            // Same file name as the one the url below points at.
                            File outputFileTest = new File(getActivity().getFilesDir() + File.separator + "test.zip");
                            if (outputFileTest.exists()) {
                                outputFileTest.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    Log.i("OfflineLog", "Start downloading...");
                    Intent startServiceIntent = new Intent(getActivity(), InstallService.class);
                    startServiceIntent.setAction("offline.mode");
                    // The no-argument Handler binds to the click's thread, the main thread, so
                    // onReceiveResult runs there and may update views.
                    startServiceIntent.putExtra("receiver", new DownloadReceiver(new Handler()));
                    // Setting downloads.host replaces only the host; /BUILDER/test.zip is always
                    // appended.
                    startServiceIntent.putExtra( "url", System.getProperty("downloads.host", "https://srv1.downloads.example") + "/BUILDER/test.zip");

                    if(getActivity() != null){
                        getActivity().startService(startServiceIntent);
                        downloadButton.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    // The reinstall button is hidden even when there was no activity and the
                    // service was not started.
                    reinstallButton.setVisibility(View.GONE);
                }
            });
        }

        // Registered in both modes; in reinstall mode the button is GONE, so it cannot be clicked
        // there.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("OfflineLog", "Start downloading...");
                Intent startServiceIntent = new Intent(getActivity(), InstallService.class);
                startServiceIntent.setAction("offline.mode");
                startServiceIntent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startServiceIntent.putExtra( "url", System.getProperty("downloads.host", "https://srv1.downloads.example") + "/BUILDER/test.zip");

                if(getActivity() != null){
                    getActivity().startService(startServiceIntent);
                    downloadButton.setVisibility(View.GONE);
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        v.findViewById(R.id.btn_cancel).setOnClickListener(view ->{
            // Clears the static flag shared with InstallService before the dialog closes, even if
            // no download was started.
            InstallService.downloadActive = false;
            dismiss();
        });
        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Inner class, so each receiver keeps a reference to this dialog and checks isAdded() and its
     * views only when a result arrives.
     */
    public class DownloadReceiver extends ResultReceiver {
        // The application outlives this fragment, so the finished install is kept after a rotation
        private final Context appContext = requireContext().getApplicationContext();

        public DownloadReceiver(Handler handler) {
            super(handler);
        }
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            switch (resultCode){
                case 1:
                    // The percentage arrives as a string: "42" sets the bar to 42 and shows "42
                    // %"; a non-numeric value makes parseInt throw NumberFormatException.
                    String result = resultData.getString("progress_download");
                    // Updates that arrive while the fragment is detached are dropped, not queued.
                    if(isAdded()){
                        progressBar.setProgress(Integer.parseInt(result));
                        progressText.setText(Integer.parseInt(result) + " %");
                        progressInfo.setText(getString(R.string.cloud_downloading));
                    }
                    break;

                case 2:
                    Log.i("OfflineLog", "DOWNLOAD is: DONE");
                    if(isAdded()){
                        progressInfo.setText(getString(R.string.cloud_installing));
                    }
                    break;

                // Code 4 only logs; the label keeps the installing text that code 2 set.
                case 4:
                    Log.i("OfflineLog", "INSTALLING...");
                    break;

                case 5:
                    Log.i("OfflineLog", "INSTALL DONE");
                    // Written through appContext, so the flag is stored even when the fragment no
                    // longer has an activity.
                    appContext.getSharedPreferences("is_offline", Context.MODE_PRIVATE)
                            .edit().putInt("is_offline", 1).apply();
                    MainActivity.isOffline = true;

                    // Codes 3, 5 and 6 dismiss the dialog while it is added, also when the app is
                    // in the background. The message dialog needs a live activity, so it is shown
                    // only if getActivity() is non-null.
                    if (isAdded()) dismissAllowingStateLoss();
                    if(getActivity() != null){
                        MapFiles.showMessageDialog(getActivity(), null, getString(R.string.cloud_downloaded));
                    }

                    break;

                case 3:
                    // download_error may be absent, and whatever value it has becomes the message
                    // dialog's second argument.
                    String dwnld_err = resultData.getString("download_error");
                    Log.i("OfflineLog", "DOWNLOAD error! " + dwnld_err);
                    if (isAdded()) dismissAllowingStateLoss();
                    if(getActivity() != null) {
                        MapFiles.showMessageDialog(getActivity(),
                                dwnld_err, getString(R.string.error_download));
                    }
                    break;

                case 6:
                    Log.i("OfflineLog", "INSTALL Error");
                    // install_error is passed to the message dialog the same way as
                    // download_error, under the same error_download title.
                    String install_err = resultData.getString("install_error");
                    if (isAdded()) dismissAllowingStateLoss();
                    if(getActivity() != null){
                        MapFiles.showMessageDialog(getActivity(), install_err,
                                getString(R.string.error_download));
                    }
                    break;

            }

        }
    }
}

/*
 * Failure callback whose onFailure has no body, so a failed task changes nothing and logs nothing.
 */
package app.download;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class FetchFailureListener implements OnFailureListener {

    public FetchFailureListener(DownloadCountRepository downloadCountRepository) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
    }
}

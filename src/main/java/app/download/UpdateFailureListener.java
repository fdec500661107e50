/*
 * Failure callback used by increaseDownloadCount; onFailure has no body, so the fragment is never
 * told that the read failed.
 */
package app.download;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class UpdateFailureListener implements OnFailureListener {

    public UpdateFailureListener(DownloadCountRepository downloadCountRepository) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
    }
}

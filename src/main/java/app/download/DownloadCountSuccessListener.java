/*
 * Success callback, attached by increaseDownloadCount, that turns the read result into a
 * DownloadCountModel, or null, and passes it to the fragment's updateDownloadCount.
 */
package app.download;

import android.util.Log;

import app.fragments.ChoosePlaceFragment;
import b.j.c.x.h_2;

import com.rallevik.builderformcpe.data.model.DownloadCountModel;
import com.google.android.gms.tasks.OnSuccessListener;

public class DownloadCountSuccessListener implements OnSuccessListener{

    public final ChoosePlaceFragment callback;

    public DownloadCountSuccessListener(DownloadCountRepository downloadCountRepository, ChoosePlaceFragment fragment) {
        this.callback = fragment;
    }

    @Override
    public void onSuccess(Object o) {
        // The task result must be an h_2; any other type makes this cast throw ClassCastException.
        h_2 documentSnapshot = (h_2) o;
        // When a() is false updateDownloadCount receives null, so it must handle a missing record.
        if ( documentSnapshot.a() ) {
            DownloadCountModel model = documentSnapshot.b(DownloadCountModel.class);
            callback.updateDownloadCount(model);
        } else {
            Log.d(DownloadCountRepository.TAG, "onSuccess: LIST EMPTY");
            callback.updateDownloadCount(null);
        }
    }



}

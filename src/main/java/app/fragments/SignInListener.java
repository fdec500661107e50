/*
 * Logs the outcome of a completed sign-in task under the "Fragment_Choose_Place" tag, including
 * the task's exception when it failed. On success it reads the current user from the owner's auth
 * object.
 */
package app.fragments;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

public class SignInListener implements OnCompleteListener {

    public final ChoosePlaceFragment owner;

    public SignInListener(ChoosePlaceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (task.isSuccessful()) {
            Log.d("Fragment_Choose_Place", "signInAnonymously:success");
            FirebaseUser appUser = owner.auth.getCurrentUser();
        } else {
            Log.w("Fragment_Choose_Place", "signInAnonymously:failure", task.getException());
        }
    }
}

/*
 * Swaps a fragment into the content frame with slide animations and a back-stack entry, unless a
 * fragment with that tag is already visible.
 */
package app.mapmanager;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallevik.builderformcpe.R;

public class FragmentNavigator {

    public static void showFragment(Fragment fragment, FragmentManager supportFragmentManager, String tag) {
        try {
            Fragment existing = supportFragmentManager.findFragmentByTag(tag);
            // A matching tag that is present but not visible is still replaced.
            if (existing == null || !existing.isVisible()) {
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame, fragment, tag).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            // Failures are only logged; callers never see them.
            Log.i("ErrorLog", e.toString());
        }
    }
}

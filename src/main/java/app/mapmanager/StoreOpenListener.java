/*
 * A dialog button listener that keeps the given activity and, on any click, opens the game
 * package's store page through MapFiles.openStorePage.
 */
package app.mapmanager;

import android.app.Activity;
import android.content.DialogInterface;

public class StoreOpenListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public StoreOpenListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MapFiles.openStorePage(activity, "com.mojang.minecraftpe");
    }
}

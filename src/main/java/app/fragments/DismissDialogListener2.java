/*
 * Dialog button listener that only dismisses its own dialog; the activity given to the constructor
 * is not kept.
 */
package app.fragments;

import android.content.DialogInterface;

import com.rallevik.builderformcpe.MainActivity;

public class DismissDialogListener2 implements DialogInterface.OnClickListener {

    public DismissDialogListener2(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

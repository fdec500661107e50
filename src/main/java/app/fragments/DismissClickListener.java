/*
 * On click, closes the owning ChoosePlaceFragment's dialog field, which must be set before any
 * click arrives.
 */
package app.fragments;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final ChoosePlaceFragment owner;

    public DismissClickListener(ChoosePlaceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}

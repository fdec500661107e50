/*
 * Handles the unlock button of a MapBuilderFragment by spending coins. When the stored balance
 * covers the fragment's step size, it writes the reduced balance and refreshes the activity's
 * balance display. It then swaps the unlock layout for the action button and plays the coin sound.
 * Otherwise it builds an AnimatedDialog whose one button hands off to WatchAdClickListener.
 */
package app.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;

import app.dialog.AnimatedDialog;

public class BuyButtonListener implements View.OnClickListener {

	public final MapBuilderFragment owner;

	public BuyButtonListener(MapBuilderFragment mapBuilderFragment) {
		owner = mapBuilderFragment;
	}

	@Override
	public void onClick(View v) {
		int balance = owner.balanceStore.getBalance();
		// An equal balance is enough. For example, a balance of 10 with a step size of 10 unlocks
		// and leaves 0.
		if (balance >= owner.stepSize) {
			// subtract from balance
			owner.balanceStore.preferences.edit().putInt("balance", balance - owner.stepSize).apply();
			// update balance
			((MainActivity) owner.getActivity()).updateBalance();
			// hide button
			owner.unlockLayout.setVisibility(View.GONE);
			owner.fab.setVisibility(View.VISIBLE);
			// play sound
			owner.soundPool.play(owner.coinSoundId, 100f, 100f, 0, 0, 1.5f);
		} else {
			FragmentActivity activity = owner.getActivity();
			final AnimatedDialog.Builder builder = new AnimatedDialog.Builder(null);
			builder.context = activity;
			builder.style = 3;
			builder.title = owner.getResources().getString(R.string.oops);
			builder.message = owner.getResources().getString(R.string.not_enought);
			String watchAdText = owner.getResources().getString(R.string.watch_ad);
			WatchAdClickListener watchAdListener = new WatchAdClickListener(owner);
			AnimatedDialog.ButtonOptions button = new AnimatedDialog.ButtonOptions(builder.context, watchAdText,
			  -1, -1,
			  3, 4,
			  watchAdListener);
			builder.buttons.add(button);
			AnimatedDialog dialog;
			if (builder.themeResId == 0) {
				dialog = new AnimatedDialog(builder.context, null);
			} else {
				dialog = new AnimatedDialog(builder.context, builder.themeResId, null);
			}
			dialog.setOnDismissListener(null);
			dialog.params = builder;
			dialog.show();
		}
	}
}

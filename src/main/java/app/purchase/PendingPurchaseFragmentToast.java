/*
 * Runnable that shows a long toast saying a purchase is pending, taking its context from the
 * helper fragment's activity when it runs.
 */
package app.purchase;

import android.widget.Toast;

import com.rallevik.builderformcpe.subscription.PlayBillingHelperFragment;

public final class PendingPurchaseFragmentToast implements Runnable {
  private final PlayBillingHelperFragment fragment;
  public PendingPurchaseFragmentToast(PlayBillingHelperFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public final void run() {
    Toast.makeText(fragment.getActivity(), "Purchase is pending, check again later.", Toast.LENGTH_LONG).show();
	}
}

/*
 * Runnable that shows a long "Subscription restored" toast, with the PlayBillingHelper instance
 * itself serving as the toast's Context.
 */
package app.purchase;

import android.widget.Toast;

import com.rallevik.builderformcpe.subscription.PlayBillingHelper;

public final class SubscriptionRestoredToast implements Runnable {
  private final PlayBillingHelper helper;
  public SubscriptionRestoredToast(PlayBillingHelper helper) {
    this.helper = helper;
  }
  @Override
  public final void run() {
    Toast.makeText(helper, "Subscription restored", Toast.LENGTH_LONG).show();
	}
}

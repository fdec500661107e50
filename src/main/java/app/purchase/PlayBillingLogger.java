/*
 * Stateless singleton callback with the same logging as PlayBillingFragmentLogger: result.a_4
 * equal to 0 logs "Purchased" with result.b_4, and any other value logs "Error".
 */
package app.purchase;

import android.util.Log;

import b.d.a.a.b_2;
import b.d.a.a.i_2;

import com.rallevik.builderformcpe.subscription.PlayBillingHelper;

public final class PlayBillingLogger implements b_2 {
  /**
   * A single shared instance is enough because the class keeps no fields.
   */
  public static final PlayBillingLogger INSTANCE = new PlayBillingLogger();
  
  @Override
  public final void a(i_2 result) {
    String annualSku;
    annualSku = PlayBillingHelper.SKU_SUB_ANNUAL;
    if (result.a_4 == 0) {
	  Log.d("PlayBillingHelper", "Purchased:  "+result.b_4);
    } else {
	  Log.d("PlayBillingHelper", "Error "+result.b_4);
	}
  }
  
}

/*
 * Writes the integer returned by a() on the given object to the debug log under a fixed tag.
 */
package app.feature;

import android.util.Log;

import com.applovin.impl.mediation.e_2;

public final class Java8FeatureLogger {

	public static void logDummyInteger(e_2 interface_withDummyMethods) {
		Log.d("Java8FeatureTest", "Java 8 Default method feature test getDummyInteger(): " + interface_withDummyMethods.a());

	}
}

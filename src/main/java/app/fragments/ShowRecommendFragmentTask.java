/*
 * Runnable that, each time it runs, creates a new MapRecoveryFragment and hands it to
 * FragmentNavigator.showFragment with tag frag_rec. Only the fragment manager from the constructor
 * is stored.
 */
package app.fragments;

import androidx.fragment.app.FragmentManager;

import app.mapmanager.FragmentNavigator;

import com.rallevik.builderformcpe.MainActivity;

public class ShowRecommendFragmentTask implements Runnable {

	public final FragmentManager fragmentManager;

	public ShowRecommendFragmentTask(MainActivity mainActivity, FragmentManager supportFragmentManager) {
		super();
		this.fragmentManager = supportFragmentManager;
	}

	@Override
  public void run() {
      FragmentNavigator.showFragment(
          new MapRecoveryFragment(),
          fragmentManager,
          "frag_rec"
      );
  }
}

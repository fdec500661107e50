/*
 * Runnable that, each time it runs, creates a new HelpFragment and passes it to
 * FragmentNavigator.showFragment with tag frag_help. Only the fragment manager from the
 * constructor is stored, not the activity.
 */
package app.fragments;

import androidx.fragment.app.FragmentManager;

import app.mapmanager.FragmentNavigator;

import com.rallevik.builderformcpe.MainActivity;

public class ShowHelpFragmentTask implements Runnable {

	public final FragmentManager fragmentManager;

	public ShowHelpFragmentTask(MainActivity mainActivity, FragmentManager supportFragmentManager) {
		super();
		this.fragmentManager = supportFragmentManager;
	}

	@Override
  public void run() {
      FragmentNavigator.showFragment(
          new HelpFragment(),
          fragmentManager,
          "frag_help"
      );
  }
}

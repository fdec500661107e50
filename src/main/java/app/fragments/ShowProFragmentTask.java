package app.fragments;

import androidx.fragment.app.FragmentManager;

import app.mapmanager.FragmentNavigator;

import com.rallevik.builderformcpe.MainActivity;

/**
 * Runnable that shows a new SchematicFragment under tag frag_pro_pro. Only the fragment manager is
 * stored.
 */
public class ShowProFragmentTask implements Runnable {

	public final FragmentManager fragmentManager;

	public ShowProFragmentTask(MainActivity mainActivity, FragmentManager supportFragmentManager) {
		super();
		this.fragmentManager = supportFragmentManager;
	}

	@Override
  public void run()  {
      FragmentNavigator.showFragment(
          new SchematicFragment(),
          fragmentManager,
          "frag_pro_pro"
      );
  }
}

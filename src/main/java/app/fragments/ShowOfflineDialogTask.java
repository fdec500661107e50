/*
 * Runnable that shows a new OfflineDownloadDialog under tag frg_offline each time it runs. Only
 * the fragment manager from the constructor is kept, not the activity.
 */
package app.fragments;

import androidx.fragment.app.FragmentManager;

import app.offline.OfflineDownloadDialog;

import com.rallevik.builderformcpe.MainActivity;

public class ShowOfflineDialogTask implements Runnable {

	public final FragmentManager fragmentManager;

	public ShowOfflineDialogTask(MainActivity mainActivity, FragmentManager supportFragmentManager) {
		super();
		this.fragmentManager = supportFragmentManager;
	}

	@Override
  public void run() {
      new OfflineDownloadDialog().show(fragmentManager, "frg_offline");
  }
}

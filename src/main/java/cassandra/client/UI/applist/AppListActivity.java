/*
 * Builds a tabbed action bar with two list tabs that share one fragment class and differ only by a
 * "filtered" flag in the fragment's arguments. onCreate builds both tabs through newTab. Each
 * tab's MainTabListener holds its own fragment instance, adding it when the tab is selected and
 * removing it when the tab is left, so only the selected tab's fragment is attached.
 */
package cassandra.client.UI.applist;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;

import cassandra.client.R;

/**
 * Start screen: one tab with all apps of the portal and one with the installed ones.
 * 
 */
public class AppListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// Tab navigation mode is set before any tab is added. The first tab added becomes the
		// selected one, so the unfiltered list shows first.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(newTab(actionBar, R.string.all, R.drawable.all_apps, false));
		actionBar.addTab(newTab(actionBar, R.string.installed, R.drawable.installed_apps, true));
	}

	/**
	 * Each call creates a fresh fragment. Tab text, icon and the boolean stored under "filtered"
	 * are the only things that differ between the two tabs.
	 */
	private ActionBar.Tab newTab(ActionBar actionBar, int text, int icon, boolean filtered) {
		Fragment appListFragment = new AppListFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("filtered", filtered);
		appListFragment.setArguments(arguments);
		return actionBar.newTab().setText(text).setIcon(icon).setTabListener(new MainTabListener(appListFragment));
	}

	/**
	 * Reload and preferences; AppListFragment handles the items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

	/**
	 * Shows a tab's fragment. The fragments set the activity's content view in onCreate, so a
	 * fragment is removed when its tab is left, and created anew when the tab is selected again.
	 */
	public static class MainTabListener implements ActionBar.TabListener {
		private Fragment fragment;

		public MainTabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.add(fragment, null);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(fragment);
		}

		/**
		 * Selecting the tab that is already shown does nothing.
		 */
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}

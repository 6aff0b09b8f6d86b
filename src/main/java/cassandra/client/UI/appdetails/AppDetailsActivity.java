/*
 * Hosts the app detail screen as action-bar tabs: an about tab always, plus a flows tab only when
 * the current app lists RSCP_ANALYZER. It registers itself as an observer of the app's
 * verification status in onCreate and unregisters in onDestroy. Each notification refreshes the
 * about fragment, and the security fragment too if it is attached, on the UI thread. The options
 * menu shows a preferences entry, hides its second item, and the home button closes the activity.
 */
package cassandra.client.UI.appdetails;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cassandra.client.R;
import cassandra.client.UI.applist.AppListActivity;
import cassandra.client.UI.preferences.PreferencesView;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.ApplicableTools;

import java.util.Observable;
import java.util.Observer;

/**
 * Activity to display an app's details.
 * 
 */
public class AppDetailsActivity extends Activity implements Observer {
	private ActionBar.Tab tabAbout;
	private ActionBar.Tab tabSecurity;
	private AppAboutFragment appAboutFragment;
	private AppSecurityFragment appSecurityFragment;
	private App app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppList.getCurrentApp();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(app.getName());
		actionBar.setTitle(R.string.app_name);
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		appAboutFragment = new AppAboutFragment(); 
        tabAbout = actionBar.newTab().setText(R.string.appabout_tab_about);
        tabAbout.setTabListener(new AppListActivity.MainTabListener(appAboutFragment));
        actionBar.addTab(tabAbout);
        
        
        
        // Created even when no flows tab is added, so update can safely ask whether it is
        // attached.
        appSecurityFragment = new AppSecurityFragment();
		if (app.getApplicableTools().contains(ApplicableTools.RSCP_ANALYZER)) {
	        tabSecurity = actionBar.newTab().setText(R.string.appsec_tab_flows);
	        tabSecurity.setTabListener(new AppListActivity.MainTabListener(appSecurityFragment));
	        actionBar.addTab(tabSecurity);
		}
		
		// Any change to the verification status calls update on this activity, until onDestroy.
		app.getVerificationStatus().addObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		app.getVerificationStatus().deleteObserver(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.layout.menu, menu);
	    menu.getItem(0).setTitle(R.string.preferences);
	    // The shared menu layout is also used by AppListActivity; its second item has no use on
	    // this screen.
	    menu.getItem(1).setVisible(false);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case android.R.id.home:
		        // app icon in action bar clicked
		        this.finish();
		        return true;
			case R.id.menu_1:
	            Intent i = new Intent(this, PreferencesView.class);
	            startActivity(i);
	            return true;
		    default:
		        // Returning false lets other handlers process items this activity does not handle.
		        return false;
		}
	}

	/**
	 * Updates the view accordingly if the data model has changed.
	 */
	public void update(Observable observable, Object data) {
		// java.util.Observable calls observers on the notifying thread, which may not be the UI
		// thread, so the view updates are posted there.
		runOnUiThread(new Runnable() {
	    	 public void run() {
	    		 appAboutFragment.setVisibility();
	    		 // The security fragment is only attached after its tab has been selected, and
	    		 // never when the app lacks RSCP_ANALYZER.
	    		 if (appSecurityFragment.isAdded()) {
	    			 appSecurityFragment.setVisibility();
	    		 }
	    	 }
	    });
	}
	
}

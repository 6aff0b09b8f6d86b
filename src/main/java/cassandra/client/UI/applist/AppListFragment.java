package cassandra.client.UI.applist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cassandra.client.Cassandra;
import cassandra.client.R;
import cassandra.client.UI.appdetails.AppDetailsActivity;
import cassandra.client.UI.preferences.PreferencesView;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.AppListObserver;
import cassandra.client.model.ErrorCode;
import cassandra.client.model.Loader;
import cassandra.client.model.PackageManagement;
import cassandra.client.model.Preferences;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Displays list of available apps
 * 
 */
public class AppListFragment extends Fragment implements AppListObserver{
	
	private ListView lv;
	private ProgressBar pb;
	private TextView loadingText;
	private TextView offline;
	private ImageView errorPicture;
	/**
	 * Read from the arguments in onResume; when true, only installed apps are listed.
	 */
	private boolean filtered = false;


	/**
	 * Touches views, so it must run on the UI thread; onResume and the reload menu call it
	 * directly there.
	 */
	private Runnable showProgressBar = new Runnable() {
		
		@Override
		public void run() {
			pb.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.INVISIBLE);
			offline.setVisibility(View.INVISIBLE);
			errorPicture.setVisibility(View.INVISIBLE);
			errorPicture.setVisibility(View.INVISIBLE);
		}
		
	};
	
	/**
	 * Runs on a background thread. Every exit posts showApplist to the UI thread through the list
	 * view, as the fragment may be detached by then, and the outcome is passed only through
	 * Cassandra.error, which is reset first.
	 */
	private Runnable loadPolicyAndAppList = new Runnable() {
		
		/**
		 * Tries to load the policy and the list of applications from the server
		 */
		@Override
		public void run() {
						
			// Reset error
			Cassandra.error = null;
			
			// Builds URLs to policy and appList on server
			URL urlPolicy;
			try {
				urlPolicy = new URL(Preferences.getInstance().getServerURL()+"policy.php?l=" + "en");
			} catch (MalformedURLException e) {
				Cassandra.error = ErrorCode.MALFORMED_POLICY_URL;
				lv.post(showApplist);
				return;
			}
			URL urlAppList;
			try {
				urlAppList = new URL(Preferences.getInstance().getServerURL()+"apps.php?l=" + "en");
			} catch (MalformedURLException e) {
				Cassandra.error = ErrorCode.MALFORMED_APPLIST_URL;
				lv.post(showApplist);
				return;
			}
			
			String policyjson;
			String appListJson;
			// Get Policy (JSON) and app list (JSON) from the server
			try {
				// Both downloads must succeed; if either fails nothing is stored and the last
				// cached list stays.
				policyjson = Loader.loadString(urlPolicy);
				appListJson = Loader.loadString(urlAppList);
			} catch (IOException e) {
				Cassandra.error = ErrorCode.NO_CONNECTION;
				lv.post(showApplist);
				return;
			}
			
			// Save policy to shared preferences
			Preferences.getInstance().setSharedPreference("json","policy", policyjson);
			
			// Transform json string app list into the app list
			AppList.parseAppListFromJSON(appListJson);
			// Store JSON list in shared preferences if parsing succeeded
			if(Cassandra.error == null){
				// The parser reports failure through Cassandra.error, so a list that didn't parse
				// never replaces the cached one. The policy is saved before parsing, whatever its
				// outcome.
				Preferences.getInstance().setSharedPreference("json","apps", appListJson);
			}
			
			// Show currently available elements, or error message
			lv.post(showApplist);
		}
	};
	
	/**
	 * Picks between offline message, error message and list, based on Cassandra.error.
	 */
	public Runnable showApplist = new Runnable() {
		
		public void run() {
			// Posted from a background thread: a fragment that has left the screen meanwhile shows
			// nothing, and onResume shows the list when it is added again.
			if (!isAdded()) return;
			
			// Disable progress bar
			pb.setVisibility(View.INVISIBLE);
			loadingText.setVisibility(View.INVISIBLE);
			offline.setVisibility(View.INVISIBLE);
			
			// If policy or app list could not be retrieved from server display error message
			if(Cassandra.error != null){		
				
				// Display that the internet connection is lost
				if(Cassandra.error == ErrorCode.NO_CONNECTION) {
					// Offline: the list in memory, else the cached JSON ("[]" when none is stored),
					// is shown only if at least one of its apps is installed; otherwise only the
					// message appears.
					offline.setVisibility(View.VISIBLE);
					errorPicture.setVisibility(View.INVISIBLE);
					
					// Now we just display all the installed apps, so we check if there are any installed apps
					PackageManagement pm = new PackageManagement(getActivity());
					
					// Check if some app is install, that needs to be checked
					boolean installedApp = false;
					for(App a : AppList.getAppList()) {
						if(pm.isAppInstalled(a.getPackageName())) {
							installedApp = true;
							break;
						}
					}
					
					// No apps are already installed
					if(installedApp == false) {
						loadingText.setVisibility(View.VISIBLE);
						loadingText.setText(AppListFragment.this.getString(R.string.error_NO_CONNECTION)+"\n\n"+ AppListFragment.this.getString(R.string.warning_no_apps));
						return;
					}	
				}
				// Show error message
				else {
					errorPicture.setVisibility(View.VISIBLE);
					// Any other error shows its code name in place of the list.
					loadingText.setText(Cassandra.error.toString());
					loadingText.setVisibility(View.VISIBLE);
					offline.setVisibility(View.INVISIBLE);
					lv.setVisibility(View.INVISIBLE);
					
					return;
				}
			}			
			
			// Enable List View
			lv.setVisibility(View.VISIBLE);
			lv.setTextFilterEnabled(false);
			
			
			// Create adapter for displaying app list
			AppListAdapter adapter = new AppListAdapter( (Activity) lv.getContext(), AppList.getAppList() );
			
			// No internet connection: only show installed apps
			if ((Cassandra.error != null) && Cassandra.error == ErrorCode.NO_CONNECTION ) {
				// Offline reaches this point only when some cached app is installed, and only
				// those are listed.
				adapter.filterAppsByInstallState();
			}
			// Filter all apps not installed
			else if(filtered) {
				adapter.filterAppsByInstallState();
			}

			// A new adapter on every call, so no filter state carries over between calls.
			lv.setAdapter( adapter );
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            
				@Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// id comes from getItemId, the App's id; it is handed to the details screen
					// through preferences.
					Preferences.getInstance().setSharedPreference("preferences", "currentAppID", (int) id);
					Intent i = new Intent(getActivity(), AppDetailsActivity.class);
					startActivity(i);
	            }
	            
	        });
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Views are looked up in the activity's layout set here, not in the view returned by
	    // onCreateView.
	    getActivity().setContentView(R.layout.list_of_apps);
	    
	    this.lv = (ListView) getActivity().findViewById(R.id.loa_listOfApps_ListView);
	    this.pb = (ProgressBar) getActivity().findViewById(R.id.loa_loading_ProgressBar);
	    this.loadingText = (TextView) getActivity().findViewById(R.id.loa_loading_TextView);
	    this.offline = (TextView) getActivity().findViewById(R.id.loa_OFFLINE);
	    this.errorPicture = (ImageView) getActivity().findViewById(R.id.loa_Error);
	    
	    // Registered here and unregistered in onDestroy; update() may arrive off the UI thread, so
	    // it posts showApplist.
	    setHasOptionsMenu(true);
	    
	    // Register as observer of the app list
	    AppList.registerObserver(this);
	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_of_apps, container, false);
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// Arguments must be set by the caller, or this throws.
		this.filtered = this.getArguments().getBoolean("filtered", false);
		
		// The server is asked when nothing is cached ("NONE") or the last attempt left an error;
		// otherwise the cached list is shown directly.
		boolean loadServerList = false;
		
		// Initially there is no appList saved, fetch from server
		if(Preferences.getInstance().getSharedPreferenceString("json","apps", "NONE").equals("NONE")){
			loadServerList = true;
		}
		//Check if there are error, if there are, try again
		else if((Cassandra.error != null)){
			loadServerList = true;
		}
		
		// Load available apps from sever or local device
		if(loadServerList){
			// Show progress bar. Progress bar is also shown when user presses "reload" in options menu!
			this.showProgressBar.run();
			// Start new thread for loading the policy and app list from server
			Thread loadThread = new Thread(this.loadPolicyAndAppList);
			// Network access is not allowed on the main thread, hence the separate thread.
			loadThread.start();
		}else{
			this.showApplist.run();
		}
		
	}
	
	/**
	 * Handle click on options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean success = true;

		switch (item.getItemId()) {
		// Reload policy
		case R.id.menu_1:
			
			// Show progress bar. Progress bar is also shown when user presses "reload" in options menu!
			this.showProgressBar.run();
			
			// Start new thread for loading the policy and app list from server
			Thread loadThread = new Thread(this.loadPolicyAndAppList);
			loadThread.start();
			break;
			// Go to preference page
		case R.id.menu_2:
			Intent i = new Intent(getActivity(), PreferencesView.class);
			startActivity(i);
			break;

		default:
			success = false;
			break;
		}

		return success;

	}


	@Override
	public void update() {
		
		lv.post( this.showApplist );
		
	}
	
	@Override
	public void onDestroy() {
		
		AppList.unregisterObserver(this);
		
		super.onDestroy();
		
	}
}

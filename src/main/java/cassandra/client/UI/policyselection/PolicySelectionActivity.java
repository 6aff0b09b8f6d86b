package cassandra.client.UI.policyselection;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cassandra.client.R;
import cassandra.client.UI.applist.AppListActivity;
import cassandra.client.UI.preferences.PreferencesView;
import cassandra.client.UI.proofprogress.ProofProgressActivity;
import cassandra.client.analysis.CertificationOnDevice;
import cassandra.client.analysis.CertificationOnServer;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.PackageManagement;
import cassandra.client.model.Preferences;

/**
 * Policy editor for AppList's current app: expert mode shows sources and sinks tabs, otherwise one
 * predefined-policy tab.
 */
public class PolicySelectionActivity extends Activity {

	private App app;
	private ActionBar actionBar;
	private AnalysisStatus analysisStatus;
	private PackageManagement pkgm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A current app must be set before this activity starts.
		this.app = AppList.getCurrentApp();
		this.pkgm = new PackageManagement(this);
		
		actionBar = getActionBar();
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle("Set Policy");
		actionBar.setSubtitle(this.app.getName());

		// Show the Up button in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setTabs();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset verification status if we are not in expert mode
		if(!Preferences.getInstance().expertMode()) {
			AppList.getCurrentApp().getVerificationStatus().clear();
		}
		
		// An already installed app closes the screen; setTabs still runs after finish().
		if(this.pkgm.isAppInstalled(this.app.getPackageName())) {
			finish();
		}
		setTabs();
	}
	
	private void setTabs() {

		// Tabs are removed first because onCreate and every onResume call this.
		actionBar.removeAllTabs();
		
			// Decide whether to display sources/sinks tabs, or the predefined policy selection tab
			if (Preferences.getInstance().expertMode()) {

				// Sources Tab
				Fragment sourcesFragment = new CustomPolicySelectionFragment();
				Bundle bundleDisplaySources = new Bundle();
				bundleDisplaySources.putBoolean("displaySources", true);
				sourcesFragment.setArguments(bundleDisplaySources);

				ActionBar.Tab sourcesTab = actionBar.newTab().setText(R.string.sources);
				sourcesTab.setTabListener(new AppListActivity.MainTabListener(sourcesFragment));

				actionBar.addTab(sourcesTab);

				// Sinks Tab
				Fragment sinksFragment = new CustomPolicySelectionFragment();
				Bundle bundleHideSources = new Bundle();
				bundleHideSources.putBoolean("displaySources", false);
				sinksFragment.setArguments(bundleHideSources);

				ActionBar.Tab sinksTab = actionBar.newTab().setText(R.string.sinks);
				sinksTab.setTabListener(new AppListActivity.MainTabListener(sinksFragment));

				actionBar.addTab(sinksTab);

			} else {

				// Predefined policy selection
				Fragment policySelectionFragment = new PredefinedPolicySelectionFragment();

				// Predefined policy tab
				ActionBar.Tab selectionTab = actionBar.newTab().setText(
						R.string.predefined);
				selectionTab.setTabListener(new AppListActivity.MainTabListener(
						policySelectionFragment));

				actionBar.addTab(selectionTab);
			
		}

	}
	
	/**
	 * Proceeds to certification or proof generation (depending on current status)
	 */
	private void goToProofProgressView(){
		
		// Check if app is valid
		if (this.analysisStatus.isValid() == AnalysisStatus.NonValidReason.VALID) {
			
			// Declare current status
			AnalysisStatus.PolicyStatus currentStatus = this.analysisStatus.getStatus();
			
			// If certification process is not already running -> run verification
			if (!currentStatus.equals(AnalysisStatus.PolicyStatus.CERTIFYING) && !currentStatus.equals(AnalysisStatus.PolicyStatus.DOWNLOADING_APP) 
		       	&& !currentStatus.equals(AnalysisStatus.PolicyStatus.DOWNLOADING_CERTIFICATE) && !currentStatus.equals(AnalysisStatus.PolicyStatus.VERIFYING)) {
				// If verification on device
				if (Preferences.getInstance().localCertification()) {
					// Certification starts only when none of the four running states is current,
					// so repeated Analyse presses don't start a second run; the progress screen
					// opens either way.
					this.analysisStatus.setStatus(AnalysisStatus.PolicyStatus.WAITING);
					// Only the construction is relied on; the object isn't kept.
					new CertificationOnDevice(app);
				} 
				// If verification on server
				else {
					this.analysisStatus.setStatus(AnalysisStatus.PolicyStatus.WAITING);
					new CertificationOnServer(app);
				}
			}

		// Set state to certified and do not start certification check
		}else{
			// A non-valid app reaches here only after the user confirmed the warning, and is
			// marked CERTIFIED without a check.
			this.analysisStatus.setStatus(AnalysisStatus.PolicyStatus.CERTIFIED);
		}
		
		// Open proof progress activity
		Intent i = new Intent(this, ProofProgressActivity.class);
		startActivity(i);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// First we load the menu.xml, to inflate the menu with the items
		// listed there
		getMenuInflater().inflate(R.layout.menu, menu);

		// Then we set the item title
		menu.getItem(0).setTitle(R.string.preferences);

		// Hide the second menu item
		menu.getItem(1).setVisible(false);

		// The menu layout must hold at least two items: item 0 is retitled to preferences and item
		// 1 hidden.
		return true;
	}

	/**
	 * Handle click on options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean success = true;

		switch (item.getItemId()) {
		// app icon
		case android.R.id.home:
			finish();
			break;
		// Go to preferences page
		case R.id.menu_1:
			// Item 0 was retitled in onCreateOptionsMenu, so menu_1 opens preferences here.
			Intent i = new Intent(this, PreferencesView.class);
			startActivity(i);
			break;

		default:
			success = false;
			break;
		}

		return success;

	}
	
	/**
	 * Gets called from 'Analyse' button of selected policy
	 * Warns the user before proceeding if the app is not valid
	 */
	public void analyse() {
		
		// Get analysis status from application
		this.analysisStatus = AppList.getCurrentApp().getVerificationStatus();
		// Reset problem list
		this.analysisStatus.setProblemList(null);
		
		// App not valid
		// Show warning that app can not be verified to the user
		if (this.analysisStatus.isValid() != AnalysisStatus.NonValidReason.VALID) {
			
			// The dialog is the only way to go on with a non-valid app; the reason's name appears
			// in the message.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// Build alert description, warn that no security check for app will be done
			builder.setMessage(getString(R.string.warning_continue_general) + " " + this.analysisStatus.isValid().toString() + " " + getString(R.string.warning_no_security_check));
			// Not cancelable, so the user must choose Yes or Cancel.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				// Continue anyway without policy verification
				public void onClick(DialogInterface dialog, int id) {
					PolicySelectionActivity.this.goToProofProgressView();
				}
			});
			
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				// Just close window, do nothing
				public void onClick(DialogInterface dialog, int id) {}
			});
			// Create dialog window
			AlertDialog alert = builder.create();
			
			// Show dialog window
			alert.show();

		}
		
		// App is valid
		else{	
			// Valid apps skip the warning.
			goToProofProgressView();
		}

	}
	
}

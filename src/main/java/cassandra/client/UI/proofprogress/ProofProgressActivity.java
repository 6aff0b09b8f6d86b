/*
 * Shows the analysis progress and result for the app from AppList.getCurrentApp and redraws
 * whenever that app's AnalysisStatus notifies its observers. onCreate inflates the layout through
 * ViewHolder, wires the install button and registers the activity as observer. onResume reloads
 * the current app, closes the screen if the package is already installed, and redraws.
 * setVisibility is the single place that maps the PolicyStatus to the visible icons, texts and
 * button states, and update posts it to the UI thread. Pressing back clears the status, and
 * onDestroy removes the observer.
 */
package cassandra.client.UI.proofprogress;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cassandra.client.InstallCommand;
import cassandra.client.R;
import cassandra.client.UI.preferences.PreferencesView;
import cassandra.client.UI.reports.ProblemListView;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.AnalysisStatus.NonValidReason;
import cassandra.client.model.AnalysisStatus.PolicyStatus;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.PackageManagement;

import java.util.Observable;
import java.util.Observer;

public class ProofProgressActivity extends Activity implements Observer {
	private App app;
	/**
	 * Status being observed; onResume reassigns it from whatever app is current at that moment.
	 */
	private AnalysisStatus analysisStatus;
	private ViewHolder viewHolder;
	private PackageManagement pkgm;

	/**
	 * Builds the activity and registers it as observer of analysisStatus
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Constructing ViewHolder calls setContentView, so it has to come after super.onCreate and
		// before any view is touched below.
		viewHolder = new ViewHolder();

		app = AppList.getCurrentApp();
		analysisStatus = app.getVerificationStatus();

		pkgm = new PackageManagement(this);

		ActionBar actionBar = this.getActionBar();
		actionBar.setTitle(R.string.analysis);
		actionBar.setSubtitle(app.getName());

		actionBar.setDisplayHomeAsUpEnabled(true);

		// Defines if app install button is enabled
		if (analysisStatus.getStatus() == PolicyStatus.CERTIFIED
				|| analysisStatus.getStatus() == PolicyStatus.CERTIFICATION_ERROR
				|| analysisStatus.getStatus() == PolicyStatus.VERIFICATION_ERROR)
			viewHolder.installButton.setEnabled(true);
		else
			viewHolder.installButton.setEnabled(false);

		// Sets click listener for the install button
		viewHolder.installButton.setOnClickListener(new View.OnClickListener() {

			// Sets the status text to installing before starting the command, then hides the
			// progress bar.
			@Override
			public void onClick(View view) {
				InstallCommand install = new InstallCommand(app,
						ProofProgressActivity.this, false);
				viewHolder.statusText.setText(R.string.installing);
				install.execute();
				// The click handler already runs on the UI thread, so runOnUiThread runs this
				// runnable at once rather than queueing it.
				runOnUiThread(setProgressBarInvisible);
			}
		});
		// Registered last, once the views exist, so an early notification can safely call
		// setVisibility.
		analysisStatus.addObserver(this);
	}

	/**
	 * Gets current app and handles the visibility of the progress bar
	 */
	@Override
	protected void onResume() {
		super.onResume();
		app = AppList.getCurrentApp();
		analysisStatus = app.getVerificationStatus();

		// Check if app is already installed
		if (pkgm.isAppInstalled(this.app.getPackageName())) {
			// finish does not return, so setVisibility below still runs once before the activity
			// closes.
			finish();
		}

		// Setup views
		setVisibility();
	}

	/**
	 * Defines the items' visibility status depending on the current APPList
	 * element and its analysisStatus
	 */
	private void setVisibility() {
		// Cleared first so that a status with no matching case leaves no stale text from an
		// earlier redraw.
		viewHolder.statusText.setText("");
		PolicyStatus ps = analysisStatus.getStatus();

		// WAITING, DOWNLOADING_APP, CERTIFYING, DOWNLOADING_CERTIFICATE and VERIFYING differ only
		// in their status text: the spinner shows and both result icons and the details button are
		// hidden.
		switch (ps) {

		case WAITING:
			viewHolder.verified.setVisibility(View.INVISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.VISIBLE);
			viewHolder.error.setVisibility(View.INVISIBLE);
			viewHolder.errorText.setVisibility(View.INVISIBLE);
			viewHolder.showDetails.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setText(R.string.waiting);
			break;
		case DOWNLOADING_APP:
			viewHolder.verified.setVisibility(View.INVISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.VISIBLE);
			viewHolder.error.setVisibility(View.INVISIBLE);
			viewHolder.errorText.setVisibility(View.INVISIBLE);
			viewHolder.showDetails.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setText(R.string.downloadingApp);

			break;
		case CERTIFYING:
			viewHolder.verified.setVisibility(View.INVISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.VISIBLE);
			viewHolder.error.setVisibility(View.INVISIBLE);
			viewHolder.errorText.setVisibility(View.INVISIBLE);
			viewHolder.showDetails.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setText(R.string.certifying);

			break;
		case DOWNLOADING_CERTIFICATE:
			viewHolder.verified.setVisibility(View.INVISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.VISIBLE);
			viewHolder.error.setVisibility(View.INVISIBLE);
			viewHolder.errorText.setVisibility(View.INVISIBLE);
			viewHolder.showDetails.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setText(R.string.downloadingCertificate);

			break;
		case VERIFYING:
			viewHolder.verified.setVisibility(View.INVISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.VISIBLE);
			viewHolder.error.setVisibility(View.INVISIBLE);
			viewHolder.errorText.setVisibility(View.INVISIBLE);
			viewHolder.showDetails.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setText(R.string.verifying);
			break;
		case CERTIFIED:
			// Anzeige von valid/invalid
			viewHolder.verified.setVisibility(View.VISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.INVISIBLE);
			viewHolder.error.setVisibility(View.INVISIBLE);
			viewHolder.showDetails.setVisibility(View.INVISIBLE);
			viewHolder.installButton.setEnabled(true);
			// Only NonValidReason.VALID counts as valid; any other reason is shown in errorText as
			// its toString, then a space, then the noDataflow2 string.
			boolean valid = false;
			if (analysisStatus.isValid() == NonValidReason.VALID) {
				valid = true;
			}
			if (valid) {
				viewHolder.errorText.setVisibility(View.INVISIBLE);
				viewHolder.statusText
						.setText(getString(R.string.noDataflow));
			} else {
				viewHolder.errorText.setVisibility(View.VISIBLE);
				viewHolder.errorText.setText(analysisStatus.isValid().toString()
						+ " "+getString(R.string.noDataflow2));
				viewHolder.statusText
				.setText(getString(R.string.trivial_choice));
			}
			break;
		// These three statuses share one layout and differ only in the status text chosen further
		// down. ANALYSIS_FAILURE falls through to the internal-analysis-error text.
		case CERTIFICATION_ERROR:
		case VERIFICATION_ERROR:
		case ANALYSIS_FAILURE:
			viewHolder.verified.setVisibility(View.INVISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.INVISIBLE);
			viewHolder.error.setVisibility(View.VISIBLE);
			// The raw error message is shown only when both the problem list and the last flows
			// are null. If either one exists, the details button is offered instead.
			if (this.analysisStatus.getProblemList() == null && this.analysisStatus.getFlowsOfLastResult() == null) {
				System.err
						.println("In case of an analysis error there should be a problem list.");
				viewHolder.errorText.setVisibility(View.VISIBLE);
				viewHolder.errorText.setText(analysisStatus
						.getErrorMessage());
				viewHolder.showDetails.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.errorText.setVisibility(View.INVISIBLE);
				viewHolder.showDetails.setVisibility(View.VISIBLE);
				viewHolder.showDetails.setText(R.string.showDetails);
				// The listener is attached again on every redraw, and each call replaces the
				// previous one. ProblemListView is started with no extras.
				viewHolder.showDetails
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(v.getContext(),
										ProblemListView.class);
								v.getContext().startActivity(i);
							}
						});
			}

			if( ps == PolicyStatus.CERTIFICATION_ERROR){
				viewHolder.statusText
				.setText(getString(R.string.error_CERTIFICATION_ERROR));
			} else if( ps == PolicyStatus.VERIFICATION_ERROR){
				viewHolder.statusText
				.setText(getString(R.string.error_VERIFICATION_ERROR));
			} else{
				viewHolder.statusText
				.setText(getString(R.string.error_INTERNAL_ANALYSIS_ERROR));
			}
			// Install stays enabled after an error, which matches the check in onCreate for the
			// two error statuses.
			viewHolder.installButton.setEnabled(true);
			break;
		case OTHER_ERROR:
			viewHolder.verified.setVisibility(View.INVISIBLE);
			viewHolder.workingProgressBar.setVisibility(View.INVISIBLE);
			viewHolder.error.setVisibility(View.VISIBLE);
			viewHolder.errorText.setVisibility(View.VISIBLE);
			viewHolder.showDetails.setVisibility(View.INVISIBLE);
			// URL, download and copy failures share the verification-error text. Timeout, request,
			// server and answer failures share the certification-error text. No error code at all
			// shows as any other.
			if (this.analysisStatus.getError() == null)
				viewHolder.statusText.setText("Other error");
			else switch (this.analysisStatus.getError()) {
			case NO_SUCH_APP_ON_SERVER:
			case MALFORMED_APP_URL:
			case NO_CONNECTION_APK:
			case INTERNAL_COPY_ERROR:
			case MALFORMED_CERTIFICATE_URL:
			case NO_CONNECTION_CERTIFICATE:
				viewHolder.statusText
						.setText(getString(R.string.error_VERIFICATION_ERROR));
				break;
			case CERTIFICATION_TIMEOUT:
			case HTTP_REQUEST_FAILURE:
			case NO_CONNECTION_REQUEST:
			case INTERNAL_SERVER_ERROR:
			case ANSWER_PROCESSING_ERROR:
				viewHolder.statusText
						.setText(getString(R.string.error_CERTIFICATION_ERROR));
				break;
			default:
				viewHolder.statusText.setText("Other error");
			}
			// The error message is shown whatever error code was mapped above, including when the
			// code is null.
			viewHolder.errorText.setText(analysisStatus.getErrorMessage());
			viewHolder.installButton.setEnabled(true);
			// A missing error code is only logged; the screen still shows the generic text.
			if (this.analysisStatus.getError() == null)
				System.err
						.println("When status is error there should be an error message, too. "
								+ this.analysisStatus.getErrorMessage());
			break;
		}

	}

	/**
	 * Creates main Menu Item to get to the preferences
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu must have at least two items, because the first two are hidden here.
		// Redrawing here gives the views a second refresh after onResume.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		menu.getItem(0).setVisible(false);
		menu.getItem(1).setVisible(false);
		setVisibility();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu_2 opens the preferences and the action-bar home arrow closes this screen. Any other
		// item returns false and is left to default handling.
		switch (item.getItemId()) {
		case R.id.menu_2:
			Intent i = new Intent(this, PreferencesView.class);
			startActivity(i);
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	/**
	 * Clears the analysis status and closes the activity when the back button
	 * is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the observed status before closing, so the next time this app is opened it
		// does not show the old result. Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			analysisStatus.clear();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so that a later notification cannot redraw views of a
		// destroyed activity.
		analysisStatus.deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Updates the view.
	 */
	public void update(Observable o, Object arg) {
		// Both arguments are ignored; the redraw always reads the current analysisStatus field,
		// and runOnUiThread keeps the view changes on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				setVisibility();
			}
		});
	}

	/**
	 * Sets progress bar invisible. Invoked by the install button.
	 */
	private Runnable setProgressBarInvisible = new Runnable() {
		// Kept as a field so the install click handler can pass it to runOnUiThread.
		public void run() {
			viewHolder.workingProgressBar.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Inner class that uses the activity's setContentView and findViewById, so creating it
	 * inflates the certifyprogress layout and caches the seven views that setVisibility changes.
	 */
	class ViewHolder {
		private TextView statusText;
		private TextView errorText;
		private Button installButton;
		private Button showDetails;
		private ProgressBar workingProgressBar;
		private ImageView verified;
		private ImageView error;

		public ViewHolder() {
			initialize();
		}

		public void initialize() {
			// The layout must be set before any findViewById call, otherwise the lookups find no
			// views.
			setContentView(R.layout.certifyprogress);
			this.statusText = (TextView) findViewById(R.id.cp_Statustext);
			this.errorText = (TextView) findViewById(R.id.cp_ErrorText);
			this.showDetails = (Button) findViewById(R.id.cp_ShowDetails);
			this.installButton = (Button) findViewById(R.id.cp_button_install);
			this.verified = (ImageView) findViewById(R.id.cp_Verified);
			this.error = (ImageView) findViewById(R.id.cp_Error);
			this.workingProgressBar = (ProgressBar) findViewById(R.id.cp_Working);
		}

	}

}

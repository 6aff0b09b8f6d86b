/*
 * Static helpers that chain the user's path through the screens: the list, then details, then
 * policy selection, then progress. certify is policySelection followed by analyse, and analyse is
 * start followed by awaitEnd. Each step returns the next activity through PortalApp.next, so the
 * order of calls follows the order of screens. Apps are given by a 1-based id that maps to list
 * position id - 1. Preferences are written straight into the shared "preferences" store instead of
 * through the settings screen.
 */
package cassandra.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.preference.PreferenceActivity;

import cassandra.client.UI.appdetails.AppDetailsActivity;
import cassandra.client.UI.policyselection.PolicySelectionActivity;
import cassandra.client.UI.proofprogress.ProofProgressActivity;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.AnalysisStatus.PolicyStatus;
import cassandra.client.model.AppList;
import cassandra.client.model.ApplicableTools;
import cassandra.client.model.Preferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The user's steps from the app list to a certification and its results.
 */
public class Steps {

	public static String text(Activity activity, int id) {
		// Looks the view up in the whole window, so ids inside fragments are found as well.
		return PortalApp.text(activity.getWindow().getDecorView(), id).toString();
	}

	/**
	 * Sets a preference, by the id of its key.
	 */
	public static void set(int key, boolean value) {
		// Writes to the store named "preferences" under the key string that the resource id names.
		Preferences.getInstance().setSharedPreference("preferences", RuntimeEnvironment.getApplication().getString(key), value);
	}

	public static void set(int key, String value) {
		Preferences.getInstance().setSharedPreference("preferences", RuntimeEnvironment.getApplication().getString(key), value);
	}

	/**
	 * Taps the list setting at that position of the settings screen, then the item in its dialog.
	 */
	public static void choose(PreferenceActivity settings, int position, int item) {
		// The item id passed is the position itself.
		settings.getListView().performItemClick(null, position, position);
		// the dialog takes the choice through its view, once that is shown
		PortalApp.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		PortalApp.idle();
	}

	/**
	 * Taps the app in the list and shows its Flows tab.
	 */
	public static AppDetailsActivity flows(PortalApp app, int id) {
		// id 1 is the first row of the list, so position is id - 1.
		AppDetailsActivity details = (AppDetailsActivity) app.open(id - 1);
		ActionBar bar = details.getActionBar();
		// Tab index 1 is the second tab, which the Javadoc names Flows.
		bar.selectTab(bar.getTabAt(1));
		PortalApp.idle();
		return details;
	}

	/**
	 * Taps the app, then its Analyse button, to certify on the device or on the portal.
	 */
	public static PolicySelectionActivity policySelection(PortalApp app, int id, boolean onDevice) {
		set(R.string.id_analysisLocation, onDevice);
		AppDetailsActivity details = (AppDetailsActivity) app.open(id - 1);
		// The tool's button is found by the absolute value of the tool's hashCode, used as its
		// view id.
		details.findViewById(Math.abs(ApplicableTools.RSCP_ANALYZER.hashCode())).performClick();
		return PortalApp.next(details, PolicySelectionActivity.class);
	}

	/**
	 * Taps Analyse: the progress screen opens.
	 */
	public static ProofProgressActivity start(PolicySelectionActivity selection) {
		selection.findViewById(R.id.policychoice_button_analyze).performClick();
		return PortalApp.next(selection, ProofProgressActivity.class);
	}

	/**
	 * Waits until the certification of the current app has ended.
	 */
	public static void awaitEnd() {
		// The status object is read once; the loop then rereads its state each round while the
		// certification updates it.
		AnalysisStatus status = AppList.getCurrentApp().getVerificationStatus();
		// a certification takes seconds, longer than PortalApp.waitFor waits
		for (int i = 0; i < 2400 && (status.getStatus() == PolicyStatus.WAITING || status.isRunning()); i++) {
			try {
				// 2400 rounds of 50 ms give about two minutes before the loop stops waiting.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs the main-thread updates that the certification posted, so the screens show its
		// result.
		PortalApp.idle();
	}

	/**
	 * Taps Analyse and waits on the progress screen until the certification has ended.
	 */
	public static ProofProgressActivity analyse(PolicySelectionActivity selection) {
		ProofProgressActivity progress = start(selection);
		awaitEnd();
		return progress;
	}

	/**
	 * Certifies the app with the policy as it stands, and waits for the end.
	 */
	public static ProofProgressActivity certify(PortalApp app, int id, boolean onDevice) {
		return analyse(policySelection(app, id, onDevice));
	}
}

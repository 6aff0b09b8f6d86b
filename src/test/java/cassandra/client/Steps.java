package cassandra.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cassandra.client.UI.appdetails.AppDetailsActivity;
import cassandra.client.UI.policyselection.PolicySelectionActivity;
import cassandra.client.UI.proofprogress.ProofProgressActivity;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.AnalysisStatus.PolicyStatus;
import cassandra.client.model.AppList;
import cassandra.client.model.ApplicableTools;
import cassandra.client.model.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The user's steps from the app list to a certification and its results.
 */
public class Steps {

	/**
	 * Builds the activity that the given one started last, checking that it is of that class.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets a preference, by the id of its key.
	 */
	public static void set(int key, boolean value) {
		Preferences.getInstance().setSharedPreference("preferences", RuntimeEnvironment.getApplication().getString(key), value);
	}

	public static void set(int key, String value) {
		Preferences.getInstance().setSharedPreference("preferences", RuntimeEnvironment.getApplication().getString(key), value);
	}

	/**
	 * Taps the app with that id in the list.
	 */
	public static AppDetailsActivity details(PortalApp app, int id) {
		ListView list = app.list();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemId(i) == id)
				list.performItemClick(null, i, id);
		return next(app.controller.get(), AppDetailsActivity.class);
	}

	/**
	 * Taps the app in the list and shows its Flows tab.
	 */
	public static AppDetailsActivity flows(PortalApp app, int id) {
		AppDetailsActivity details = details(app, id);
		ActionBar bar = details.getActionBar();
		bar.selectTab(bar.getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	/**
	 * Taps the app, then its Analyse button, to certify on the device or on the portal.
	 */
	public static PolicySelectionActivity policySelection(PortalApp app, int id, boolean onDevice) {
		set(R.string.id_analysisLocation, onDevice);
		AppDetailsActivity details = details(app, id);
		details.findViewById(Math.abs(ApplicableTools.RSCP_ANALYZER.hashCode())).performClick();
		return next(details, PolicySelectionActivity.class);
	}

	/**
	 * Taps Analyse: the progress screen opens.
	 */
	public static ProofProgressActivity start(PolicySelectionActivity selection) {
		selection.findViewById(R.id.policychoice_button_analyze).performClick();
		return next(selection, ProofProgressActivity.class);
	}

	/**
	 * Waits until the certification of the current app has ended.
	 */
	public static void awaitEnd() {
		AnalysisStatus status = AppList.getCurrentApp().getVerificationStatus();
		// a certification takes seconds, longer than PortalApp.waitFor waits
		for (int i = 0; i < 2400 && (status.getStatus() == PolicyStatus.WAITING || status.isRunning()); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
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

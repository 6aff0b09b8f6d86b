/*
 * Tests what the Flows tab says about the certification results. The app is certified on the
 * device with Steps, and the tab is reopened under expert mode, user mode, a reload of the list,
 * and a change of analysis module. The results belong to the current App object and are saved to a
 * file, so they persist after the list is loaded again and stay separate per module.
 */
package cassandra.client.UI.appdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cassandra.client.Cassandra;
import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.Steps;
import cassandra.client.UI.preferences.PreferencesView;
import cassandra.client.UI.reports.ReportFlowDetailsView;
import cassandra.client.model.App;
import cassandra.client.model.AppList;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSecurityFragmentTest {
	@Rule
	public PortalApp app = new PortalApp();

	private static String says(AppDetailsActivity details) {
		// Reads the summary text of the Flows tab.
		return Steps.text(details, R.id.app_description_securityProblems);
	}

	@Test
	public void theFlowsTabSaysWhatTheResultsSay() {
		// Before any certification, the tab reports that no analysis exists.
		assertEquals(Cassandra.context.getString(R.string.appsec_no_analysis), says(Steps.flows(app, 1)));
		Steps.certify(app, 1, true);

		// an expert sees every flow found, and its details
		AppDetailsActivity details = Steps.flows(app, 1);
		assertEquals(details.getString(R.string.appsec_title_detectedInformationFlows), Steps.text(details, R.id.app_titleProblems));
		ListView list = details.findViewById(R.id.app_listOfSecurityProblems);
		// Expert mode is not switched on here, so the list of flows is expected to show by
		// default.
		assertEquals("Forbidden Flow from \"Device ID\" to \"SMS\".",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.problemText)).getText());
		// Tapping the first flow starts the detail screen, which shows the flow's kind as its
		// title.
		shadowOf(list).performItemClick(0);
		assertEquals("Forbidden Explicit Flow", Steps.text(PortalApp.next(details, ReportFlowDetailsView.class), R.id.detail_title));

		// a user is told what may leak
		Steps.set(R.string.id_userMode, false);
		// The details are reopened so the tab is built again under the changed mode.
		details = Steps.flows(app, 1);
		assertEquals(details.getString(R.string.appsec_title_detectedSecurityProblems), Steps.text(details, R.id.app_titleProblems));
		assertEquals("The app SmsReporter may leak your Device ID.", says(details));
		// In user mode the per-flow list is hidden, and only the summary sentence remains.
		assertEquals(View.GONE, details.findViewById(R.id.app_listOfSecurityProblems).getVisibility());
	}

	@Test
	public void resultsSurviveARestart() {
		Steps.certify(app, 2, true);
		// The result of app 2 is saved to a file in the local path before the reload.
		assertTrue(new File(Cassandra.getLocalPath(), "app2mIF.ser").isFile());
		// the list is loaded anew, and with it every app
		App before = AppList.getCurrentApp();
		shadowOf(app.controller.get()).clickMenuItem(R.id.menu_1);
		// The reload has finished only once the old App object has been replaced in the list, not
		// merely when the list is full again.
		PortalApp.waitFor(() -> app.listed() && !AppList.getAppList().contains(before));
		AppDetailsActivity details = Steps.flows(app, 2);
		// A different App object that shows the same verdict means the result came from the saved
		// file, not from memory.
		assertNotSame(before, AppList.getCurrentApp());
		assertEquals(details.getString(R.string.appsec_fully_verified), says(details));
	}

	@Test
	public void eachModuleKeepsItsOwnResults() {
		Steps.certify(app, 1, true);
		AppDetailsActivity details = Steps.flows(app, 1);
		assertEquals(View.VISIBLE, details.findViewById(R.id.app_listOfSecurityProblems).getVisibility());

		// Switching to module 0 shows no analysis, because the certification ran under module 1.
		chooseModule(details, 0);
		assertEquals(details.getString(R.string.appsec_no_analysis), says(Steps.flows(app, 1)));
		chooseModule(details, 1);
		// Switching back to module 1 brings the earlier results back.
		assertEquals(View.VISIBLE, Steps.flows(app, 1).findViewById(R.id.app_listOfSecurityProblems).getVisibility());
	}

	/**
	 * Chooses the analysis module in the preferences: 0 for data flow, 1 for information flow.
	 */
	private static void chooseModule(AppDetailsActivity details, int module) {
		// On the details screen, menu_1 opens the preferences; the list screen uses the same id to
		// reload.
		shadowOf(details).clickMenuItem(R.id.menu_1);
		PreferenceActivity preferences = PortalApp.next(details, PreferencesView.class);
		// Position 1 of the settings list is the module setting; item 0 or 1 picks the module in
		// its dialog.
		Steps.choose(preferences, 1, module);
	}
}

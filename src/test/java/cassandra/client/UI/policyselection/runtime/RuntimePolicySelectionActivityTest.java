/*
 * Robolectric tests of the runtime policy screen for DeviceInfo. The screen is reached either by
 * installing the instrumented version or through the DROIDFORCE button of an install that is
 * already instrumented. Once the portal's three policies are listed, ticked rows are sent on
 * deploy. Each test reads what arrived from app.pdp.policies and compares it with the policy XML
 * files by id. Each deploy then returns to the app's details, and an install also hands the
 * downloaded apk to the package installer. The helpers run in order: install or instrumented opens
 * the details, policies waits for the list, and row and tick work on that list.
 */
package cassandra.client.UI.policyselection.runtime;

import static cassandra.client.PortalApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.UI.appdetails.AppDetailsActivity;
import cassandra.client.model.ApplicableTools;
import cassandra.client.model.RuntimePolicy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The runtime policies of DeviceInfo, the portal's app with DROIDFORCE (list position 1).
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimePolicySelectionActivityTest {
	@Rule
	public PortalApp app = new PortalApp();

	@Test
	public void installsTheInstrumentedAppWithTheTickedPolicies() throws IOException {
		RuntimePolicySelectionActivity policies = policies(install(DialogInterface.BUTTON_POSITIVE));
		// Row 0 is policy 1: positions start at 0, while policy files are numbered from 1.
		assertEquals("No device id by SMS", text(row(policies, 0), R.id.policyCheckBox));
		tick(policies, 0);
		tick(policies, 2);
		policies.findViewById(R.id.deploy_button).performClick();
		PortalApp.idle();
		// Ticking positions 0 and 2 sends policies 1 and 3, in list order.
		assertEquals(Arrays.asList(policy(1), policy(3)), app.pdp.policies);
		// The details screen is started before the installer, so the installer is the next
		// activity that assertInstalled takes.
		assertEquals(AppDetailsActivity.class.getName(), shadowOf(policies).getNextStartedActivity().getComponent().getClassName());
		assertInstalled(policies, "app2inst.apk");
	}

	@Test
	public void installsThePlainAppWithoutInstrumentation() throws IOException {
		// With the negative answer, the plain apk is saved and the installer is started straight
		// from the details screen.
		assertInstalled(install(DialogInterface.BUTTON_NEGATIVE), "app2.apk");
	}

	@Test
	public void changesThePolicyOfAnInstalledInstrumentedApp() throws IOException {
		RuntimePolicySelectionActivity policies = policies(instrumented());
		Button modify = policies.findViewById(R.id.deploy_button);
		// For an app that is already instrumented, the deploy button reads as a modify button.
		assertEquals(policies.getString(R.string.runtime_policy_button_modify_policy), modify.getText());
		tick(policies, 1);
		modify.performClick();
		PortalApp.idle();
		// Only the ticked policy is sent: position 1 maps to policy 2.
		assertEquals(Arrays.asList(policy(2)), app.pdp.policies);
		PortalApp.next(policies, AppDetailsActivity.class);
	}

	@Test
	public void modifyBeforeThePoliciesLoadedSendsNone() {
		Activity details = instrumented();
		// the policy index can't be fetched, so no policy is ever listed
		app.portal.stop(0);
		RuntimePolicySelectionActivity policies = PortalApp.next(details, RuntimePolicySelectionActivity.class);
		policies.findViewById(R.id.deploy_button).performClick();
		PortalApp.idle();
		// Modify with nothing listed still sends an empty list and returns to the details.
		assertEquals(Arrays.asList(), app.pdp.policies);
		assertEquals(AppDetailsActivity.class.getName(), shadowOf(policies).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void modifyFailsWithoutThePolicyService() {
		// Binding to the policy service action fails, so modify cannot reach the service.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("de.fraunhofer.iese.apppdp.setPolicy");
		RuntimePolicySelectionActivity policies = policies(instrumented());
		tick(policies, 1);
		policies.findViewById(R.id.deploy_button).performClick();
		assertEquals("Failed to modify policy because monitor could not be found.", ShadowToast.getTextOfLatestToast());
		// On that failure the screen stays open and no activity is started.
		assertNull(shadowOf(policies).getNextStartedActivity());
	}

	/**
	 * DeviceInfo installed in its version with DROIDFORCE: its details, where DROIDFORCE was tapped.
	 */
	private Activity instrumented() {
		// The package manager gets DeviceInfo's package with one instrumentation entry under that
		// name. The modify button text in the tests shows that the screen then treats the app as
		// instrumented.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.deviceinfo";
		info.instrumentation = new InstrumentationInfo[] { new InstrumentationInfo() };
		info.instrumentation[0].name = "com.example.deviceinfo.DROIDFORCE";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Activity details = app.open(1);
		// The tool's button is found by the absolute value of the enum constant's hash code.
		details.findViewById(Math.abs(ApplicableTools.DROIDFORCE.hashCode())).performClick();
		return details;
	}

	@Test
	public void showsTheDetailsOfAPolicy() throws IOException {
		RuntimePolicySelectionActivity policies = policies(install(DialogInterface.BUTTON_POSITIVE));
		// The info button of row 1 opens the details of that row's policy.
		row(policies, 1).findViewById(R.id.policyFurtherInformation).performClick();
		View details = PortalApp.next(policies, RuntimePolicyDetailsActivity.class).getWindow().getDecorView();
		assertEquals("No location to the internet", text(details, R.id.runtime_details_header));
		assertEquals("The location does not leave the device over the internet.",
				text(details, R.id.runtime_details_description));
		// The details show the full XML of policy 2, exactly as in its file.
		assertEquals(policy(2), text(details, R.id.runtime_details_xml).toString());
	}

	@Test
	public void aRecycledRowStandsForItsNewPolicy() {
		RuntimePolicySelectionActivity policies = policies(install(DialogInterface.BUTTON_POSITIVE));
		ListView list = policies.findViewById(R.id.pcListView);
		// Row 0's view is kept so that it can be recycled for position 1 after position 1 is
		// ticked.
		View recycled = row(policies, 0);
		tick(policies, 1);
		View row = list.getAdapter().getView(1, recycled, list);
		assertEquals("No location to the internet", text(row, R.id.policyCheckBox));
		((CheckBox) row.findViewById(R.id.policyCheckBox)).setChecked(false);
		// Both items end unticked: the row's listener now acts on item 1, and item 0 was never
		// ticked.
		assertFalse(((RuntimePolicy) list.getAdapter().getItem(0)).isSelected());
		assertFalse(((RuntimePolicy) list.getAdapter().getItem(1)).isSelected());
		// The rebound row's info button also follows the new position.
		row.findViewById(R.id.policyFurtherInformation).performClick();
		View details = PortalApp.next(policies, RuntimePolicyDetailsActivity.class).getWindow().getDecorView();
		assertEquals("No location to the internet", text(details, R.id.runtime_details_header));
	}

	/**
	 * Taps Install on DeviceInfo's details and answers the question for the instrumented version.
	 */
	private Activity install(int answer) {
		Activity details = app.open(1);
		// Install asks whether to take the instrumented version. The answer picks the button:
		// positive for the instrumented apk, negative for the plain one.
		details.findViewById(R.id.appabout_button_install).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		// Lets the work triggered by the answer run before the caller checks what was started.
		PortalApp.idle();
		return details;
	}

	/**
	 * The runtime policy screen that the activity started, once it lists the portal's three policies.
	 */
	private static RuntimePolicySelectionActivity policies(Activity from) {
		RuntimePolicySelectionActivity policies = PortalApp.next(from, RuntimePolicySelectionActivity.class);
		// The policies load in the background, so this waits until the list shows all three rows.
		PortalApp.waitFor(() -> ((ListView) policies.findViewById(R.id.pcListView)).getCount() == 3);
		return policies;
	}

	private static View row(Activity policies, int position) {
		ListView list = policies.findViewById(R.id.pcListView);
		// A fresh row is built for that position, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tick(Activity policies, int position) {
		((CheckBox) row(policies, position).findViewById(R.id.policyCheckBox)).setChecked(true);
	}

	private static String policy(int id) throws IOException {
		// Reads the policy file with that id, from 1 to 3, as UTF-8, to compare with what the
		// screen sends or shows.
		return new String(Files.readAllBytes(Paths.get("stubs/portal/runtime_policies/" + id + ".xml")), "UTF-8");
	}

	/**
	 * DeviceInfo's apk from the portal was saved under that name and handed to the installer.
	 */
	private static void assertInstalled(Activity activity, String name) throws IOException {
		// Peeking leaves the intent in place, so the wait does not consume it before it is read.
		PortalApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent installer = shadowOf(activity).getNextStartedActivity();
		File apk = new File(activity.getFilesDir(), name);
		// The installer is given the apk in the app's files directory, under the name of the
		// version installed.
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The saved file must match the portal's package of app 2 byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("target/portal/apps/2/package.apk")), Files.readAllBytes(apk.toPath()));
	}
}

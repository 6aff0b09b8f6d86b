/*
 * Tests the details screen of the first listed app, each with a fresh app, portal and loaded list
 * supplied by the PortalApp rule. They cover the About and Flows tabs, the observer count after a
 * recreate, the explanation dialogs, install and uninstall intents, and the guarantee pages loaded
 * from the portal. Each test opens the details through the list the way a tap does, then checks
 * views, dialogs or the next started intent.
 */
package cassandra.client.UI.appdetails;

import static cassandra.client.PortalApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;

import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.model.AppList;
import cassandra.client.model.ApplicableTools;
import cassandra.client.model.Loader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {
	@Rule
	public PortalApp app = new PortalApp();

	@Test
	public void showsAboutAndFlowsTabs() {
		Activity details = app.open(0);
		ActionBar bar = details.getActionBar();
		// The subtitle is the name of the first app in the portal's catalogue.
		assertEquals("SmsReporter", bar.getSubtitle());
		assertEquals("Example Labs", text(details.getWindow().getDecorView(), R.id.appabout_contentAuthors));
		assertEquals(2, bar.getTabCount());
		bar.selectTab(bar.getTabAt(1));
		// After the tab switch, idle runs the fragment transaction so the Flows content exists
		// before it is read.
		PortalApp.idle();
		assertEquals(details.getString(R.string.appsec_no_analysis),
				text(details.getWindow().getDecorView(), R.id.app_description_securityProblems));
	}

	@Test
	public void rotationLeavesOneObserverOfTheStatus() {
		// The intent is taken by hand, without PortalApp.next, because recreate needs the
		// controller that buildActivity returns.
		app.list().performItemClick(null, 0, app.list().getAdapter().getItemId(0));
		Intent intent = shadowOf(app.controller.get()).getNextStartedActivity();
		Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().recreate();
		// Recreating the activity must not leave the old instance registered: exactly one observer
		// remains on the current app's status.
		assertEquals(1, AppList.getCurrentApp().getVerificationStatus().countObservers());
	}

	@Test
	public void mechanismIconsExplainThemselves() {
		Activity details = app.open(0);
		int[] icons = { R.id.appabout_content_mechanisms_analysis, R.id.appabout_content_mechanisms_bydesign,
				R.id.appabout_content_mechanisms_runtime };
		int[] titles = { R.string.appabout_alert_title_analysis, R.string.appabout_alert_title_securebydesign,
				R.string.appabout_alert_title_runtime };
		for (int i = 0; i < 3; i++) {
			details.findViewById(icons[i]).performClick();
			// Each icon's click must show a dialog titled with the string at the same index.
			assertEquals(details.getString(titles[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void installDownloadsTheAppForTheInstaller() throws IOException {
		Activity details = app.open(0);
		details.findViewById(R.id.appabout_button_install).performClick();
		// The download runs off the main thread, so the test waits with peek, which leaves the
		// intent in place for the get that follows.
		PortalApp.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent installer = shadowOf(details).getNextStartedActivity();
		File apk = new File(details.getFilesDir(), "app1.apk");
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The saved file must match, byte for byte, the package that the local portal serves for
		// app 1.
		assertArrayEquals(Files.readAllBytes(Paths.get("target/portal/apps/1/package.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void removeAsksTheUninstaller() {
		// Installing before opening makes the details screen offer Remove instead of Install.
		PortalApp.install("com.example.smsreporter");
		Activity details = app.open(0);
		Button remove = details.findViewById(R.id.appabout_button_install);
		assertEquals(details.getString(R.string.remove), remove.getText());
		remove.performClick();
		Intent uninstaller = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstaller.getAction());
		assertEquals("package:com.example.smsreporter", uninstaller.getDataString());
		// After the delete intent is sent, the button goes back to Install.
		assertEquals(details.getString(R.string.install), remove.getText());
	}

	@Test
	public void guaranteesOpenFromThePortal() throws IOException {
		Activity details = app.open(0);
		// The tool button's id is the absolute value of the IFLOW tool's hashCode, as on the
		// details screen.
		details.findViewById(Math.abs(ApplicableTools.IFLOW.hashCode())).performClick();
		Activity guarantee = PortalApp.next(details, AppGuaranteeActivity.class);
		assertServed(PortalServer.url(app.portal) + "apps/1/guarantee.html", guarantee, R.id.guarantee_webview);
		guarantee.findViewById(R.id.guarantee_button_show_details).performClick();
		Activity iflow = PortalApp.next(guarantee, IFlowDescriptionActivity.class);
		assertServed(PortalServer.url(app.portal) + "IFlowInfo/iflowinfo.html", iflow, R.id.iflow_webview);
	}

	private static void assertServed(String url, Activity activity, int webView) throws IOException {
		// Checks the exact URL the WebView loaded, then fetches that URL separately to show the
		// server really answers it with IFLOW content.
		assertEquals(url, shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl());
		assertTrue(Loader.loadString(new URL(url)).contains("IFLOW"));
	}
}

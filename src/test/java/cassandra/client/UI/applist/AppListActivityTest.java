/*
 * Tests the app list screen against the local portal through the PortalApp rule. The cases are the
 * full catalogue, the Installed tab, offline use with cached apps, and a reload from a new server.
 * They also cover leaving the tab while a load is pending, an observer removing itself during a
 * notification, and the preferences screen. menu_1 on this screen starts a reload and menu_2 opens
 * the preferences.
 */
package cassandra.client.UI.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.Steps;
import cassandra.client.UI.preferences.PreferencesView;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.AppListObserver;
import cassandra.client.model.Preferences;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
	@Rule
	public PortalApp app = new PortalApp();

	@Test
	public void listsTheAppsOfThePortal() {
		// Each row string is name, developer and price, joined by " | ".
		assertEquals("SmsReporter | Example Labs | Free", app.row(0));
		assertEquals("DeviceInfo | Example Labs | 1.99€", app.row(1));
		assertEquals("Thrower | Sample Soft | Free", app.row(2));
		ImageView icon = app.list().getAdapter().getView(0, null, app.list()).findViewById(R.id.mainIcon);
		// A drawable on the first row's icon shows that the icons were downloaded, not just the
		// text.
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void installedTabListsOnlyInstalledApps() {
		PortalApp.install("com.example.deviceinfo");
		ActionBar bar = app.controller.get().getActionBar();
		bar.selectTab(bar.getTabAt(1));
		// Switching tabs loads the list again in the background, so the test waits for the single
		// installed app.
		PortalApp.waitFor(() -> app.list().getAdapter().getCount() == 1);
		assertEquals("DeviceInfo | Example Labs | 1.99€ | installed", app.row(0));
	}

	@Test
	public void offlineListsTheCachedInstalledApps() {
		PortalApp.install("com.example.smsreporter");
		// With the server stopped, the reload started next can only fall back to the cache and set
		// the offline state.
		app.portal.stop(0);
		shadowOf(app.controller.get()).clickMenuItem(R.id.menu_1);
		PortalApp.waitFor(() -> app.list().getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, app.controller.get().findViewById(R.id.loa_OFFLINE).getVisibility());
		assertEquals("SmsReporter | Example Labs | Free | installed", app.row(0));
	}

	@Test
	public void leavingTheTabWhileTheListLoads() throws Exception {
		// The socket is bound but never accepted, so the app's request connects and then gets no
		// answer until the socket closes.
		try (ServerSocket silent = new ServerSocket(0)) {
			Steps.set(R.string.id_serverURL, "http://localhost:" + silent.getLocalPort() + "/");
			shadowOf(app.controller.get()).clickMenuItem(R.id.menu_1);
			ActionBar bar = app.controller.get().getActionBar();
			bar.selectTab(bar.getTabAt(1));
			PortalApp.idle();
			// the reload waits for the silent server's answer, while the All tab is gone
			PortalApp.waitFor(() -> load() != null);
			Thread load = load();
			List<Throwable> crashes = new ArrayList<>();
			// The handler collects any exception the load thread throws after the tab is gone,
			// instead of letting it vanish.
			load.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
			// Closing the socket ends the pending request, so the load finishes, and join waits
			// for it.
			silent.close();
			load.join();
			assertEquals(List.of(), crashes);
		}
	}

	/**
	 * The thread that runs AppListFragment's load, if any.
	 */
	private static Thread load() {
		// Scans every live thread's stack for a frame of a nested or anonymous class of
		// AppListFragment, marked by the "$" after its name, and returns the first thread found.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(AppListFragment.class.getName() + "$"))
					return thread.getKey();
		return null;
	}

	@Test
	public void reloadsFromThePortal() throws IOException {
		app.portal.stop(0);
		// The new server has a new port, and startPortal stores its URL before the reload.
		app.startPortal();
		shadowOf(app.controller.get()).clickMenuItem(R.id.menu_1);
		// Checked right after the click, before idle, while the load is still running.
		assertEquals(View.VISIBLE, app.controller.get().findViewById(R.id.loa_loading_ProgressBar).getVisibility());
		// Icon paths must start with the new server's URL, which proves the list came from the
		// restarted portal.
		PortalApp.waitFor(() -> app.listed()
				&& ((App) app.list().getAdapter().getItem(0)).getIconPath().startsWith(PortalServer.url(app.portal)));
	}

	@Test
	public void anObserverMayLeaveWhileTheListNotifies() {
		// This observer removes itself inside update, so the notification loop has to tolerate a
		// removal while it runs.
		AppList.registerObserver(new AppListObserver() {
			@Override
			public void update() {
				AppList.unregisterObserver(this);
			}
		});
		// Text that is not a list makes parsing fail and notifies the observers of an error.
		AppList.parseAppListFromJSON("not a list");
		PortalApp.idle();
		// the screen, told first, shows the error
		assertEquals(View.VISIBLE, app.controller.get().findViewById(R.id.loa_Error).getVisibility());
	}

	@Test
	public void preferencesSetServerModuleLocationAndMode() {
		shadowOf(app.controller.get()).clickMenuItem(R.id.menu_2);
		PreferenceActivity preferences = PortalApp.next(app.controller.get(), PreferencesView.class);
		ListPreference server = (ListPreference) preferences.findPreference(preferences.getString(R.string.id_serverURL));
		// The server setting's summary shows the URL that PortalApp stored.
		assertEquals(PortalServer.url(app.portal), server.getSummary());
		// the list's last entry adds a new server; a malformed URL keeps the old one
		Steps.choose(preferences, 0, server.getEntries().length - 1);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("localhost:1");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PortalApp.idle();
		assertEquals(PortalServer.url(app.portal), Preferences.getInstance().getServerURL());
		// The second attempt picks the last entry's value through the change listener, the same
		// choice made this time without the dialog tap.
		choose(server, server.getEntries()[server.getEntries().length - 1].toString());
		add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("http://localhost:1/");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PortalApp.idle();
		assertEquals("http://localhost:1/", Preferences.getInstance().getServerURL());
		// "DF" is an entry value of the module setting; the stored module key must become it.
		choose((ListPreference) preferences.findPreference(preferences.getString(R.string.id_certificationModule)), "DF");
		assertEquals("DF", Preferences.getInstance().getAnalysisModuleKey());
		// on device or on the portal, then expert mode
		preferences.getListView().performItemClick(null, 2, 2);
		assertFalse(Preferences.getInstance().localCertification());
		preferences.getListView().performItemClick(null, 3, 3);
		assertFalse(Preferences.getInstance().expertMode());
		// Changing the mode leaves the item-visibility setting at its default value.
		assertEquals(Preferences.DEFAULT_ITEM_VISIBILITY, Preferences.getInstance().getSharedPreferenceString("preferences",
				preferences.getString(R.string.id_item_visibility_list), null));
	}

	/**
	 * Picks a value of a list preference, as its dialog does.
	 */
	private static void choose(ListPreference preference, String value) {
		// As ListPreference's own dialog does, the value is stored only if the change listener
		// accepts it.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
			preference.setValue(value);
	}
}

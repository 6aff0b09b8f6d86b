/*
 * A JUnit rule that gives each test a running app against a local portal server. before starts the
 * server and stores its URL in the app's preferences. It then registers the policy decision point
 * service for bindService, builds AppListActivity and polls until the list has fully loaded. after
 * tears these down in reverse. The remaining helpers drive the screens for tests. open taps a row,
 * next starts whatever activity was requested, and row and text read what is shown. waitFor and
 * idle let background loading finish while the main looper, which Robolectric keeps paused, is run
 * by hand.
 */
package cassandra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cassandra.client.UI.appdetails.AppDetailsActivity;
import cassandra.client.UI.applist.AppListActivity;
import cassandra.client.model.App;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pdp.PdpService;
import portal.PortalServer;

/**
 * Starts the portal stand-in on a free port of this machine, points the app's server URL at it
 * and launches the app's first screen, AppListActivity, until it lists the portal's apps; the
 * policy decision point stand-in is registered for the app's bindService.
 */
public class PortalApp extends ExternalResource {
	/**
	 * Public so that tests can stop it to go offline, or read its URL.
	 */
	public HttpServer portal;
	public ActivityController<AppListActivity> controller;
	public PdpService pdp;

	@Override
	protected void before() throws IOException {
		startPortal();
		pdp = startPdp();
		controller = Robolectric.buildActivity(AppListActivity.class).setup();
		waitFor(this::listed);
	}

	@Override
	protected void after() {
		// The activity goes through its lifecycle before the server stops; stop(0) closes the
		// server at once, without waiting for open exchanges.
		controller.pause().stop().destroy();
		portal.stop(0);
	}

	public void startPortal() throws IOException {
		// Port 0 lets the system pick a free port; PortalServer.url then gives the matching base
		// URL.
		portal = PortalServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the new URL is stored before the activity that reads it
		// is built.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.id_serverURL), PortalServer.url(portal)).commit();
	}

	/**
	 * Starts the policy decision point stand-in and has Robolectric hand its binder to every
	 * bindService of the app.
	 */
	public static PdpService startPdp() {
		PdpService pdp = Robolectric.setupService(PdpService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(pdp, PdpService.class), pdp.onBind(null));
		return pdp;
	}

	/**
	 * Makes the package known to the package manager as installed.
	 */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public ListView list() {
		return (ListView) controller.get().findViewById(R.id.loa_listOfApps_ListView);
	}

	/**
	 * Whether the list shows the catalogue's three apps, their icons and five tools loaded.
	 */
	public boolean listed() {
		// The adapter can still be null before the first load finishes, so both the loop and the
		// result check for it.
		ListAdapter adapter = list().getAdapter();
		int tools = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			App app = (App) adapter.getItem(i);
			// Tools count only for apps whose icon has arrived. For example, if only two icons
			// have loaded, with 2 and 1 tools, the total is 3, not 5, and waitFor keeps polling.
			tools += app.getIcon() == null ? 0 : app.getApplicableTools().size();
		}
		return adapter != null && adapter.getCount() == 3 && tools == 5;
	}

	/**
	 * Taps the app at that position of the list and starts the details screen that it asks for.
	 */
	public Activity open(int position) {
		// The row view is passed as null and the item id is taken from the adapter, as a real tap
		// would supply it.
		list().performItemClick(null, position, list().getAdapter().getItemId(position));
		return next(controller.get(), AppDetailsActivity.class);
	}

	/**
	 * Starts the activity that the given one asked for last, which must be of that class.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each requested
		// start can be taken only once. If nothing was started, the intent is null and the next
		// line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the recorded intent, so any extras the caller put in reach
		// it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The texts of the list's row i: name, developer, price, and whether it is installed.
	 */
	public String row(int i) {
		// A null convertView makes the adapter inflate a fresh row, with no effect on the list on
		// screen.
		View row = list().getAdapter().getView(i, null, list());
		return text(row, R.id.mainAppname) + " | " + text(row, R.id.app_developper) + " | " + text(row, R.id.mainPrice)
				+ (row.findViewById(R.id.mainAppAlrInstalled).getVisibility() == View.VISIBLE ? " | installed" : "");
	}

	public static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}

	/**
	 * Runs the main looper until the condition holds, while the app's worker threads go on.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// There are at most 1500 rounds of 20 ms sleep, about 30 s plus the looper runs. Sleeping
		// gives worker threads time to work, and idle then runs whatever they posted to the main
		// thread.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		// The condition is checked once more, so running out of time fails the test instead of
		// returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Runs the main looper's tasks, those due in the next 50 ms too.
	 */
	public static void idle() {
		// idleFor also moves the paused looper's clock forward, so delayed posts due within 50 ms
		// run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}

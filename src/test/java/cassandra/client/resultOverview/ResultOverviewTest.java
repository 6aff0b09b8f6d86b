/*
 * Robolectric tests of the chart of all results, reached from an app's Flows tab after app 1 is
 * certified on the device. The chart's items and arrows are read from its own fields and reduced
 * to labels and colours. Touch tests aim at each item from the chart's centre and ring radii. The
 * settings screen decides which items and arrows are drawn, so the chart is reopened afterwards to
 * see the change.
 */
package cassandra.client.resultOverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.Steps;
import cassandra.client.UI.appdetails.AppDetailsActivity;
import cassandra.client.UI.appdetails.ResultOverviewActivity;
import cassandra.client.UI.preferences.ResultOverviewPreferencesActivity;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ResultOverviewTest {
	@Rule
	public PortalApp app = new PortalApp();

	/**
	 * Expected colours: LEAK for a source with a found leak and for that leak's arrow, NO_LEAK for
	 * a source without one, and SINK for every sink.
	 */
	private static final int LEAK = Color.rgb(155, 0, 0), NO_LEAK = Color.rgb(0, 155, 0), SINK = Color.parseColor("#ff33b5e5");

	/**
	 * Opens the chart of all results from the app's Flows tab.
	 */
	private static ResultOverviewActivity open(AppDetailsActivity details) {
		details.findViewById(R.id.app_button_all_results).performClick();
		return PortalApp.next(details, ResultOverviewActivity.class);
	}

	private static ResultOverview chart(ResultOverviewActivity activity) {
		// The chart view is the first child of the resultOverview container.
		return (ResultOverview) ((ViewGroup) activity.findViewById(R.id.resultOverview)).getChildAt(0);
	}

	/**
	 * The items of the chart, by their labels, with their colours.
	 */
	private static Map<String, Integer> items(ResultOverview chart) {
		// The map is a TreeMap keyed by label, so two items with the same label would keep only
		// the last colour.
		Map<String, Integer> items = new TreeMap<>();
		for (ResultOverviewItem item : chart.items.values())
			items.put(item.getLabel(), item.getColor());
		return items;
	}

	@Test
	public void chartsAllResultsOfTheApp() {
		Steps.certify(app, 1, true);
		ResultOverview chart = chart(open(Steps.flows(app, 1)));
		// The sources are Device ID, Location and Contacts, and the sinks are SMS, Internet and
		// Log; only the device ID leaks.
		assertEquals(Map.of("Device ID", LEAK, "Location", NO_LEAK, "Contacts", NO_LEAK, "SMS", SINK, "Internet", SINK, "Log", SINK),
				items(chart));
		// The one leak is drawn as the only arrow, from Device ID to SMS, in the leak colour.
		assertEquals(1, chart.arrows.size());
		assertEquals("Device ID", chart.arrows.get(0).getFrom().getLabel());
		assertEquals("SMS", chart.arrows.get(0).getTo().getLabel());
		assertEquals(LEAK, chart.arrows.get(0).getColor());
	}

	@Test
	@Config(qualifiers = "land")
	public void touchingAnItemHighlightsIt() {
		Steps.certify(app, 1, true);
		ResultOverview chart = chart(open(Steps.flows(app, 1)));
		// Halfway between the inner and outer radius, the point falls inside each item's ring.
		float radius = (chart.radiusInnerCircle + chart.radiusOuterCircle) / 2;
		for (ResultOverviewItem item : chart.items.values()) {
			// The middle angle is in degrees; the touch point sits at that angle around the centre
			// xMp, yMp.
			double angle = Math.toRadians(item.getMiddleAngle());
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
					chart.xMp + radius * (float) Math.cos(angle), chart.yMp + radius * (float) Math.sin(angle), 0));
			assertTrue(item.getLabel(), item.isHighlighted());
		}
	}

	@Test
	public void itsSettingsChangeWhatTheChartShows() {
		Steps.certify(app, 1, true);
		AppDetailsActivity details = Steps.flows(app, 1);
		ResultOverviewActivity overview = open(details);
		// The settings open from the chart screen's menu.
		shadowOf(overview).clickMenuItem(R.id.menu_settings);
		PreferenceActivity settings = PortalApp.next(overview, ResultOverviewPreferencesActivity.class);
		// certified paths too, of the items with found leaks
		settings.getListView().performItemClick(null, 1, 1);
		Steps.choose(settings, 0, 2);

		// Reopening the chart from the details picks up the changed settings.
		ResultOverview chart = chart(open(details));
		// Only the leaking source and its sink remain, joined by the leak arrow.
		assertEquals(Map.of("Device ID", LEAK, "SMS", SINK), items(chart));
		assertEquals(1, chart.arrows.size());
		// all items, again with the certified paths
		Steps.choose(settings, 0, 0);
		// With all items shown and certified paths on, nine arrows are drawn.
		assertEquals(9, chart(open(details)).arrows.size());
	}
}

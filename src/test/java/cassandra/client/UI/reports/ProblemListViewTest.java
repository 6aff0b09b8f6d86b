/*
 * Robolectric tests of the problem list and its detail screens after a certification ends with
 * forbidden flows or analysis errors, and of the flow graph button. problems opens the list from
 * the progress screen's details button. tapFirst checks the list and opens the first problem's
 * detail screen, and texts collects what a detail table shows. The flow graph button depends on
 * where certification ran and on the renderFlowGraph setting: it sends a DOT file, opens a
 * rendered graph, or mails links.
 */
package cassandra.client.UI.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.Steps;
import cassandra.client.UI.proofprogress.ProofProgressActivity;
import cassandra.client.model.AppList;
import cassandra.client.model.Loader;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProblemListViewTest {
	@Rule
	public PortalApp app = new PortalApp();

	private static ProblemListView problems(ProofProgressActivity progress) {
		progress.findViewById(R.id.cp_ShowDetails).performClick();
		return PortalApp.next(progress, ProblemListView.class);
	}

	/**
	 * Checks the list's heading and first row, then taps the row.
	 */
	private static <T extends Activity> T tapFirst(ProblemListView problems, String heading, String row, Class<T> details) {
		ListView list = problems.getListView();
		assertEquals(heading, Steps.text(problems, R.id.pl_problemNumber));
		// The first row is bound fresh from the adapter, so its text is checked without the list
		// being laid out.
		assertEquals(row, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.problemText)).getText());
		shadowOf(list).performItemClick(0);
		return PortalApp.next(problems, details);
	}

	/**
	 * Collects the text of every TextView under the view, depth first, each followed by a newline;
	 * other views add nothing.
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		String texts = "";
		// The instanceof test ends the loop at once for views that are not groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	@Test
	public void listsTheForbiddenFlowsAndTheAnalysisErrorsWithTheirDetails() {
		// App 1, analysed on the device, has one forbidden flow, from the device ID to SMS.
		ReportFlowDetailsView flow = tapFirst(problems(Steps.certify(app, 1, true)), "One forbidden flow detected.",
				"Forbidden Flow from \"Device ID\" to \"SMS\".", ReportFlowDetailsView.class);
		assertEquals("Forbidden Explicit Flow", Steps.text(flow, R.id.detail_title));
		String table = texts(flow.findViewById(R.id.detail_linearlayout));
		// The (?s) flag lets .* cross lines. The table must show the source, then the
		// TelephonyManager report signature, then a line with flows into and SMS, in that order.
		assertTrue(table, table.matches("(?s).*Device ID\n.*report\\(Landroid/telephony/TelephonyManager;\\)\n.*flows into.*SMS\n.*"));

		// App 3 ends in one analysis error, shown with its title and the problem's long
		// description.
		ReportFailureDetailsView failure = tapFirst(problems(Steps.certify(app, 3, true)), "One analysis error detected.",
				"An exception is thrown.", ReportFailureDetailsView.class);
		assertEquals("Exception Thrown", Steps.text(failure, R.id.detail_title));
		assertEquals(AppList.getCurrentApp().getVerificationStatus().getProblemList().getProblems().get(0).getLongDescription(),
				Steps.text(failure, R.id.detail_message));
	}

	@Test
	public void theFlowGraphIsShownSentOrLinked() throws Exception {
		ProblemListView problems = problems(Steps.certify(app, 1, true));
		assertEquals(problems.getString(R.string.problem_list_send_flow_graph), Steps.text(problems, R.id.problem_list_show_flow_graph));
		problems.findViewById(R.id.problem_list_show_flow_graph).performClick();
		// The started intent carries the send intent wrapped as an extra.
		Intent send = shadowOf(problems).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/vnd.graphviz", send.getType());
		Uri dot = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached file holds the graph in DOT form.
		assertTrue(new String(Files.readAllBytes(new File(dot.getPath()).toPath())).startsWith("digraph"));

		// on the portal, which renders the graph
		ProofProgressActivity progress = Steps.certify(app, 1, false);
		problems = problems(progress);
		assertEquals(problems.getString(R.string.problem_list_show_flow_graph), Steps.text(problems, R.id.problem_list_show_flow_graph));
		problems.findViewById(R.id.problem_list_show_flow_graph).performClick();
		Intent view = shadowOf(problems).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view link loads a rendered SVG from the portal.
		assertTrue(Loader.loadString(new URL(view.getDataString())).contains("<svg"));

		// Without rendering, the button offers a download and sends a mail instead.
		Steps.set(R.string.id_renderFlowGraph, false);
		// The list is reopened from the same progress screen, so it reads the setting now in
		// force.
		problems = problems(progress);
		assertEquals(problems.getString(R.string.problem_list_download_flow_graph), Steps.text(problems, R.id.problem_list_show_flow_graph));
		problems.findViewById(R.id.problem_list_show_flow_graph).performClick();
		String mail = shadowOf(problems).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// The mail's last line is the DOT link; the SVG link is the same with .dot changed to
		// .svg.
		String dotLink = mail.substring(mail.lastIndexOf("\n") + 1);
		assertTrue(mail.contains(dotLink.replace(".dot", ".svg")));
		// The DOT link loads the graph source.
		assertTrue(Loader.loadString(new URL(dotLink)).startsWith("digraph"));
	}
}

/*
 * Robolectric tests that drive the policy selection screen for the portal's app at list position 1
 * and check what reaches the model and the analysis. Rows are changed by binding them through the
 * list's adapter and then flipping their checkbox or tapping them, so the tests rely on each row's
 * listeners writing into the current app's PolicyChoiceProvider. Steps.analyse then runs the
 * analysis and returns the progress screen, whose status text shows how the choice played out.
 * Both tabs use the list id pcListView, so a test on the second tab must switch to it first.
 */
package cassandra.client.UI.policyselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.Steps;
import cassandra.client.UI.proofprogress.ProofProgressActivity;
import cassandra.client.model.AppList;
import cassandra.client.model.PolicyChoiceProvider;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PolicySelectionActivityTest {
	@Rule
	public PortalApp app = new PortalApp();

	/**
	 * Unticks the rows of the shown tab's list; returns the last row.
	 */
	private static View untick(PolicySelectionActivity selection, int... rows) {
		ListView list = selection.findViewById(R.id.pcListView);
		View row = null;
		for (int i : rows) {
			// A null convertView makes the adapter build a new row bound to position i. The row is
			// never attached to the list, so unticking its checkbox reaches the model only through
			// the row's own listener.
			row = list.getAdapter().getView(i, null, list);
			((CheckBox) row.findViewById(R.id.policyCheckBox)).setChecked(false);
		}
		// Null when no rows are given.
		return row;
	}

	private static void sinksTab(PolicySelectionActivity selection) {
		ActionBar bar = selection.getActionBar();
		// Tab index 1 is the sinks tab, as the info text checked after the switch shows.
		bar.selectTab(bar.getTabAt(1));
		// Lets the pending tab change run before the list and the info text are read.
		PortalApp.idle();
	}

	@Test
	public void expertChoosesSourcesAndSinks() {
		PolicySelectionActivity selection = Steps.policySelection(app, 1, true);
		assertEquals(selection.getString(R.string.sourcesInfotext), Steps.text(selection, R.id.pc_infotext));
		// Source row 1 is Location. Unticking it shows the row's warning sign, and tapping that
		// sign shows a toast.
		View location = untick(selection, 1);
		View warning = location.findViewById(R.id.policyCellWarning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		warning.performClick();
		assertEquals(selection.getString(R.string.warning_deselectedPolicyItem), ShadowToast.getTextOfLatestToast());
		sinksTab(selection);
		assertEquals(selection.getString(R.string.sinksInfotext), Steps.text(selection, R.id.pc_infotext));
		// Unticking sink row 0, SMS, leaves INTERNET and LOG, as the last assertion shows.
		untick(selection, 0);

		// the leaking app sends the device id by SMS only
		ProofProgressActivity progress = Steps.analyse(selection);
		assertEquals(selection.getString(R.string.noDataflow), Steps.text(progress, R.id.cp_Statustext));
		PolicyChoiceProvider policy = AppList.getCurrentApp().getPolicy();
		assertEquals(List.of("IMEI", "CONTACTS"), policy.getSelectedSourceIdentifiersAsList());
		assertEquals(List.of("INTERNET", "LOG"), policy.getSelectedSinkIdentifiersAsList());
	}

	@Test
	public void aRecycledRowShowsAndChangesItsNewItem() {
		PolicySelectionActivity selection = Steps.policySelection(app, 1, true);
		ListView list = selection.findViewById(R.id.pcListView);
		// A row first bound to position 0 is kept so that it can be recycled for position 1.
		View recycled = list.getAdapter().getView(0, null, list);
		untick(selection, 1);
		// Rebinding the recycled row must replace both its label and its checkbox listener.
		// Otherwise ticking it would act on IMEI, the item at row 0.
		CheckBox location = list.getAdapter().getView(1, recycled, list).findViewById(R.id.policyCheckBox);
		assertEquals("Location", location.getText());
		location.setChecked(true);
		// LOCATION lands between IMEI and CONTACTS, so the selection follows list order, not the
		// order of ticking.
		assertEquals(List.of("IMEI", "LOCATION", "CONTACTS"), AppList.getCurrentApp().getPolicy().getSelectedSourceIdentifiersAsList());
	}

	@Test
	public void userChoosesAPredefinedPolicy() {
		// With id_userMode set to false, the screen lists named predefined policies.
		Steps.set(R.string.id_userMode, false);
		PolicySelectionActivity selection = Steps.policySelection(app, 1, true);
		ListView list = selection.findViewById(R.id.pcListView);
		assertEquals(selection.getString(R.string.predefinedpolicyselectioninfotext), Steps.text(selection, R.id.pc_infotext));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("NoPrivateDataOut", list.getAdapter().getItem(0));
		assertEquals("SmsAllowed", list.getAdapter().getItem(1));

		// Position 0, NoPrivateDataOut, makes certification of this app end in an error.
		shadowOf(list).performItemClick(0);
		ProofProgressActivity progress = Steps.analyse(selection);
		assertEquals(selection.getString(R.string.error_CERTIFICATION_ERROR), Steps.text(progress, R.id.cp_Statustext));

		// SMS is allowed: the app passes, which leaves the pair IMEI -> SMS as the first run found it
		shadowOf(list).performItemClick(1);
		progress = Steps.analyse(selection);
		assertEquals(selection.getString(R.string.noDataflow), Steps.text(progress, R.id.cp_Statustext));
		assertEquals(List.of("INTERNET", "LOG"), AppList.getCurrentApp().getPolicy().getSelectedSinkIdentifiersAsList());
	}

	/**
	 * Taps the row at that position as the list does, through its child on screen.
	 */
	private static CheckedTextView tap(ListView list, int position) {
		// getChildAt counts only the children on screen, so the first visible position is
		// subtracted. For example, position 21 with 20 first visible is child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The position also serves as the row id.
		list.performItemClick(row, position, position);
		// The rows are CheckedTextViews, so the returned row shows its own check state.
		return (CheckedTextView) row;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPredefinedPolicyFurtherDownIsCheckedInItsRow() {
		Steps.set(R.string.id_userMode, false);
		PolicySelectionActivity selection = Steps.policySelection(app, 1, true);
		ListView list = selection.findViewById(R.id.pcListView);
		// Thirty more entries give 32 rows, enough that row 20 can be scrolled to the top.
		for (int i = 0; i < 30; i++)
			((ArrayAdapter<String>) list.getAdapter()).add("Policy " + i);
		list.setSelection(20);
		// Runs the layout pass so that the scrolled rows exist as children.
		PortalApp.idle();
		assertEquals(20, list.getFirstVisiblePosition());
		CheckedTextView first = tap(list, 21);
		assertTrue(first.isChecked());
		assertTrue(tap(list, 22).isChecked());
		// Tapping 22 clears 21. The list keeps a single checked position, and the check lands in
		// the on-screen row for that position.
		assertFalse(first.isChecked());
	}

	@Test
	public void analysingNothingWarnsAndGoesOnUnchecked() {
		PolicySelectionActivity selection = Steps.policySelection(app, 1, true);
		sinksTab(selection);
		// All three sinks are unticked, which leaves the sink selection empty.
		untick(selection, 0, 1, 2);
		selection.findViewById(R.id.policychoice_button_analyze).performClick();
		ShadowAlertDialog warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog message is three strings joined by single spaces: the general question, the
		// empty-sinks note and the no-security-check note.
		assertEquals(selection.getString(R.string.warning_continue_general) + " " + selection.getString(R.string.warning_empty_Sinks)
				+ " " + selection.getString(R.string.warning_no_security_check), warning.getMessage());
		// The positive button continues with the analysis despite the empty choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PortalApp.idle();
		ProofProgressActivity progress = PortalApp.next(selection, ProofProgressActivity.class);
		// An empty choice ends as a trivial result. The error text is the empty-sinks note and
		// noDataflow2, joined by a space.
		assertEquals(selection.getString(R.string.trivial_choice), Steps.text(progress, R.id.cp_Statustext));
		assertEquals(selection.getString(R.string.warning_empty_Sinks) + " " + selection.getString(R.string.noDataflow2),
				Steps.text(progress, R.id.cp_ErrorText));
	}
}

/*
 * Shows the predefined policies of the current app as a single-choice list and stores the tapped
 * row as the selected policy. onCreate replaces the hosting activity's content view, looks up the
 * widgets there and takes the current app's policy from AppList. onResume fills the list and wires
 * the row and analyze handlers. The analyze button calls analyse on the hosting activity, so this
 * fragment must be attached to a PolicySelectionActivity.
 */
package cassandra.client.UI.policyselection;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import cassandra.client.R;
import cassandra.client.model.AppList;
import cassandra.client.model.PredefinedPolicy;

import java.util.List;

public class PredefinedPolicySelectionFragment extends Fragment {

	private ListView lv;
	private TextView infoText;
	private Button analyze;
	PredefinedPolicy policy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setContentView(R.layout.policychoice);
		lv = (ListView) getActivity().findViewById(R.id.pcListView);
		infoText = (TextView) getActivity().findViewById(R.id.pc_infotext);
		analyze = (Button) getActivity().findViewById(
				R.id.policychoice_button_analyze);
		// The cast assumes the current app holds a PredefinedPolicy; any other policy type throws
		// ClassCastException here.
		policy = (PredefinedPolicy) AppList.getCurrentApp().getPolicy();
	}


	public void onResume() {
		super.onResume();

		// Names are looked up by app name, and list position i is the index later passed to
		// policy.select.
		List<String> policies = policy.getPolicyDisplayNames(AppList
				.getCurrentApp().getName());
		// With no names the info text changes, but an adapter with no rows is still set below.
		if (policies.isEmpty()) {
			infoText.setText(R.string.predefinedpolicyselectionnopoliciestext);
		} else {
			infoText.setText(R.string.predefinedpolicyselectioninfotext);
		}
		// Fill List View
		lv.setAdapter(new ArrayAdapter<String>(lv.getContext(),
				android.R.layout.simple_list_item_single_choice, policies));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// When we click on an item we set the policy to the
			// selected one
			private int lastChecked = -1;

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// select the clicked policy
				policy.select(position);
				
				// uncheck last
				ListView lv = (ListView) parent;
				// -1 means nothing has been checked yet. Only rows on screen have a child view,
				// counted from the first visible position.
				if (lastChecked >= lv.getFirstVisiblePosition() && lastChecked <= lv.getLastVisiblePosition()) {
					((CheckedTextView) lv.getChildAt(lastChecked - lv.getFirstVisiblePosition()))
							.setChecked(false);
				}

				// set checked
				((CheckedTextView) lv.getChildAt(position - lv.getFirstVisiblePosition())).setChecked(true);

				// This lives in the listener, so each onResume starts again at -1.
				lastChecked = position;
			}
		});

		analyze.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((PolicySelectionActivity) getActivity()).analyse();
			}

		});
		
		// This runs on every resume, so the current app's verification results are dropped
		// whenever this screen comes back to the front.
		AppList.getCurrentApp().getVerificationStatus().clear();
	}

}

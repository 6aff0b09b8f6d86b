/*
 * Shows either the sources or the sinks of the current app's policy as a checkable list, depending
 * on the displaySources argument, and hands the analyse button to the hosting
 * PolicySelectionActivity. onCreate replaces the activity's content view and then looks up the
 * views on the activity, so onResume can bind them.
 */
package cassandra.client.UI.policyselection;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cassandra.client.R;
import cassandra.client.model.AppList;
import cassandra.client.model.PolicyLabelProvider;

public class CustomPolicySelectionFragment extends Fragment {

	private ListView lv;
	private TextView infoText;
	private boolean displaySources;
	private PolicyLabelProvider policy;
	private Button analyze;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    getActivity().setContentView(R.layout.policychoice);
	    
	    // Bundle.getBoolean without a default returns false for a missing key, so a fragment
	    // created without this argument shows the sinks.
	    this.displaySources = this.getArguments().getBoolean("displaySources");
	    this.lv = (ListView) getActivity().findViewById(R.id.pcListView);
	    this.infoText = (TextView) getActivity().findViewById(R.id.pc_infotext);
	    this.analyze = (Button) getActivity().findViewById(R.id.policychoice_button_analyze);
	    
	    this.policy = AppList.getCurrentApp().getPolicy();
	    
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(displaySources){
			this.infoText.setText(R.string.sourcesInfotext);
			lv.setAdapter( new PolicyItemAdapter( (Activity) this.lv.getContext(), policy.getSourceItems() ) );
		}else{
			this.infoText.setText(R.string.sinksInfotext);
			lv.setAdapter( new PolicyItemAdapter( (Activity) this.lv.getContext(), policy.getSinkItems() ) );
		}
		
		// The cast requires the host to be PolicySelectionActivity; any other host would throw
		// ClassCastException on click.
		this.analyze.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				( (PolicySelectionActivity) CustomPolicySelectionFragment.this.getActivity()).analyse();
			}
		});
		
		// The current app's verification status is cleared every time this tab resumes, so
		// analyse() always starts from a status that has just been cleared.
		AppList.getCurrentApp().getVerificationStatus().clear();
		
	}
	
}

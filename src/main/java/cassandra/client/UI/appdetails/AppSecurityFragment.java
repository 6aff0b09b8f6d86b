/*
 * Shows the security result of the current app from AppList, for both expert and user mode.
 * onCreate installs the app_security layout as the whole activity's content, caches its views and
 * wires the button that opens ResultOverviewActivity. onResume sets the title for the current mode
 * and then calls setVisibility. setVisibility picks one of three displays: a progress state while
 * analysis is running, a text message, or a clickable list of flows. It depends on the fields that
 * onCreate assigns, so it must not run before onCreate.
 */
package cassandra.client.UI.appdetails;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cassandra.client.Cassandra;
import cassandra.client.R;
import cassandra.client.UI.reports.FlowListAdapter;
import cassandra.client.UI.reports.ReportFlowDetailsView;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;

import flowanalysis.reports.CertificationResultSummary;
import flowanalysis.reports.Flow;
import flowanalysis.reports.SourceSinkStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSecurityFragment extends Fragment { 
	
		 private TextView titleSecurityProblems;
		 private TextView contentSecurityProblems;
		 private TextView moreLeaks;
		 private ListView listViewSecurityProblems;
		 private App app;
		 private Button buttonShowAllResults;
		 private ProgressBar progressBar;
		 private TextView statusText;
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    
		    // The layout replaces the activity's content and views are found through
		    // getActivity(), so every id below must exist in R.layout.app_security.
		    getActivity().setContentView(R.layout.app_security);
		    app = AppList.getCurrentApp();
		    
		    titleSecurityProblems = (TextView) getActivity().findViewById(R.id.app_titleProblems);
		    contentSecurityProblems = (TextView) getActivity().findViewById(R.id.app_description_securityProblems);
		    moreLeaks = (TextView) getActivity().findViewById(R.id.appsec_moreSecurityProblems);
		    listViewSecurityProblems = (ListView) getActivity().findViewById(R.id.app_listOfSecurityProblems);
		    buttonShowAllResults = (Button) getActivity().findViewById(R.id.app_button_all_results);
		    progressBar = (ProgressBar) getActivity().findViewById(R.id.appsec_Working);
		    statusText = (TextView) getActivity().findViewById(R.id.appsec_Statustext);
		    
		   
		    buttonShowAllResults.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), ResultOverviewActivity.class);
					startActivity(i);
					
				}
			});

	  }
	  
	  @Override
	  public void onResume() {
		  super.onResume();
		  // The title is set on every resume, so a change of expert mode made elsewhere shows when
		  // the user returns.
		  if(Preferences.getInstance().expertMode()) {
			    this.titleSecurityProblems.setText(R.string.appsec_title_detectedInformationFlows);
		    } else {
		    	this.titleSecurityProblems.setText(R.string.appsec_title_detectedSecurityProblems);
		    }
		  setVisibility();
	  }
  
 
	  public void setVisibility() {
		  // get the content that should be visible in this fragment
		  CertificationResultSummary resultSummary = app.getCertificationResultSummary();
		  
		  boolean expertMode = Preferences.getInstance().expertMode();
		  // This is the only input besides the summary, the preferences and the app's policy and
		  // name that decides which branch below runs.
		  AnalysisStatus.PolicyStatus status = this.app.getVerificationStatus().getStatus();
		  
		  // if certification
		  if(status.equals(AnalysisStatus.PolicyStatus.CERTIFYING) || status.equals(AnalysisStatus.PolicyStatus.DOWNLOADING_APP) || status.equals(AnalysisStatus.PolicyStatus.DOWNLOADING_CERTIFICATE) || status.equals(AnalysisStatus.PolicyStatus.VERIFYING)) {
			  this.progressBar.setVisibility(View.VISIBLE);
			  this.statusText.setVisibility(View.VISIBLE);
			  if(status.equals(AnalysisStatus.PolicyStatus.CERTIFYING)) {
				  this.statusText.setText(Cassandra.context.getString(R.string.certifying)); 
			  } else if(status.equals(AnalysisStatus.PolicyStatus.DOWNLOADING_APP)) {
				  this.statusText.setText(Cassandra.context.getString(R.string.downloadingApp)); 
			  } else if(status.equals(AnalysisStatus.PolicyStatus.DOWNLOADING_CERTIFICATE)) {
				  this.statusText.setText(Cassandra.context.getString(R.string.downloadingCertificate)); 
			  } else if(status.equals(AnalysisStatus.PolicyStatus.VERIFYING)) {
				  this.statusText.setText(Cassandra.context.getString(R.string.verifying)); 
			  } 
			  
			  
			  this.contentSecurityProblems.setVisibility(View.GONE);
			  this.titleSecurityProblems.setVisibility(View.GONE);
			  this.moreLeaks.setVisibility(View.GONE);
			  this.listViewSecurityProblems.setVisibility(View.GONE);
			  this.buttonShowAllResults.setVisibility(View.GONE);
		  } else {  // if not certifying
			  
			  // All result views start visible, and each branch below hides the ones it does not
			  // use.
			  contentSecurityProblems.setVisibility(View.VISIBLE);
			  this.titleSecurityProblems.setVisibility(View.VISIBLE);
			  this.moreLeaks.setVisibility(View.VISIBLE);
			  this.listViewSecurityProblems.setVisibility(View.VISIBLE);
			  this.buttonShowAllResults.setVisibility(View.VISIBLE);
			  this.progressBar.setVisibility(View.GONE);
			  this.statusText.setVisibility(View.GONE);
		  
		      // no results stored and no analysis failure recorded
		      if(!resultSummary.hasResults() && !Preferences.getInstance().getSharedPreferenceBoolean("app"+this.app.getId(), "failure", false)) {
		    	  System.out.println("no results stored");
		    	  contentSecurityProblems.setText(Cassandra.context.getString(R.string.appsec_no_analysis));
		    	  listViewSecurityProblems.setVisibility(View.GONE);
		    	  moreLeaks.setVisibility(View.GONE);
		    	  if(!expertMode) {
		    		  buttonShowAllResults.setVisibility(View.GONE);
		    	  }
		      } else if(resultSummary.isPositive() && !Preferences.getInstance().getSharedPreferenceBoolean("app"+this.app.getId(), "failure", false)) {
		    	  
		    	  
		    	  // The app is compliant.
		    	  if(!resultSummary.isComplete()) {
		    		  System.out.println("incomplete and positive");
		    		  
		    		  String text = Cassandra.context.getString(R.string.appsec_uncomplete_positive_analysis1);
		    		  // collect the source categories that are secure for every sink
		    		  Set<String> validSources = new HashSet<String>();
		    		  // Several pairs can share a source category, and the set keeps each label
		    		  // once.
		    		  for(SourceSinkStatus pair : resultSummary.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.SECURE)) {
		    			  if(resultSummary.numberOfItemsWithSource(pair.getSourceCategory(), SourceSinkStatus.SourceSinkStatusType.SECURE) == resultSummary.getSinks().size()) {
		    				  validSources.add(app.getPolicy().getSourceLabel(pair.getSourceCategory()));
		    			  }
		    		  }
		    		  
		    		  if(validSources.size() == 0) {
		    			  // do nothing
		    		  } else if(validSources.size() == 1) {
		    			  // A single label gives " from the category X".
		    			  text += (" from the category "+validSources.toArray(new String[0])[0]);
		    		  } else {
		    			  // For three labels A, B, C the loop runs only for i=0, adding "A, ", and
		    			  // the line after it adds "B and C". The order is the HashSet's iteration
		    			  // order, not the policy's.
		    			  text+=" from the categories ";
		    			  for(int i = 0; i + 2 < validSources.size(); i++) {
		    				  text += (validSources.toArray(new String[0])[i]+", ");
		    			  }
		    			  text += (validSources.toArray(new String[0])[validSources.size()-2]+" and "+validSources.toArray(new String[0])[validSources.size()-1]);
		    		  }
		    		  text+=" "+this.getActivity().getString(R.string.appsec_uncomplete_positive_analysis2);
		    		  contentSecurityProblems.setText(text);
		    		  

		    	  } else {	  
		    		  System.out.println("complete and positive");
		    		  contentSecurityProblems.setText(Cassandra.context.getText(R.string.appsec_fully_verified));
		    	  }
		    	  // A positive result shows text only. In user mode the button is also hidden,
		    	  // while expert mode keeps access to the result overview.
		    	  listViewSecurityProblems.setVisibility(View.GONE);
		    	  moreLeaks.setVisibility(View.GONE);
		    	  if(!expertMode) {
		    		  buttonShowAllResults.setVisibility(View.GONE);
		    	  }
		    	  
		    	  
			      
		      }
		      // Else, the app is not compliant or the analysis failed
		      else {
		    	  // not compliant
		    	  contentSecurityProblems.setVisibility(View.GONE); 
		    	  
		    	  
		    	  // An incomplete analysis shows the moreLeaks hint that further problems may
		    	  // exist.
		    	  if(!resultSummary.isComplete()) {  // not complete
		    		  System.out.println("incomplete and negative");
		    		  moreLeaks.setVisibility(View.VISIBLE);
		    	  } else {
		    		  System.out.println("complete and negative");
		    		  moreLeaks.setVisibility(View.GONE);
		    	  }
		    	  
		    	  listViewSecurityProblems.setTextFilterEnabled(false);

		    	  
		    	  boolean analysisFailure = false;
		    	  
		    	  // An empty flow set is treated as an analysis failure even when pairs or the
		    	  // failure flag say otherwise. It is shown as text in the last else.
		    	  HashSet<Flow> problems = resultSummary.getFlows();
		    	  if(problems.size() == 0) {
		    		 analysisFailure = true;
		    		 if(!expertMode) {
		    			 buttonShowAllResults.setVisibility(View.GONE);;
		    		 }
		    	  }
		    	  
		    	  // no flows found counts as an analysis failure, which is shown as text
		    	  if(!analysisFailure) {  
		    		  if(!Preferences.getInstance().expertMode()) {
		    			  // user mode: list the insecure source categories in a message
		    			  Set<String> invalidSourcesSet = new HashSet<String>();
				    		 // Only INSECURE pairs give labels here, and the set removes duplicate
				    		 // categories.
				    		 for(SourceSinkStatus pair : resultSummary.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.INSECURE)) {
				    			 invalidSourcesSet.add(app.getPolicy().getSourceLabel(pair.getSourceCategory()));
				    		 }
				    		  String message = getString(R.string.appsec_negative_userModePart1);
				    		  message += " "+this.app.getName()+" ";
				    		  message += getString(R.string.appsec_negative_userModePart2);
				    		  String[] invalidSources = invalidSourcesSet.toArray(new String[0]);
				    		  // Every label except the last gets " label, ". With two labels X and
				    		  // Y the result is " X,  and Y.", and with one label X it is " your
				    		  // X.". An empty set adds nothing after part 2.
				    		  for(int i = 0; i < invalidSources.length; i++) {
				    			 String sourceLabel = invalidSources[i];
				    			 if(i+1 < invalidSources.length) {
				    				 message += (" "+sourceLabel+", ");
				    			 } else {
				    				 if(invalidSources.length > 1) {
				    					 message+=(" and "+sourceLabel+".");
				    				 } else {
				    					 message+=(" your "+sourceLabel+".");
				    				 }
				    			 }
				    		  }
			    		  
			    		  listViewSecurityProblems.setVisibility(View.GONE);
						  contentSecurityProblems.setVisibility(View.VISIBLE);
						  contentSecurityProblems.setText(message);
		    		  } else {
		    		
				    		

				    		  // The adapter needs a List, so the HashSet is copied. The list
				    		  // order, and so each row position, follows the set's iteration
				    		  // order.
				    		  List<Flow> listOfFlows = new ArrayList<Flow>();
				    		  listOfFlows.addAll(problems);
				    		  
		    		
		    		  // expert mode: list the detected flows
		    		  FlowListAdapter adapter = new FlowListAdapter(getActivity(), listOfFlows);
			    	  listViewSecurityProblems.setAdapter(adapter);
			    	  listViewSecurityProblems.setVisibility(View.VISIBLE);
			    	  
					  // The listener is only attached in expert mode but checks the setting again
					  // at click time. If the mode was switched off while the list is still shown,
					  // a toast asks the user to become an expert instead.
					  listViewSecurityProblems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if(Preferences.getInstance().expertMode()) {
								// open a detail view for a flow
									Intent i = new Intent(getActivity(), ReportFlowDetailsView.class);
									
									// The clicked row position is passed as the flow index, with
									// problemsOfAllAnalyses set to true.
									i.putExtra("problemNumber", position);
									i.putExtra("problemsOfAllAnalyses", true);
									
									startActivity(i);
								} else {
									Toast.makeText(getActivity(), getString(R.string.becomeExpert), Toast.LENGTH_SHORT).show();
								}
							}
						  
					  });
				    	  
		    		  }
		    	  } else {
		    		  listViewSecurityProblems.setVisibility(View.GONE);
		    		  contentSecurityProblems.setVisibility(View.VISIBLE);
		    		  System.out.println("analysis failure");
		    		  // The wording depends on the mode: expert mode reuses the no-analysis text,
		    		  // and user mode reports analysis errors.
		    		  if(Preferences.getInstance().expertMode()) {
		    			  contentSecurityProblems.setText(R.string.appsec_no_analysis); 
		    		  } else {
		    			  contentSecurityProblems.setText(R.string.appsec_negative_analysis_errors); 
		    		  }
		    		  
		    		  moreLeaks.setVisibility(View.GONE);
		    	  }
		      } 
		  }
		  
		  
	  }


}

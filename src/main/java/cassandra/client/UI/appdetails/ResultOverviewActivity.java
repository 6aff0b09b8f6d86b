/*
 * Shows the current app's certification result summary as a full-screen diagram.
 * ResultOverviewFragment builds a ResultOverview view from AppList.getCurrentApp() each time its
 * view is created. The activity sets the result_overview layout and an action bar with the app
 * name as subtitle and an up button. In expert mode it also offers a menu entry that opens
 * ResultOverviewPreferencesActivity.
 */
package cassandra.client.UI.appdetails;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cassandra.client.R;
import cassandra.client.UI.preferences.ResultOverviewPreferencesActivity;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;
import cassandra.client.resultOverview.ResultOverview;

import flowanalysis.reports.CertificationResultSummary;

public class ResultOverviewActivity extends FragmentActivity {
        
        public static class ResultOverviewFragment extends Fragment {

                @Override
                public View onCreateView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
                        
                        // The summary is read when the view is created, so a recreated fragment
                        // picks up the app that is current at that moment.
                        CertificationResultSummary smallSummary = 
                                AppList.getCurrentApp().getCertificationResultSummary();
                        
                        ResultOverview diagram = new ResultOverview(getActivity());
                        diagram.setFlowData(smallSummary);
                        diagram.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                        return diagram;
                        
                        
                        
                }

        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.result_overview);
                
                // Up navigation is handled in onOptionsItemSelected by finishing this activity.
                ActionBar bar = getActionBar();
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setSubtitle(AppList.getCurrentApp().getName());
                bar.setTitle(R.string.resultOverviewName);
                

        }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            if(Preferences.getInstance().expertMode()) {
            	// The menu is inflated only in expert mode. Returning true in both cases keeps the
            	// options menu enabled.
            	getMenuInflater().inflate(R.layout.result_overview_menu, menu);
            }
            return true;
      
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
            
    
            case android.R.id.home:
                finish();
                    break;
            case R.id.menu_settings:
                // Expert mode is checked again at selection time, so the settings screen opens
                // only while expert mode is still on.
                if(Preferences.getInstance().expertMode()) {
                   Intent i = new Intent(this ,ResultOverviewPreferencesActivity.class);
                   startActivity(i);
                }
                break;
            default:
                    // Returning false for unknown items lets other handlers process them.
                    result = false;
                    break;
            }
            return result;
    }


}

package cassandra.client.UI.reports;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cassandra.client.R;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;

import flowanalysis.problem.FlowAnalysisProblem;

/**
 * Explains what the specific analysis failure means. Used layout: detail.xml.
 */
public class ReportFailureDetailsView extends Activity {
    /**
     * Shows the problem at index problemNumber, which defaults to 0 when the extra is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load layout
        setContentView(R.layout.detail);

        TextView problemTitle = (TextView) findViewById(R.id.detail_title);
        TextView problemMessage = (TextView) findViewById(R.id.detail_message);

        // the position of the problem in the problem list
        int problemNumber = this.getIntent().getIntExtra("problemNumber", 0);
        // Requires the current app's status to still hold a non-null problem list containing that
        // index.
        FlowAnalysisProblem problem =
                AppList.getCurrentApp().getVerificationStatus().getProblemList().getProblems()
                        .get(problemNumber);

        problemTitle.setText(problem.getName());
        problemMessage.setText(problem.getLongDescription());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the expert settings get deactivated while this activity is still
        // active, this activity is closed
        if (!Preferences.getInstance().expertMode()) {
            // Checked on every resume, not only at creation.
            finish();
        }

    }
}

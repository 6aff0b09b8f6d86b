package cassandra.client.UI.reports;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cassandra.client.R;
import cassandra.client.UI.appdetails.ResultOverviewActivity;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;

import flowanalysis.AnalysisProblemList;
import flowanalysis.problem.FlowAnalysisProblem;
import flowanalysis.reports.Flow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Either of these can be shown here:
 * <ul>
 * <li>List of analysis errors</li>
 * <li>List of forbidden flows</li>
 * </ul>
 */
public class ProblemListView extends ListActivity {

    /** The TextView displaying the number of problems */
    private TextView problemNumberTextView;

    /**
     * The button that shows either the flow graph or a menu to download/send
     * the flow graph
     */
    private Button showFlowGraphButton;

    /** The button that directs the user to the result overview activity */
    private Button showOverviewButton;
    /**
     * indicates if problems that are currently displayed are flows or analysis
     * failures.
     */
    private boolean failure = false;

    /**
     * A non-null problem list on the current app's status means the analysis failed, and its
     * errors are listed. Otherwise the forbidden flows of the last result are listed and the
     * flow-graph and overview buttons are wired up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load the layout
        setContentView(R.layout.problem_list);

        problemNumberTextView = (TextView) findViewById(R.id.pl_problemNumber);
        showFlowGraphButton = (Button) findViewById(R.id.problem_list_show_flow_graph);
        showOverviewButton = (Button) findViewById(R.id.problem_list_button_all_results);

        // Final so the click listener can read it; the listener keeps this instance for id, hash
        // and file name.
        final App app = AppList.getCurrentApp();

        AnalysisStatus status = app.getVerificationStatus();

        // AnalysisProblemList indicates that an analysis error occured
        AnalysisProblemList analysisProblems = status.getProblemList();

        if (analysisProblems != null) {
            // Read by onListItemClick to choose which details activity opens.
            this.failure = true;
            // Failures have no flow graph, so the button is hidden and gets no listener; the
            // overview button gets none in this mode either.
            showFlowGraphButton.setVisibility(View.GONE);

            List<FlowAnalysisProblem> problems = analysisProblems.getProblems();
            // Exactly one uses singular wording; zero takes the plural form, e.g. "0 analysis
            // errors detected."
            if (problems.size() == 1) {
                problemNumberTextView.setText("One analysis error detected.");
            } else {
                problemNumberTextView.setText(problems.size() + " analysis errors detected.");
            }

            FailureListAdapter listAdapter = new FailureListAdapter(this, problems);
            setListAdapter(listAdapter);
        } else {
            List<Flow> flowList = status.getFlowsOfLastResult();
            if (flowList.size() == 1) {
                problemNumberTextView.setText("One forbidden flow detected.");
            } else {
                problemNumberTextView.setText(flowList.size() + " forbidden flows detected.");
            }
            FlowListAdapter listAdapter = new FlowListAdapter(this, flowList);
            setListAdapter(listAdapter);

            // Depending on the selected certification mode (server/local) and
            // rendering option (server/local) we deside whether to display
            // the flow graph directly or offer a menue for downloading or
            // sending the flow graph
            if (Preferences.getInstance().renderFlowGraphOnServer()
                    && !Preferences.getInstance().localCertification()) {
                // The label must match the branch the click listener takes: server rendering
                // counts only when certification is not local.
                showFlowGraphButton.setText(R.string.problem_list_show_flow_graph);
            } else if (Preferences.getInstance().localCertification()) {
                // Local certification takes precedence over the server-render setting.
                showFlowGraphButton.setText(R.string.problem_list_send_flow_graph);
            } else {
                showFlowGraphButton.setText(R.string.problem_list_download_flow_graph);
            }

            // Setup the button that shows the detailed result list
            showOverviewButton.setOnClickListener(new OnClickListener() {
                public void onClick(View item) {
                    Intent i = new Intent(ProblemListView.this, ResultOverviewActivity.class);
                    startActivity(i);
                }
            });

            // set the button that shows the flow graph/download/send menue
            showFlowGraphButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    String url;
                    Intent i;
                    // Read up front but only written out in the local-certification branch.
                    String flowGraphAsDot = app.getFlowGraph();

                    // The flow graph will be displayed or downloaded from the
                    // server
                    if (Preferences.getInstance().renderFlowGraphOnServer()
                            && !Preferences.getInstance().localCertification()) {

                        // get the url of the svg file on the server
                        url =
                                Preferences.getInstance().getServerURL() + "apps/" + app.getId()
                                        + "/" + app.getHash() + ".svg";
                        // launch the webbrowser
                        i = new Intent(Intent.ACTION_VIEW);
                        // The server URL is joined directly to "apps/", so it must end with a
                        // slash; e.g. id 7 and hash ab give <server>apps/7/ab.svg.
                        i.setData(Uri.parse(url));
                        startActivity(i);

                        // The flow graph will be sent to another application
                        // (i.e. graphviz)
                    } else {
                        // Shared by the file and the link variant, which differ only in MIME type
                        // and extras.
                        i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"receiver@mail.example"});

                        i.putExtra(Intent.EXTRA_SUBJECT, "Flow Graph for "
                                + AppList.getCurrentApp().getName());

                        // The app name goes into the file name as is, e.g. app "Foo" gives
                        // flowGraphFoo.dot; FileWriter overwrites an existing file of that name.
                        String flowGraphFileName = "flowGraph" + app.getName() + ".dot";
                        File temppath =
                                new File(Environment.getExternalStorageDirectory(),
                                        "Android/data/cassandra.client/flowgraphs");

                        // mkdirs also creates missing parents; its result is not checked, so a
                        // failure surfaces as an IOException when writing.
                        if (!temppath.exists()) {
                            temppath.mkdirs();
                        }

                        // Using graphviz necessitates sending the graph as
                        // file instead of text
                        if (Preferences.getInstance().localCertification()) {
                            File flowGraphDotFile = new File(temppath, flowGraphFileName);
                            BufferedWriter writer = null;
                            try {
                                writer = new BufferedWriter(new FileWriter(flowGraphDotFile));
                                writer.write(flowGraphAsDot);
                            } catch (IOException e) {
                                // A write failure is only logged, and no share chooser starts.
                                e.printStackTrace();
                                return;
                            } finally {
                                // writer stays null when the FileWriter could not be opened.
                                if (writer != null) {
                                    try {
                                        writer.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }

                            Uri flowGraphUri = Uri.fromFile(flowGraphDotFile);
                            i.putExtra(Intent.EXTRA_TEXT,
                                    "You have analysed the application \""
                                            + AppList.getCurrentApp().getName()
                                            + "\"."
                                            + "This Email contains the computed flow graph in dot format. "
                                            + "You can use i.e. GraphViz to open this file.");
                            // The graphviz MIME type lets the chooser offer apps that open dot
                            // files.
                            i.setType("text/vnd.graphviz");
                            i.putExtra(Intent.EXTRA_STREAM, flowGraphUri);
                            startActivity(Intent.createChooser(i, "Share Flow Graph"));

                            // Using a webbrowser necessitates sending a link
                        } else {
                            // The email MIME type limits the chooser to mail apps; the body links
                            // both the .svg and .dot forms using the same server URL pattern.
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_TEXT, "You have analysed the application \""
                                    + AppList.getCurrentApp().getName()
                                    + "\"."
                                    + "You can download the graph as"
                                    + " svg image under the following link:\n\n"
                                    + Preferences.getInstance().getServerURL() + "apps/"
                                    + app.getId() + "/" + app.getHash() + ".svg"
                                    + "\n\nYou can also download the graph as dot file and use "
                                    + "i.e. GraphViz to open the dot file:\n\n"
                                    + Preferences.getInstance().getServerURL() + "apps/"
                                    + app.getId() + "/" + app.getHash() + ".dot");
                            startActivity(Intent.createChooser(i, "Download Flow Graph"));
                        }
                    }
                }
            });
        }

        ActionBar bar = getActionBar();
        // Runs in both modes; Up is handled in onOptionsItemSelected by finishing.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(AppList.getCurrentApp().getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled; returning false leaves other items to default handling.
        switch (item.getItemId()) {
            // This ID represents the Home or Up button.
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        super.onListItemClick(l, view, position, id);

        Intent i;
        if (failure) {
            i = new Intent(view.getContext(), ReportFailureDetailsView.class);
        } else {
            i = new Intent(view.getContext(), ReportFlowDetailsView.class);
        }

        // we need to pass the number of the selected problem to the
        // details view
        i.putExtra("problemNumber", position);
        // the details view should use the flows of the last result instead of
        // the combined result of all analyses
        i.putExtra("problemsOfAllAnalyses", false);

        // position indexes the same list the adapter showed: the failure problems, or the flows of
        // the last result, which is why problemsOfAllAnalyses is false.
        startActivity(i);
    }
}

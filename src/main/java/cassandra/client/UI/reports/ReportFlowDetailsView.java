package cassandra.client.UI.reports;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cassandra.client.R;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;

import flowanalysis.reports.Flow;
import flowanalysis.reports.FlowNode;

import java.util.ArrayList;
import java.util.List;

import utils.Pair;

/**
 * This Activity shows the details of a flow by displaying information
 * depending on the flow infos.
 */
public class ReportFlowDetailsView extends Activity {

    /**
     * Replaces the detail message with a table: one row per detail pair of each node, and an arrow
     * block between consecutive nodes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load layout
        setContentView(R.layout.detail);

        TextView problemTitle = (TextView) findViewById(R.id.detail_title);
        TextView problemMessage = (TextView) findViewById(R.id.detail_message);

        Flow flow = null;
        // get the position of the problem in the problems list
        int problemNumber = this.getIntent().getIntExtra("problemNumber", 0);

        // check what list of problems will be displayed: the result of the last
        // analysis or the combined result of all analyses 
        boolean problemsOfAllAnalyses = getIntent().getBooleanExtra("problemsOfAllAnalyses", true);

        // get the selected problem of the list of problems that should get displayed
        if (!problemsOfAllAnalyses) {
            // Matches ProblemListView, whose adapter lists these flows, so its position is valid
            // here.
            flow = AppList.getCurrentApp().getVerificationStatus().getFlowsOfLastResult().get(
                    problemNumber);
        } else {
            // Copied into a list to read by index; the index follows getFlows' iteration order,
            // which must match the list the caller showed.
            List<Flow> flows = new ArrayList<Flow>();
            flows.addAll(AppList.getCurrentApp().getCertificationResultSummary().getFlows());
            flow = flows.get(problemNumber);
        }

        problemTitle.setText(flow.getName());

        List<FlowNode> flowNodeList = flow.getNodes();

        // labels of the source and sink categories of the flow
        String sourceDescription =
                AppList.getCurrentApp().getPolicy().getSourceLabel(flow.getSourceCategory());
        // Both labels are looked up once; only category rows of the first and last node use them.
        String sinkDescription =
                AppList.getCurrentApp().getPolicy().getSinkLabel(flow.getSinkCategory());

        // for the (internal) display a intermediate TabeLayout is used
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.detail_linearlayout);
        // The layout is stretched and the message view removed; the table added at the end takes
        // the message's place under the title.
        linearLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        linearLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.removeView(problemMessage);

        TableLayout.LayoutParams layoutForTableLayout =
                new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        ScrollView.LayoutParams.MATCH_PARENT);
        TableLayout tableLayout = new TableLayout(this);
        tableLayout.setLayoutParams(layoutForTableLayout);

        // each flow consists of several nodes that components it. For each
        // node we also display all additional information of it. Those information
        // can be the type of the node or any other additional key-value reference
        for (FlowNode informationFlowNode : flowNodeList) {
            // Each detail pair becomes one row: key in gray on the left, value in black filling
            // the rest.
            for (Pair<String, String> relevantObject : informationFlowNode.getDetails()) {
                // Here we display relevant information like type and value of an flowobject
                RelativeLayout relativeLayoutType = new RelativeLayout(this);
                LinearLayout.LayoutParams paramsType = new TableRow.LayoutParams(
                        ScrollView.LayoutParams.MATCH_PARENT,
                        ScrollView.LayoutParams.MATCH_PARENT);
                relativeLayoutType.setLayoutParams(paramsType);

                TextView textViewType = new TextView(this);
                // Textview Values
                RelativeLayout.LayoutParams textViewTypeLayoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewTypeLayoutParams.setMargins(5, 2, 0, 4);
                textViewType.setLayoutParams(textViewTypeLayoutParams);
                textViewType.setGravity(Gravity.CENTER_VERTICAL);
                textViewType.setTextColor(Color.GRAY);
                // A fixed 5-em width keeps the key column aligned across rows.
                textViewType.setEms(5);
                textViewType.setText(relevantObject.first);

                // Add the textviews to the relative layout of this row
                relativeLayoutType.addView(textViewType);

                // Textview for the content of a flowobject
                TextView textViewContent = new TextView(this);
                // Textview Values
                TableRow.LayoutParams textViewContentLayoutParams =
                        new TableRow.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
                                ScrollView.LayoutParams.WRAP_CONTENT, 1.0f);
                // Weight 1.0 lets the value take the remaining row width.
                textViewContentLayoutParams.setMargins(0, 2, 1, 4);
                textViewContent.setLayoutParams(textViewContentLayoutParams);
                textViewContent.setGravity(Gravity.CENTER_VERTICAL);
                textViewContent.setTextColor(Color.BLACK);
                // If the relevantObject is from Type Category
                if (relevantObject.first.equals("category")) {
                    // If the object is the first object of the flowNodeTable
                    if (flowNodeList.indexOf(informationFlowNode) == 0) {
                        // A category row shows the policy label rather than the raw value: source
                        // for the first node, sink for the last, empty for nodes in between. With
                        // a single node, index 0 wins, so only the source label appears. indexOf
                        // returns the first equal node, so a repeated node is placed by its first
                        // position.
                        textViewContent.setText(sourceDescription);
                    } else
                    // If the object is the last object of the flowNodeTable
                    if (flowNodeList.indexOf(informationFlowNode) == flowNodeList.size() - 1) {
                        textViewContent.setText(sinkDescription);
                    }
                } else {
                    textViewContent.setText(relevantObject.second);
                }

                // Define new tablerowlayout to get minimum offset between the elements
                // in the rows
                TableRow.LayoutParams tableRowLayoutParam = new TableRow.LayoutParams(
                        ScrollView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The light-gray row background shows through the cell margins and forms the grid
                // lines.
                tableRowLayoutParam.setMargins(1, 1, 1, 1);

                // New tableRow for this flowobject
                TableRow tableRow = new TableRow(this);
                // Set the color of the table grid. Hacky but it works
                tableRow.setBackgroundColor(Color.LTGRAY);
                tableRow.setLayoutParams(tableRowLayoutParam);
                // Add the relativeLayout to the Tablerow
                tableRow.addView(relativeLayoutType);
                tableRow.addView(textViewContent);
                tableLayout.addView(tableRow);
            }

            // Do only add an arrow image if a next informationflownode is present
            if (flowNodeList.indexOf(informationFlowNode) + 1 < flowNodeList.size()) {
                // Setting the specific arrow parameters
                ImageView arrowImageView = new ImageView(this);
                // An arrow follows every node but the last, e.g. 3 nodes give 2 arrows.
                arrowImageView.setImageResource(R.drawable.redarrow64);
                arrowImageView.setAdjustViewBounds(true);
                // The 64-pixel cap takes effect because adjustViewBounds is on.
                arrowImageView.setMaxHeight(64);
                RelativeLayout.LayoutParams arrowImageLayout =
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                arrowImageLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                arrowImageLayout.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                arrowImageView.setLayoutParams(arrowImageLayout);
                // Setting the specific flows into text parameters
                TextView arrow = new TextView(this);
                RelativeLayout.LayoutParams arrowLayout =
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                arrowLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                arrowLayout.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                arrowLayout.setMargins(0, 5, 0, 5);
                arrow.setLayoutParams(arrowLayout);
                arrow.setGravity(Gravity.CENTER_HORIZONTAL);
                arrow.setText("\nflows into\n");

                // Add both items to a relativelayout
                RelativeLayout relativeLayoutArrow = new RelativeLayout(this);
                RelativeLayout.LayoutParams paramsType = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                relativeLayoutArrow.setLayoutParams(paramsType);
                relativeLayoutArrow.addView(arrowImageView);
                relativeLayoutArrow.addView(arrow);

                tableLayout.addView(relativeLayoutArrow);
            }
        }

        // Added last, so the table sits after the title in the vertical layout.
        linearLayout.addView(tableLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the expert settings get deactivated while this activity is still
        // active, this activity is closed
        if (!Preferences.getInstance().expertMode()) {
            // Checked on every resume, so turning expert mode off closes this view when returning
            // to it.
            finish();
        }

    }
}

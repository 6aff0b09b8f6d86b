/*
 * Shows the forbidden flows of the last result, one line of text per flow, in rows built from
 * cell_problem. The text follows the same rules as FailureListAdapter: in non-expert mode it names
 * only the source label, and otherwise it names the source and sink labels the policy gives for
 * the flow's categories. It falls back to a fixed message when the sink category is null.
 */
package cassandra.client.UI.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cassandra.client.R;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;

import flowanalysis.reports.Flow;

import java.util.List;

/**
 * Implements the flow list adapter. Used to display the forbidden flows of
 * the last result.
 */
public class FlowListAdapter extends ArrayAdapter<Flow> {

    private Context context;
    private List<Flow> listOfFlows;

    /**
     * Keeps its own reference to flowList so getView can index the same list whose size the
     * ArrayAdapter reports.
     */
    public FlowListAdapter(Context context, List<Flow> flowList) {
        super(context, R.layout.cell_problem, flowList);
        this.context = context;
        this.listOfFlows = flowList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = null;

        // check for a re-usable View
        if (convertView != null) {
            cell = convertView;
        } else {
            // create a View from XML Skeleton
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only runs when no recycled row is offered, so each position either reuses or
            // inflates exactly one view.
            cell = inflater.inflate(R.layout.cell_problem, null);
        }

        // get the flow and its source and sink categories
        Flow flow = listOfFlows.get(position);
        String flowSourceCategory = flow.getSourceCategory();
        String flowSinkCategory = flow.getSinkCategory();

        // describe the flow
        String flowDescription = null;
        // The expert-mode check comes first, so a non-expert user never sees a sink label, even
        // when both categories are known.
        if (!Preferences.getInstance().expertMode() && flowSourceCategory != null) {
            String srcLabel = AppList.getCurrentApp().getPolicy()
                    .getSourceLabel(flowSourceCategory);
            flowDescription = "The application " + AppList.getCurrentApp().getName()
                    + " could publish your \"" + srcLabel + "\".";
        } else if (flowSourceCategory != null && flowSinkCategory != null) {
            // Both labels come from the current app's policy at draw time, so they follow the app
            // selected when the row is drawn.
            String snkLabel = AppList.getCurrentApp().getPolicy().getSinkLabel(flowSinkCategory);
            String srcLabel = AppList.getCurrentApp().getPolicy().getSourceLabel(flowSourceCategory);
            flowDescription = "Forbidden Flow from \"" + srcLabel + "\" to \"" + snkLabel + "\".";
        } else if (flowSinkCategory != null) {
            String snkLabel = AppList.getCurrentApp().getPolicy().getSinkLabel(flowSinkCategory);
            flowDescription = "Forbidden Flow to \"" + snkLabel + "\".";
        } else {
            // Reached when the sink is null and either the source is null or expert mode is on.
            flowDescription =
                    "Forbidden Flow into forbidden sink. " + "The sink category is unknown.";
        }

        // and set the text of the cell
        TextView flowDescriptionText = (TextView) cell.findViewById(R.id.problemText);
        // Always sets the text, so a reused row never keeps the description of another flow.
        flowDescriptionText.setText(flowDescription);

        return cell;
    }
}

/*
 * Turns each analysis problem into one line of text in a list row built from the cell_problem
 * layout, reusing a recycled row when the list offers one. Forbidden-flow problems are worded from
 * their flow's source and sink categories, which are turned into labels through the current app's
 * policy, and the wording depends on expert mode. Every other problem supplies its own short
 * description. Items are read by position from the same list that was passed to the ArrayAdapter
 * constructor.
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

import flowanalysis.problem.FlowAnalysisProblem;
import flowanalysis.problem.ForbiddenFlowProblem;
import flowanalysis.reports.Flow;

import java.util.List;

/**
 * Implements the adapter used for the failure list.
 */
public class FailureListAdapter extends ArrayAdapter<FlowAnalysisProblem> {

    private Context context;
    private List<FlowAnalysisProblem> problemList;

    /**
     * The list is both handed to ArrayAdapter, which reports the row count, and kept in
     * problemList, so getView indexes the same list object.
     */
    public FailureListAdapter(Context context, List<FlowAnalysisProblem> problems) {
        super(context, R.layout.cell_problem, problems);
        this.context = context;
        this.problemList = problems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = null;

        // check for a re-usable View
        if (convertView != null) {
            // A recycled row is updated in place, and its text is always overwritten below, so no
            // text from an earlier problem stays visible.
            cell = convertView;
        } else {
            // create a View from XML Skeleton
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent returns the bare cell_problem view, not attached to any
            // parent.
            cell = inflater.inflate(R.layout.cell_problem, null);
        }
        // get the problem and build its short description
        String failureDescription = null;
        FlowAnalysisProblem failure = problemList.get(position);

        // Forbidden flows are described by their source and sink categories,
        // all other problems use their own short description.
        if (failure instanceof ForbiddenFlowProblem) {
            Flow flow = ((ForbiddenFlowProblem) failure).getFlow();
            String flowSourceCategory = flow.getSourceCategory();
            String flowSinkCategory = flow.getSinkCategory();

            // In non-expert-mode the source is translated to natural language
            if (!Preferences.getInstance().expertMode() && flowSourceCategory != null) {
                String srcLabel = AppList.getCurrentApp().getPolicy().getSourceLabel(
                        flowSourceCategory);
                failureDescription = "The application " + AppList.getCurrentApp().getName()
                        + " could publish your \"" + srcLabel + "\".";
                // otherwise we display the flow
            } else if (flowSourceCategory != null && flowSinkCategory != null) {
                String snkLabel = AppList.getCurrentApp().getPolicy().getSinkLabel(
                        flowSinkCategory);
                String srcLabel = AppList.getCurrentApp().getPolicy().getSourceLabel(
                        flowSourceCategory);
                failureDescription = "Forbidden Flow from \"" + srcLabel + "\" to \"" + snkLabel
                        + "\".";
            } else if (flowSinkCategory != null) {
                String snkLabel = AppList.getCurrentApp().getPolicy().getSinkLabel(
                        flowSinkCategory);
                failureDescription = "Forbidden Flow to \"" + snkLabel + "\".";
            } else {
                // Covers a null sink with either a null source, or a known source while expert
                // mode is on.
                failureDescription = "Forbidden Flow into forbidden sink. The sink category is unknown.";
            }

        } else {
            failureDescription = failure.getShortDescription();
        }

        // The cell_problem layout must contain problemText, or this lookup returns null and
        // setText fails.
        TextView problemText = (TextView) cell.findViewById(R.id.problemText);
        problemText.setText(failureDescription);

        return cell;
    }

}

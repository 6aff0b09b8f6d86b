/*
 * Collects the forbidden flows of the data-flow analysis and keeps only one flow for each pair of
 * source category and sink category.
 */
package flowanalysis.DF.reports;

import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.Flow;

public class DFCertificationResult extends CertificationResult {

	private static final long serialVersionUID = 7149951148891050360L;

	@Override
	public void addPotentialForbiddenFlow(Flow flow) {
		DataFlow dataFlow = (DataFlow) flow;
		// only one flow per source/sink category pair is recorded
		DataFlow addedFlowWithSameSourceAndSinkCategory = null;
		for (Flow aFlow : forbiddenFlows) {
			if (aFlow.getSourceCategory().equals(dataFlow.getSourceCategory())
					&& aFlow.getSinkCategory().equals(dataFlow.getSinkCategory())) {
				addedFlowWithSameSourceAndSinkCategory = (DataFlow) aFlow;
				break;
			}
		}
		// The first flow recorded for a pair is kept and later flows with the same pair are
		// dropped; a flow that is not a DataFlow fails the cast above.
		if (addedFlowWithSameSourceAndSinkCategory == null)
			forbiddenFlows.add(flow);
	}

}

package flowanalysis.IF.reports;

import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.Flow;

public class IFCertificationResult extends CertificationResult {
	private static final long serialVersionUID = -1657964760961931993L;

	/**
	 * Keeps at most one forbidden flow per source/sink category pair; an implicit flow replaces an
	 * explicit one, and any other duplicate is dropped, keeping the earlier one. Both the flow and
	 * those already stored must be InformationFlow.
	 */
	@Override
	public void addPotentialForbiddenFlow(Flow flow) {
		InformationFlow iFlow = (InformationFlow) flow;
		
		// check if there is already an added flow with the same source and sink category
		InformationFlow addedFlowWithSameSourceAndSinkCategory = null;
		// Stops at the first match, which is the only entry the rule above can have left for a
		// pair.
		for(Flow aFlow : forbiddenFlows) {
			if(aFlow.getSourceCategory().equals(iFlow.getSourceCategory()) && aFlow.getSinkCategory().equals(iFlow.getSinkCategory())) {
				addedFlowWithSameSourceAndSinkCategory = (InformationFlow) aFlow;
				break;
			}
		}
		
		// if not -> add the flow
		if(addedFlowWithSameSourceAndSinkCategory == null) {
			forbiddenFlows.add(flow);
		}
		// if the found added flow is explicit and the current flow is implicit,
		// then the implicit one replaces the explicit one
		else if(addedFlowWithSameSourceAndSinkCategory.isImplicit() == false && iFlow.isImplicit() == true) {
			forbiddenFlows.remove(addedFlowWithSameSourceAndSinkCategory);
			forbiddenFlows.add(flow);
		}
	}
}

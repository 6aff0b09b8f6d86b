package cassandra.client.model;

import data.DexWrapper;

import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.policy.JsonPolicyFactory;
import flowanalysis.policy.Policy;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * This class is used during the verification process when the
 * user has chosen the "expert mode" setting in the preference menu. It controls how a user
 * selected policy can be retrieved and transformed into a {@link Policy}.
 */
public class CustomPolicy extends PolicyChoiceProvider {
	
	private AnalysisStatus analysisStatus;
	
	public CustomPolicy(AnalysisStatus analysisStatus) {
		this.analysisStatus = analysisStatus;
	}



	@Override
	public Policy createPolicy(DexWrapper dex, File template) throws InvalidPolicyException {
		// Only selected items reach the factory; the sets drop duplicate identifiers.
		return JsonPolicyFactory.parsePolicy(
				getSelectedSourceIdentifiersAsHashSet(), getSelectedSinkIdentifiersAsHashSet(), dex, template);
	}
	
	/**
	 * Method can return the selected source identifiers in the form of an {@link HashSet}, since it is
	 * required to put out the source information to the CAOS framework.
	 * @return	{@link HashSet}, all selected source items' identifiers.
	 */
	private HashSet<String> getSelectedSourceIdentifiersAsHashSet() {
		HashSet<String> s = new HashSet<String>();
		for(PolicyItem p : sources ) {
			if(p.isSelected()) {
				s.add(p.getIdentifier());
			}
		}
		return s;
	}
	
	/**
	 * Method can return the selected sink identifiers in the form of an {@link HashSet}, since it is
	 * required to put out the sink information to the CAOS framework.
	 * @return	{@link HashSet}, all selected sink items' identifiers.
	 */
	private HashSet<String> getSelectedSinkIdentifiersAsHashSet() {
		HashSet<String> s = new HashSet<String>();
		for(PolicyItem p : sinks ) {
			if(p.isSelected()) {
				s.add(p.getIdentifier());
			}
		}
		return s;
	}
	
	
	/**
	 * Method can check if any of the {@link PolicyItem}'s inside of a given {@link List} have been
	 * selected.
	 * @return	True, in case that none is activated.
	 */
	private boolean isNoPolicyItemSelected(List<PolicyItem> list) {
		// An empty list counts as nothing selected.
		for(PolicyItem p : list ) {
			if(p.isSelected()) {
				return false;
			}
		}
		return true;
	}
	
	
	@Override
	public AnalysisStatus.NonValidReason isValid() {
		// Writing the field directly marks the status CERTIFIED without notifying observers. No
		// sources and no sinks gives EMPTY_POLICY, no sources alone gives EMPTY_SOURCES, and no
		// sinks alone gives EMPTY_SINKS.
		if( isNoPolicyItemSelected(sources) ) {
			analysisStatus.status = AnalysisStatus.PolicyStatus.CERTIFIED;
			return ( isNoPolicyItemSelected(sinks) ? AnalysisStatus.NonValidReason.EMPTY_POLICY : AnalysisStatus.NonValidReason.EMPTY_SOURCES);
		} else if( isNoPolicyItemSelected(sinks) ) {
			analysisStatus.status = AnalysisStatus.PolicyStatus.CERTIFIED;
			return AnalysisStatus.NonValidReason.EMPTY_SINKS;
		}
		return AnalysisStatus.NonValidReason.VALID;
	}
}

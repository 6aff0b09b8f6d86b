package cassandra.client.model;

import data.DexWrapper;

import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.policy.Policy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PolicyChoiceProvider extends PolicyLabelProvider {


	/**
	 * @return the identifiers of the selected sources as list
	 */
	public List<String> getSelectedSourceIdentifiersAsList() {
		// Identifiers keep the order of the source list; an empty list means nothing is selected.
		List<String> s = new ArrayList<String>();
		for (PolicyItem p : sources) {
			if (p.isSelected()) {
				s.add(p.getIdentifier());
			}
		}
		return s;

	}
	
	/**
	 * @return the identifiers of the selected sinks as list
	 */
	public List<String> getSelectedSinkIdentifiersAsList() {
		List<String> s = new ArrayList<String>();
		for (PolicyItem p : sinks) {
			if (p.isSelected()) {
				s.add(p.getIdentifier());
			}
		}
		return s;

	}

	/**
	 * Method returning the identifiers of the selected sources as a
	 * comma separated string
	 * 
	 * @return the identifiers as comma separated string
	 */
	public String getSelectedSourceIdentifiersAsString() {
		StringBuilder sb = new StringBuilder("");
		for (PolicyItem item : sources) {
			if (item.isSelected()) {
				sb.append(item.getIdentifier()).append(",");
			}
		}
		// Every identifier is followed by a comma, e.g. "a,b,". With nothing selected the result
		// is a single "," rather than an empty string.
		if (sb.length() == 0) {
			sb.append(",");
		}
		return sb.toString();
	}
	
	/**
	 * Method returning the identifiers of the selected sinks as a
	 * comma separated string
	 * 
	 * @return the identifiers as comma separated string
	 */
	public String getSelectedSinkIdentifiersAsString() {
		StringBuilder sb = new StringBuilder("");
		for (PolicyItem item : sinks) {
			if (item.isSelected()) {
				sb.append(item.getIdentifier()).append(",");
			}
		}
		if (sb.length() == 0) {
			sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Creates a policy for the given app
	 * 
	 * @param wrapper
	 * @param appFile
	 * @throws InvalidPolicyException
	 */
	public abstract Policy createPolicy(DexWrapper wrapper, java.io.File appFile)
			throws InvalidPolicyException;
	
	
	/**
	 * Reports whether the current choice can be used. Implementations may update the shared
	 * analysis status as a side effect.
	 */
	public abstract AnalysisStatus.NonValidReason isValid();
}

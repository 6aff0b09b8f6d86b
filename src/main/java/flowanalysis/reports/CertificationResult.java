package flowanalysis.reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An analysis creates a result for every certified setting with the given set of security policies.
 * The result contains information regarding the selected sources and sinks, as well as regarding potential 
 * forbidden flows found by the respective analysis. 
 */
public abstract class CertificationResult implements Serializable {
	
	/** Version tracking for serialization. */
	private static final long serialVersionUID = -34022811029020310L;
	
	/** Source identifiers relevant for certification. */
	private List<String> selectedSourceIdentifiers;

	/** Sink identifiers relevant for certification. */
	private List<String> selectedSinkIdentifiers;

	/** Forbidden flows found during certification. */
	protected List<Flow> forbiddenFlows = new ArrayList<Flow>();

	
	/**
	 * Is the certification result positive?
	 * 
	 * @return <code>true</code>, only if no potentially forbidden flows were detected.
	 */
	public boolean isPositive() {
		// Depends only on the flow list, so a result with no flows is positive even when no
		// sources or sinks are selected.
		return this.forbiddenFlows.isEmpty();
	}
	
	/**
	 * Return a list of forbidden flows found by the respective analysis.
	 * 
	 * @return The "forbidden" flow descriptions created during certification.
	 */
	public List<Flow> getPotentialForbiddenFlows() {
		// The live list is returned, so adding to it changes isPositive.
		return this.forbiddenFlows;
	}
	
	/**
	 * Return the information on selected sources, those that may transfer values, relevant for certification.
	 * 
	 * @return A list of all selected sources for this certification result.
	 */
	public List<String> getSelectedSourceCategories() {
		// Null until the setter is called. CertificationResultSummary iterates this list when
		// integrating a result, so it must be set first.
		return selectedSourceIdentifiers;
	}
	
	/**
	 * Set the information on selected sources, those that may transfer values, relevant for certification.
	 * 
	 * @param sources List of sources currently selected to be certified with this analysis (only relevant ones!)
	 */
	public void setSelectedSourceCategories (List<String> sources) {
		// The list is stored as given, not copied.
		selectedSourceIdentifiers = sources;
	}
	
	/**
	 * Return the information on selected sinks, those that may receive values, relevant for certification.
	 * 
	 * @return A list of all selected sinks for this certification result.
	 */
	public List<String> getSelectedSinkCategories() {
		// Null until setSelectedSinkCategories is called; the summary iterates it like the source
		// list.
		return selectedSinkIdentifiers;
	}
	
	/**
	 * Set the information on selected sinks, those that may receive values, relevant for certification.
	 * 
	 * @param sinks List of sinks currently selected to be certified with this analysis (only relevant ones!)
	 */
	public void setSelectedSinkCategories(List<String> sinks) {
		selectedSinkIdentifiers = sinks;
	}
	
	/**
	 * Subclasses decide how a flow is recorded, usually in the protected forbiddenFlows list that
	 * isPositive reads.
	 */
	public abstract void addPotentialForbiddenFlow(Flow forbiddenSignature);
}

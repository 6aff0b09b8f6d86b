package flowanalysis.reports;

import flowanalysis.reports.exceptions.ResultIntegrationFailedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@code CertificationResultSummary} allows evaluating the outcome of certification for different sets of policies.
 * Results are identified by the name of certification module and the sources and sinks relevant
 * for this analysis run.
 */
public class CertificationResultSummary implements Serializable {
	
	/** Version tracking for serialization. */
	private static final long serialVersionUID = -9021273137986562836L;
	
	/** The set of all potentially forbidden flows that occurred in this certification step. */
	private HashSet<Flow> potentialFlows = new HashSet<Flow>();

	/** The name of the certification module, for which this summary stores the respective results. */
	private String certificationModule;

	/** The list of source categories, relevant for certifying the associated application. */
	private ArrayList<String> sources;

	/** The list of sink categories, relevant for certifying the associated application. */
	private ArrayList<String> sinks;
	
	/** 
	 * Map strings of the form STRING_SOURCE + "->" + STRING_SINK to the respective source-sink-pair.
	 */
	private HashMap<String, SourceSinkStatus> sourceSinkPairs;
	

	/**
	 * Create a new {@code CertificationResultSummary}, to hold the situation after a certain module has been called
	 * that uses the given sources and sinks.
	 * 
	 * @param certificationModuleName The name of the associated module.
	 * @param sources The associated source names.
	 * @param sinks The associated sink names.
	 */
	public CertificationResultSummary(String certificationModuleName, 
									  ArrayList<String> sources, 
									  ArrayList<String> sinks) {
		this.certificationModule = certificationModuleName;
		// Both lists are kept as given; later changes to them do not add or remove pairs.
		this.sources = sources;
		this.sinks = sinks;

		// Note: we store the source/sink-pairs in a Map<String, SourceSinkStatus>, 
		//		 by storing the key as "fromSource + "->" + toSink" (STRING_SOURCE and STRING_SINK); see getKey()
		this.sourceSinkPairs = new HashMap<String, SourceSinkStatus>();
		// Creates one UNKNOWN entry per source and sink combination, e.g. 2 sources and 3 sinks
		// give 6 entries. Duplicate names collapse onto one key. If either list is empty there are
		// no pairs.
		for (String source : this.sources) {
			for (String sink : this.sinks) {
				// create the associated key used within the map for linking source/sink to a SourceSinkStatus
				this.sourceSinkPairs.put(getKey(source, sink), 
										 new SourceSinkStatus(source, 
												sink, 
												SourceSinkStatus.SourceSinkStatusType.UNKNOWN));
			}
		}
	}

	
	/**
	 * Returns the name of the certification module, for which this summary stores results.
	 * 
	 * @return The name of the associated certification module.
	 */
	public String getCertificationModule(){
		return this.certificationModule;
	}
	
	
	/**
	 * Check if attempted prior certification(s) delivered results.
	 * 
	 * @return <code>true</code>, if at least one result is available. <code>false</code>, if all pairs have 
	 * 		   unknown status and the lists of potentially forbidden flows is empty.
	 */
	public boolean hasResults() {
		// True once any pair has left UNKNOWN or any flow has been stored.
		return(this.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.SECURE).size() + 
			   this.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.INSECURE).size() > 0 || 
			   this.potentialFlows.size() > 0);
	}
	
	
	/**
	 * Check status of the given application, whether no forbidden flow and no insecure source/sink-pair is known.
	 * 
	 * @return <code>true</code>, if no potentially forbidden flow and no insecure source-sink-pair exists.
	 */
	public boolean isPositive() {
		// UNKNOWN pairs do not count against the result, so an unchecked summary is positive;
		// isComplete reports coverage separately.
		return(this.potentialFlows.size() == 0 && 
			   this.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.INSECURE).size() == 0);
	}	

	/**
	 * Check, if all source-sink selections have been processed by the underlying analysis.
	 * 
	 * @return <code>true</code>, if no source/sink-pair has been left unchecked.
	 */
	public boolean isComplete() {
		// With no pairs at all, this returns true.
		return (this.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.UNKNOWN).size() == 0);
	}
	
	
	/**
	 * Get the list of distinct source categories selected in the associated security policy.
	 * 
	 * @return Source categories relevant for this application.
	 */
	public List<String> getSources(){
		return this.sources;
	}
	
	/**
	 * Get the list of distinct sink categories selected in the associated security policy.
	 * 
	 * @return Sink categories relevant for this application.
	 */
	public List<String> getSinks(){
		return this.sinks;
	}
	
	
	/**
	 * Get all (potentially forbidden) flows returned by a certification module.
	 * 
	 * @return Flows returned by certification module.
	 */
	public HashSet<Flow> getFlows() {
		return this.potentialFlows;
	}
	
	
	/**
	 * A "key" string, which shall be used for linking a pair of source and sink to a 
	 * {@code SourceSinkStatus} in the Map sourceSinkPairs.
	 *  
	 * @param sourceCategory Source of the source/sink-pair.
	 * @param sinkCategory Sink of the source/sink-pair.
	 * @return "String(source) + '->' + String(sink)".
	 */
	private static String getKey(String sourceCategory, String sinkCategory) {
		// Names that contain "->" can share a key, e.g. source "a->b" with sink "c" and source "a"
		// with sink "b->c" both give "a->b->c".
		return (sourceCategory + "->" + sinkCategory);		
	}
	
	
	/**
	 * Get the set of all source-sink-pairs with the given {@code SourceSinkStatusType}.
	 * 
	 * @param type The type of source-sink-pairs to search.
	 * @return The set of all pairs with the given type -- e.g., all pairs with status secure.
	 */
	public Set<SourceSinkStatus> getPairsOfType(SourceSinkStatus.SourceSinkStatusType type) {
		// A new set is built on each call, but it holds the live status objects, so setPairType on
		// them changes this summary.
		Set<SourceSinkStatus> pairs = new HashSet<SourceSinkStatus>();
		for (SourceSinkStatus pair: this.sourceSinkPairs.values()) {
			if (pair.getPairType().equals(type)) {
				pairs.add(pair);
			}
		}
		return pairs;
	}
	
	
	/**
	 * Get the {@code SourceSinkStatus} with the given source and sink.
	 * 
	 * @param sourceCategory The source category associated with the status.
	 * @param sinkCategory The sink category associated with the status.
	 * @return The respective {@code SourceSinkStatus}.
	 */
	private SourceSinkStatus getPairWith(String sourceCategory, String sinkCategory) {
		// Returns null for a combination not given to the constructor.
		return sourceSinkPairs.get(getKey(sourceCategory, sinkCategory));
	}
	
	
	/**
	 * Count the number of items with the given source and type.
	 * 
	 * @param sourceCategory Source category to check.
	 * @param pairType Type of source-sink association to process.
	 * @return The number of associations with the given source.
	 */
	public int numberOfItemsWithSource(String sourceCategory, SourceSinkStatus.SourceSinkStatusType pairType) {
		int size = 0;
		for (SourceSinkStatus pair: getPairsOfType(pairType)) {
			if (pair.getSourceCategory().equals(sourceCategory))
				size++;
		}
		return size;
	}
	
	/**
	 * Count the number of items with the given sink and type.
	 * 
	 * @param sinkCategory Sink category to check.
	 * @param pairType Type of source-sink association to process.
	 * @return The number of associations with the given sink.
	 */
	public int numberOfItemsWithSink(String sinkCategory, SourceSinkStatus.SourceSinkStatusType pairType) {
		int size = 0;
		for (SourceSinkStatus pair: getPairsOfType(pairType)) {
			if (pair.getSinkCategory().equals(sinkCategory))
				size++;
		}
		return size;
	}
	
	
	/**
	 * Integrate the given certification result into the {@code CertificationResultSummary} object.
	 * 
	 * @param certResult The certification results to integrate.
	 * 
	 * @throws ResultIntegrationFailedException
	 * 		              Thrown, if a pair marked as insecure before is reported as secure now.
	 */
	public void addCertificationResult(CertificationResult certResult) throws ResultIntegrationFailedException {
		// in case the analysis did not find any forbidden flows, all selected pairs are secure
		if (certResult.isPositive()) {
			// get the list of selected sources/sinks contained in this results and update
			// the respective entries with setting their status to secure
			for(String selectedSource : certResult.getSelectedSourceCategories()) {
				for(String selectedSink : certResult.getSelectedSinkCategories()) {
					
					// Every selected source and sink of the result must have been passed to the
					// constructor; otherwise pair is null and this throws NullPointerException.
					SourceSinkStatus pair = getPairWith(selectedSource, selectedSink);
					// Pairs that had been already marked as secure, stay secure.
					// A pair that had been marked as insecure before contradicts this result.
					if (pair.getPairType().equals(SourceSinkStatus.SourceSinkStatusType.INSECURE)) {
						throw new ResultIntegrationFailedException(selectedSource, selectedSink);
					} else {
						pair.setPairType(SourceSinkStatus.SourceSinkStatusType.SECURE);
					}
				}
			}
		} else {
			// flows may have an unknown source or sink category -- in that case, nothing is integrated
			for (Flow forbidden : certResult.getPotentialForbiddenFlows()) {
				// All flows are checked before anything changes, so a result with any unknown
				// category leaves the summary untouched. A SinkOnlyFlow always has an unknown
				// source, so results containing one are never integrated.
				if (forbidden.getSourceCategory().equals(Flow.UNKNOWN_CATEGORY) || 
					forbidden.getSinkCategory().equals(Flow.UNKNOWN_CATEGORY)) {
					System.out.println("This Certification Result Summary does not allow to integrate results, "
							+ "where a source or sink category is unknown.");
					return;
				}
			}
				
			// mark every signature as insecure...
			for (Flow forbidden : certResult.getPotentialForbiddenFlows()) {
				String selectedSourceName = forbidden.getSourceCategory();
				String selectedSinkName = forbidden.getSinkCategory();
				
				// The flow's categories must name a pair created in the constructor, or this
				// throws NullPointerException. Pairs hit by a flow stay INSECURE below.
				SourceSinkStatus pair = getPairWith(selectedSourceName, selectedSinkName);
				pair.setPairType(SourceSinkStatus.SourceSinkStatusType.INSECURE);
				
				// ...add each signature only once
				boolean contains = false;
				// HashSet.add compares by hashCode, which Flow does not override, so equal flows
				// are found here by a scan with Flow.equals instead.
				for (Flow forbiddenFlow : this.potentialFlows) {
					if (forbiddenFlow.equals(forbidden)) {
						contains = true;
						break;
					}
				}
				
				if (!contains) {
					this.potentialFlows.add(forbidden);
				}
			}
			
			
			// ... then mark all selected pairs, which are not insecure, as "secure"!
			if (certResult.getPotentialForbiddenFlows().size() > 0) {
				
				// This runs after the INSECURE marking, so only selected pairs that no flow hit
				// become SECURE.
				for(String source : certResult.getSelectedSourceCategories()) {
					for(String sink : certResult.getSelectedSinkCategories()) {
						
						SourceSinkStatus pair = getPairWith(source, sink);
						// Pairs that had been marked as insecure stay insecure.
						if (!pair.getPairType().equals(SourceSinkStatus.SourceSinkStatusType.INSECURE))
							pair.setPairType(SourceSinkStatus.SourceSinkStatusType.SECURE);
					}
				}
			}
		}
	}
}

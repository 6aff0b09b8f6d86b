package flowanalysis.reports;

import java.io.Serializable;

/**
 * Carrier of source/sink information from source categories to sink categories,
 * along with a status type that the pair entails. The certification result summary
 * stores all source-sink-pairs that a user may select in a given security policy.
 * Depending on the outcome of the individual certification/evaluation steps, each 
 * pair gets assigned a certain type -- initially all pairs are unknown,
 * and later they are evaluated to be secure or insecure.
 */
public class SourceSinkStatus implements Serializable {
	/** Version tracking for serialization. */
	private static final long serialVersionUID = -2877928228743662857L;

	/** The source category carried by this mapping. */
	protected String sourceCategory;

	/** The sink category carried by this mapping. */
	protected String sinkCategory;
	
	/** The status for this pair. */
	private SourceSinkStatusType pairType;

	
	/**
	 * Create a new {@code SourceSinkStatus}, to hold the information regarding a source/sink-pair.
	 * 
	 * @param sourceCategory The name of the associated source category.
	 * @param sinkCategory The name of the associated sink category.
	 * @param type The status of this pair.
	 */
	public SourceSinkStatus(String sourceCategory, String sinkCategory, SourceSinkStatusType type) {
		super();
		this.sourceCategory = sourceCategory;
		this.sinkCategory = sinkCategory;
		// Any type is accepted; CertificationResultSummary always starts its pairs as UNKNOWN.
		this.pairType = type;
	}

	/**
	 * Get the source category.
	 * 
	 * @return The associated source category.
	 */
	public String getSourceCategory() {
		return this.sourceCategory;
	}
	
	/**
	 * Get the sink category.
	 * 
	 * @return The associated sink category.
	 */
	public String getSinkCategory() {
		return this.sinkCategory;
	}
	
	/**
	 * Get the current type of this source/sink-pair.
	 * 
	 * @return The stored type.
	 */
	public SourceSinkStatusType getPairType() {
		// The summary compares this value with equals to pick pairs by status.
		return this.pairType;
	}
	
	/**
	 * Set the type of this source/sink-pair.
	 * 
	 * @param pairType New type for this pair.
	 */
	public void setPairType(SourceSinkStatusType pairType){
		// No transition is checked here. CertificationResultSummary.addCertificationResult keeps
		// INSECURE pairs from turning SECURE; calling this directly bypasses that check.
		this.pairType = pairType;
	}
	
	
	/** Represents the status of a source/sink-pair. */
	public enum SourceSinkStatusType {
		/** Represents a source/sink-pair with known forbidden flows. */
		INSECURE, 
		/** Represents a source/sink-pair with known secure flows. */ 
		SECURE, 
		/** Represents a source/sink-pair for which no information on security is known. */
		UNKNOWN
	}
}

package flowanalysis.reports;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

/**
 * A sink only flow proves that the private source reaches a sink <i>somehow</i>, but does
 * not contain intermediate results.
 *
 */
public class SinkOnlyFlow extends Flow {
	/**
	 * Version tracking for serialization.
	 */
	private static final long serialVersionUID = 1527538045085861771L;

	/**
	 * Creates one SinkOnlyFlow with the given sink as category and the signature as details.
	 *
	 * @param to The sink to which an information flow was detected.
	 * @param key The signature which leaks information.
	 */
	public SinkOnlyFlow(String to, SignatureKey key) {
		// The source is always UNKNOWN_CATEGORY, so CertificationResultSummary never integrates a
		// result that contains this flow.
		super(UNKNOWN_CATEGORY, to);

		sourceCategory = UNKNOWN_CATEGORY;
		sinkCategory = to;

		// A single node holds the sink category, the declaring class, the method name and the
		// argument levels of the key's method.
		FlowNode sinkFeatures = new FlowNode();
		sinkFeatures.add("category", sinkCategory);
		sinkFeatures.add("class", key.getMethod().getDeclaringClass().getName());
		sinkFeatures.add("method", key.getMethod().getName());
		sinkFeatures.add("argument levels", SecurityLevel.toKey(key.getArgumentLevels()));
		getNodes().add(sinkFeatures);
	}

	@Override
	public String getSourceCategory() {
		return sourceCategory;
	}

	@Override
	public String getSinkCategory() {
		return sinkCategory;
	}

	@Override
	public String getName() {
		return "Forbidden Flow";
	}

	@Override
	public String getProblemString() {
		// Replaces the per-node listing, so the node details are not printed here.
		return "Private information flows into a forbidden sink of category \"" + sinkCategory + "\".";
	}
}

package flowanalysis.reports;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import utils.Pair;

/**
 * A flow carries information which source and which sink are responsible for the security flaw,
 * as well as the description of the path and any other relevant fact for the user.
 * <p/>
 * The Flow can carry additional information about <i>why</i> the verification has
 * failed.
 */
public class Flow implements Serializable {
	/**
	 * Marks a category that is not known. getShortDescription leaves it out of the text, and
	 * CertificationResultSummary refuses results whose flows carry it.
	 */
	protected static final String UNKNOWN_CATEGORY = "unknown";

	/** Version tracking for serialization. */
	private static final long serialVersionUID = 4406673470188553743L;

	/**
	 * The sequence of features, which lead to the problem.
	 */
	private List<FlowNode> nodes = new LinkedList<FlowNode>();

	/**
	 * Protected so that subclasses such as SinkOnlyFlow can set the categories directly.
	 */
	protected String sourceCategory;
	protected String sinkCategory;

	/**
	 * Create a new flow with the given source and sink.
	 *
	 * @param from The source provides a feature, which is leaked in this flow.
	 * @param to The sink consumes a feature, which may contain confidential information.
	 */
	public Flow(String from, String to) {
		sourceCategory = from;
		sinkCategory = to;
	}

	/**
	 * Report the forbidden information flow along with relevant details learned during detection.
	 *
	 * A list may represent a <i>sequence</i> (e.g. a trace) or a <i>set</i>.
	 *
	 * @return A sequence of features, which forms a problematic, non-secure flow
	 * 	of information.
	 */
	public List<FlowNode> getNodes() {
		return nodes;
	}

	public String getSourceCategory() {
		return sourceCategory;
	}

	public String getSinkCategory() {
		return sinkCategory;
	}
	
	public String getName() {
		return "Forbidden Flow";
	}

	public final String getShortDescription() {
		// Four cases, e.g. source "contacts" with an unknown sink gives: Forbidden Flow from
		// "contacts". When both are unknown, only "Forbidden Flow" is returned.
		return sinkCategory.equals(UNKNOWN_CATEGORY) && sourceCategory.equals(UNKNOWN_CATEGORY) ? "Forbidden Flow"
				: sinkCategory.equals(UNKNOWN_CATEGORY) ? "Forbidden Flow from \"" + sourceCategory + "\"." :
					sourceCategory.equals(UNKNOWN_CATEGORY) ? "Forbidden Flow to \"" + sinkCategory + "\"."
					: "Forbidden Flow from \"" + sourceCategory + "\" to \"" + sinkCategory + "\".";
	}

	public String getProblemString() {
		// The text starts with a newline. Each node prints one "type: content" line per detail,
		// and a "flows to" block separates consecutive nodes, never after the last.
		StringBuilder sb = new StringBuilder("\n");
		List<FlowNode> allFeatures = getNodes();
		for (int i = 0; i < allFeatures.size(); i++) {
			FlowNode features = allFeatures.get(i);
			for (Pair<String, String> pair : features.getDetails()) {
				sb.append(pair.first).append(": ").append(pair.second).append("\n");
			}
			if (i + 1 < allFeatures.size()) {
				sb.append("\n flows to \n\n");
			}
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof Flow) {
			if (!(((Flow) obj).getSourceCategory().equals(this.sourceCategory))
					|| !((Flow) obj).getSinkCategory().equals(this.sinkCategory)) {
				result = false;
			} else {

				List<FlowNode> otherFeatureList = ((Flow) obj).getNodes();
				// Nodes are compared in order, and each node pair by pair; any difference in count
				// or content gives false.
				if (nodes.size() == otherFeatureList.size()) {
					for (int i = 0; i < this.nodes.size(); i++) {
						FlowNode feature = this.nodes.get(i);
						FlowNode otherFeature = otherFeatureList.get(i);
						if (feature.size() == otherFeature.size()) {
							for (int j = 0; j < feature.size(); j++) {
								Pair<String, String> featurePair = feature.get(j);
								Pair<String, String> otherFeaturePair = otherFeature.get(j);

								if (!featurePair.equals(otherFeaturePair)) {
									return false;
								}
							}
						} else {
							return false;
						}

					}
					return true;
				}
			}
		}
		return result;
	}
}

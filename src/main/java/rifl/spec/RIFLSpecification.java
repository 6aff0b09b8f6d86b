/*
 * Holds a parsed specification in public collections. RIFLReader fills them directly and toString
 * prints them section by section.
 */
package rifl.spec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A RIFL specification: sources and sinks, the declared security domains, the assignment of
 * channels to domains or categories, the hierarchy as (parent, category) pairs, and the allowed
 * flows as (from, to) pairs of security domains.
 */
public class RIFLSpecification<Source extends Channel, Sink extends Channel> {
	public List<Source> sources = new ArrayList<Source>();
	public List<Sink> sinks = new ArrayList<Sink>();
	public List<Domain> domains = new ArrayList<Domain>();
	/**
	 * Insertion order is kept, so toString lists the assignments in the order they were read,
	 * sources first and then sinks.
	 */
	public Map<Channel, Domain> domainAssignment = new LinkedHashMap<Channel, Domain>();
	public List<Pair<Domain, Category>> domainHierarchy = new ArrayList<Pair<Domain, Category>>();
	/**
	 * A set, so a flow repeated in the input is kept once; Pair's equals and hashCode make the
	 * repeats collapse.
	 */
	public Set<Pair<SecurityDomain, SecurityDomain>> flowPolicy = new LinkedHashSet<Pair<SecurityDomain, SecurityDomain>>();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("sources:\n");
		append(sb, sources);
		sb.append("sinks:\n");
		append(sb, sinks);
		sb.append("domains:\n");
		append(sb, domains);
		sb.append("domain assignment:\n");
		for (Map.Entry<Channel, Domain> e : domainAssignment.entrySet()) {
			// Each entry prints as "channel : domain", using the toString of the channel and of
			// the domain.
			sb.append("  ").append(e.getKey()).append(" : ").append(e.getValue()).append('\n');
		}
		sb.append("domain hierarchy (parent -> category):\n");
		append(sb, domainHierarchy);
		sb.append("flow policy (from -> to):\n");
		append(sb, flowPolicy);
		return sb.toString();
	}

	/**
	 * Prints each item on its own line, indented by two spaces; an empty collection leaves its
	 * heading with nothing under it.
	 */
	private static void append(StringBuilder sb, Iterable<?> items) {
		for (Object item : items) {
			sb.append("  ").append(item).append('\n');
		}
	}
}

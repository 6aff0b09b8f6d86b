/*
 * Answers policy questions over a RIFLSpecification: its sources, sinks and domains, which
 * security domain and category chain a channel falls under, and whether a flow between two
 * security domains is allowed. The domain lookups walk upward through the domain hierarchy pairs,
 * one linear scan per step, until they reach a domain that is not a Category.
 */
package rifl.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rifl.spec.Category;
import rifl.spec.Channel;
import rifl.spec.Domain;
import rifl.spec.Pair;
import rifl.spec.RIFLSpecification;
import rifl.spec.SecurityDomain;

public class RIFLPolicyWrapper<Source extends Channel, Sink extends Channel> {
	private final RIFLSpecification<Source, Sink> rifl;

	public RIFLPolicyWrapper(RIFLSpecification<Source, Sink> rifl) {
		this.rifl = rifl;
	}

	/**
	 * Returns the specification's own list, not a copy, so changes made through it change the
	 * wrapped specification.
	 */
	public List<Source> getSources() {
		return rifl.sources;
	}

	public List<Sink> getSinks() {
		return rifl.sinks;
	}

	public List<Domain> getDomains() {
		return rifl.domains;
	}

	public SecurityDomain getSecurityDomain(Channel chan) {
		Domain id = rifl.domainAssignment.get(chan);
		return getSecurityDomain(id);
	}

	public SecurityDomain getSecurityDomain(Domain id) {
		// For example, category A under category B under domain High resolves to High. An
		// unassigned channel gives a null id, which skips the loop and returns null, and a
		// non-Category domain that is not a SecurityDomain fails the cast.
		while (id instanceof Category) {
			id = getParent((Category) id);
		}
		return (SecurityDomain) id;
	}

	public List<Category> getCategories(Channel chan) {
		ArrayList<Category> categories = new ArrayList<>();
		Category cat;
		Domain id = rifl.domainAssignment.get(chan);

		// Categories are collected nearest-first, and an unassigned channel yields an empty list.
		while (id instanceof Category) {
			cat = (Category) id;
			categories.add(cat);
			id = getParent(cat);
		}
		return categories;
	}

	public boolean isFlowAllowed(SecurityDomain source, SecurityDomain sink) {
		// Only an exact pair in the policy counts, because no transitivity or reflexivity is
		// applied here.
		return rifl.flowPolicy.contains(Pair.pair(source, sink));
	}

	@Override
	public String toString() {
		return rifl.toString();
	}

	private Domain getParent(Category cat) {
		Iterator<Pair<Domain, Category>> iterator = rifl.domainHierarchy.iterator();
		while (iterator.hasNext()) {
			Pair<Domain, Category> pair = iterator.next();
			// If a category is listed with several parents, the first pair wins, and a category
			// with no parent throws, which also aborts both upward walks.
			if (pair.right.equals(cat))
				return pair.left;
		}
		throw new IllegalArgumentException("Category has no parent: " + cat);
	}
}

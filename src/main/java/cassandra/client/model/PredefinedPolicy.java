/*
 * Offers policies bundled as RIFL XML assets under RIFL/<appName>/. The constructor scans the
 * assets and builds, per app folder, a list of display names and a list of asset paths at matching
 * positions. A caller shows getPolicyDisplayNames, calls select with a position, then calls
 * createPolicy, which reads that file for the app AppList reports as current, builds the policy
 * and checks only the source and sink items it names. isValid reports EMPTY_POLICY until a
 * position is chosen.
 */
package cassandra.client.model;

import cassandra.client.Cassandra;

import data.DexWrapper;

import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.policy.Policy;
import flowanalysis.policy.RIFLPolicyImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rifl.spec.Category;
import rifl.spec.RIFLReader;
import rifl.spec.RIFLSpecification;
import rifl.spec.SecurityDomain;
import rifl.spec.dalvik.DalvikChannel;
import rifl.spec.dalvik.DalvikRIFLReader;
import rifl.utils.RIFLPolicyWrapper;

public class PredefinedPolicy extends PolicyChoiceProvider {
	private static final String POLICY_PATH = "RIFL";
	/**
	 * Position in the current app's lists; -1 means nothing is selected.
	 */
	private int index = -1;
	private AnalysisStatus analysisStatus;
	/**
	 * Both maps are keyed by asset folder name, and their lists stay parallel, so one index picks
	 * a name and its path.
	 */
	private HashMap<String, List<String>> policyURLs;
	private HashMap<String, List<String>> policyDisplayNames;
	
	
	public PredefinedPolicy(AnalysisStatus analysisStatus) {
		this.analysisStatus = analysisStatus;
		policyURLs = new HashMap<String, List<String>> ();
		policyDisplayNames = new HashMap<String, List<String>>();
		retrievePolicyNames();
	}
	
	
	@Override
	public Policy createPolicy(DexWrapper wrapper, File destinationFile)
			throws InvalidPolicyException {
		try {
			// If the current app has no folder, get returns null; if index is still -1, get
			// throws. Either exception is caught below and rethrown as InvalidPolicyException.
			String filename = policyURLs.get(AppList.getCurrentApp().getName()).get(index);
			InputStream is = Cassandra.context.getAssets().open(filename);
			RIFLReader<DalvikChannel, DalvikChannel> reader = new DalvikRIFLReader();
			RIFLSpecification<DalvikChannel, DalvikChannel> specification;
			try {
				specification = reader.readRIFLSpecification(is);
			} finally {
				// Closes the asset stream even when reading the specification fails.
				is.close();
			}
			
			// Create policy from specification
			RIFLPolicyImpl policy = new RIFLPolicyImpl(specification, wrapper.getHierarchy());
			
			
			// A second view of the same specification, used only to update item selection; the
			// policy returned is the one built just above.
			RIFLPolicyWrapper<DalvikChannel, DalvikChannel> riflPolicyWrapper = new RIFLPolicyWrapper<DalvikChannel, DalvikChannel>(specification);
			selectAppropriateSourcesAndSinks(riflPolicyWrapper);
			return policy;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, from asset lookup to parsing, comes back as this one exception type.
			throw new InvalidPolicyException("Problem reading the RIFL policy.", e);
		}
			
		
	}

	@Override
	public AnalysisStatus.NonValidReason isValid() {
		AnalysisStatus.NonValidReason reason;
		if (index > -1) {
			reason = AnalysisStatus.NonValidReason.VALID;
		} else {
			// Side effect: checking validity with nothing selected sets the shared status to
			// CERTIFIED.
			analysisStatus.status = AnalysisStatus.PolicyStatus.CERTIFIED;
			reason = AnalysisStatus.NonValidReason.EMPTY_POLICY;
		}
		return reason;
	}

	
	public List<String> getPolicyDisplayNames(String appName){
		// An app without a policy folder gets a new empty list, not null.
		return policyDisplayNames.containsKey(appName) ? policyDisplayNames.get(appName) : new ArrayList<String>();
	}
	
	
	public void select(int index) {
		this.index = index;
	}
	
	private void retrievePolicyNames() {
		try {
			// Lists the app folders; an IOException below is swallowed, leaving the maps filled
			// only up to the failing folder.
			String[] app = Cassandra.context.getAssets().list(POLICY_PATH);
			for (String appName : app) {
				List<String> policyDisplayNames;
				List<String> policyURLs;
				
				if (this.policyDisplayNames.containsKey(appName)) {
					policyDisplayNames = this.policyDisplayNames.get(appName);
					policyURLs = this.policyURLs.get(appName);
				} else {
					policyDisplayNames = new ArrayList<String>();
					policyURLs = new ArrayList<String>();
					this.policyDisplayNames.put(appName, policyDisplayNames);
					this.policyURLs.put(appName, policyURLs);
				}
				retrievePolicyNamesForApp(appName, policyDisplayNames, policyURLs);
			}
		} catch (IOException e) {
		}

	}


	private void retrievePolicyNamesForApp(String appName,
			List<String> policyDisplayNames, List<String> policyURLs) throws IOException {
		String policyLocation = POLICY_PATH + "/" + appName;
		String[] seccat = Cassandra.context.getAssets().list(policyLocation);
		for (String policyName : seccat) {
			if (policyName.endsWith(".xml")) {
				// For "default.xml" in folder "app" this adds "default" as display name and
				// "RIFL/app/default.xml" as path; non-XML files are skipped.
				policyDisplayNames.add(policyName.substring(0, policyName.lastIndexOf('.')));
				policyURLs.add(policyLocation + "/" + policyName);
			}
		}
	}
	
	
	

	
	private void selectAppropriateSourcesAndSinks(
			RIFLPolicyWrapper<DalvikChannel, DalvikChannel> riflPolicyWrapper) {
		// Clears all marks first, so only categories from this policy stay selected.
		resetMarkers();
		for (DalvikChannel src : riflPolicyWrapper.getSources()) {
			SecurityDomain sd = riflPolicyWrapper.getSecurityDomain(src);
			// Sources are marked when their domain is not BOTTOM, while sinks below are marked
			// only when it is BOTTOM.
			if (!sd.equals(SecurityDomain.BOTTOM)) {
				markItems(riflPolicyWrapper, src, sources);
			}
		}
		
		for (DalvikChannel sink : riflPolicyWrapper.getSinks()) {
			SecurityDomain sd = riflPolicyWrapper.getSecurityDomain(sink);
			if (sd.equals(SecurityDomain.BOTTOM)) {
				markItems(riflPolicyWrapper, sink, sinks);
			}
		}
		
	}


	private void markItems(
			RIFLPolicyWrapper<DalvikChannel, DalvikChannel> riflPolicyWrapper,
			DalvikChannel src, List<PolicyItem> list) {
		for (Category cat : riflPolicyWrapper.getCategories(src)) {			
			for (PolicyItem p : list) {
				// An item is selected when its identifier equals the category's string form;
				// categories with no matching item change nothing.
				if (p.getIdentifier().equals(cat.toString())) {
					p.setSelected(true);
				}
				
			}
		}
	}


	
	private void resetMarkers() {	
		for (PolicyItem p : sources) {
			p.setSelected(false);
		}
		for (PolicyItem p : sinks) {
			p.setSelected(false);
		}
	}
}

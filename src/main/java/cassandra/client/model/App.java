package cassandra.client.model;

import android.graphics.Bitmap;

import cassandra.client.Cassandra;

import flowanalysis.AnalysisProblemList;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.CertificationResultSummary;
import flowanalysis.reports.exceptions.CertificationResultException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Representation of any app within the Portal database.
 */
public class App{
	
	private String name, description, icon_path, location, price, jsonpolicy, developer, packageName, flowGraphAsDot, hash;
	private PolicyChoiceProvider policy;
	private Bitmap icon;
	private int id;

	private CertificationResultSummary certificationResultSummary;
	
	/**
	 * Verification status of the app.
	 */
	private AnalysisStatus analysisStatus;
	
	/**
	 * Applicable tools for this app.
	 */
	private Set<ApplicableTools> applicableTools;

	
	/**
	 * Constructor for the {@link App} class taking the JSON policy of the app.
	 */
	public App(String jpolicy){
		// The policy is parsed lazily from jpolicy on first use. The flow graph starts as ""
		// rather than null.
		jsonpolicy = jpolicy;
		analysisStatus = new AnalysisStatus();
		applicableTools = new HashSet<ApplicableTools>();
		flowGraphAsDot = "";
	}
	
	/**
	 * Deserializes a CertificationResultSummary from a *.ser file, or creates a new one if none can be read.
	 */
	public void deserializeCertificationResultSummary(){
		
		//get name of the app and the name of the certification module and determine the path of the serialized file
		//sources and sinks are needed for creating new CRS if necessary
		String apkTargetPath = Cassandra.getLocalPath() + "/app" + id + "m" + Preferences.getInstance().getAnalysisModuleKey() + ".ser";
		// The stored value is a comma-joined list of identifiers under the preference group
		// "app<id>". An empty stored value splits into one empty entry, not an empty list.
		String lastSourcesString = Preferences.getInstance().getSharedPreferenceString("app" + getId(), "lastSources", "");
		List<String> lastSelectedSources = new ArrayList<String>();
		for (String s : lastSourcesString.split(",")){
				lastSelectedSources.add(s);
		}
		String lastSinksString = Preferences.getInstance().getSharedPreferenceString("app" + getId(), "lastSinks", "");
		List<String> lastSelectedSinks = new ArrayList<String>();
		for(String s:lastSinksString.split(",")){
				lastSelectedSinks.add(s);
		}
		certificationResultSummary = null;
		
		// Reads app<id>m<moduleKey>.ser, the same path serializeCertificationResultSummary writes;
		// for example, app 7 under module key K uses app7mK.ser.
		try {
			FileInputStream fileIn = new FileInputStream(apkTargetPath);
			try {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				certificationResultSummary = (CertificationResultSummary) in.readObject();
				in.close();
			} finally {
				fileIn.close();
			}
			// Only after a successful read, and only in expert mode, the last source and sink
			// selection is restored. Every item not in the stored lists is deselected.
			if(Preferences.getInstance().expertMode()){
				for(PolicyItem pItem : (createAndReturnPolicy().getSourceItems())){
					if(lastSelectedSources.contains(pItem.getIdentifier())){
						pItem.setSelected(true);
					}
					else{
						pItem.setSelected(false);
					}
				}
				for(PolicyItem pItem : (createAndReturnPolicy().getSinkItems())){
					if(lastSelectedSinks.contains(pItem.getIdentifier())){
						pItem.setSelected(true);
					}
					else{
						pItem.setSelected(false);
					}
				}
			}
		} catch (IOException e) {
			System.err.println("IOException in App.deserialize()");
		} catch (ClassNotFoundException e) {
			System.err.println("ClassNotFoundException in App.deserialize()");
		}
		finally {
			// Runs whether the read succeeded, failed or threw. The fallback summary covers all
			// source and sink identifiers of the policy, under the current module label.
			if (certificationResultSummary == null) {
				//create new one
				System.out.println("CertificationResultSummary not found. Create a new one.");
				String certificationModuleName = Preferences.getInstance().getAnalysisModuleLabel();
				certificationResultSummary = new CertificationResultSummary(certificationModuleName,
						createAndReturnPolicy().getAllSourceIdentifiersAsList(),
						createAndReturnPolicy().getAllSinkIdentifiersAsList());
			}
		}
	}
	
	/**
	 * Serializes a CertificationResultSummary object for an app. The serialized file is named after the app id and the analysis module key. 
	 */
	public void serializeCertificationResultSummary() {
		String filePath = Cassandra.getLocalPath() + "/app" + id + "m" + Preferences.getInstance().getAnalysisModuleKey() + ".ser";
		FileOutputStream fileOut;
		try {			
			// Overwrites the file of the current module key. A failed write is only logged, and
			// the in-memory summary stays as it is.
			fileOut = new FileOutputStream(filePath);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(certificationResultSummary);
				out.close();
			} finally {
				fileOut.close();
			}
		} catch (IOException e) {
			System.err.printf("Failed to serialize the certification result summary.");
			e.printStackTrace();
		}			
	}
	/**
	 * Gets the Summary of all CertificationResults.
	 */
	public CertificationResultSummary getCertificationResultSummary(){
		// Loads the summary lazily on first access.
		if (certificationResultSummary == null) {
			deserializeCertificationResultSummary();
		}
		return certificationResultSummary;
	}
	/**
	 * Aggregates a given CertificationResult with the local existent CertificationResultSummary.
	 * @param certificationResult new analysis result, which is added
	 * @throws CertificationResultException
	 */
	public void addCertificationResult(CertificationResult certificationResult) throws CertificationResultException {
		// The flow list is replaced before the summary is touched, so it holds this result's flows
		// even if adding the result throws.
		analysisStatus.setFlowList(certificationResult.getPotentialForbiddenFlows());
		if (certificationResultSummary==null){
			deserializeCertificationResultSummary();
		}
		certificationResultSummary.addCertificationResult(certificationResult);
		// The summary is persisted after every added result.
		serializeCertificationResultSummary();
	}
	
	/**
	 * Delete the certificationResultSummary object of the current app and of the current certification module.
	 */
	public void deleteCertificationResultSummary(){
		// Only the in-memory reference is dropped; the next access reloads it from the .ser file
		// if that file exists.
		certificationResultSummary = null;
	}
	
	/**
	 * Setter for the app ID.
	 * 
	 * @param newId	Integer as New ID.
	 */
	public void setId(int newId){
		id = newId;
	}
	/**
	 * Getter for the app ID.
	 * 
	 * @return Integer The ID.
	 */
	public int getId(){
		return id;
	}
	
	/**
	 * Getter for the {@link AnalysisStatus} object.
	 * 
	 * @return {@link AnalysisStatus} Object describing the verification status of this app.
	 */
	public AnalysisStatus getVerificationStatus(){
		return analysisStatus;
	}
	
	/**
	 * Setter for the name of this application
	 * 
	 * @param appName String representing the new name of the application.
	 */
	public void setName(String appName){
		name = appName;
	}
	
	/**
	 * Getter for the name of the application.
	 * 
	 * @return String, The name of this application.
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Overridden method, so that ArrayAdapter, etc. can display app name.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Adds an {@link ApplicableTools} to the app. This represents the Analysis Tools, which
	 * can be used for verifying this app.
	 * 
	 * @param tools
	 */
	public void addApplicableTool(ApplicableTools tools) {
		// getToolForName yields null for unknown names, so the set can hold one null entry.
		applicableTools.add(tools);
	}
	
	/**
	 * Gets the Applicable Tools for this app.
	 * @return Set<ApplicableTools>
	 */
	public Set<ApplicableTools> getApplicableTools() {
		// Returns the live set; the background loader in AppList adds to it after construction.
		return applicableTools;
	}
	
	/**
	 * Setter for the app location URL.
	 * 
	 * @param url Location of the .apk app.
	 */
	public void setLocation(String url){
		location = url;
	}
	
	/**
	 * Getter for the app location URL.
	 * 
	 * @return String, The location (.apk).
	 */
	public String getLocation(){
		return location;
	}	
	
	/**
	 * Setter for the app description string.
	 * 
	 * @param desc String, representing the description.
	 */
	public void setDescription(String desc){
		description = desc;
	}
	
	/**
	 * Getter for the app description string.
	 * @return String app description.
	 */
	public String getDescription(){
		return description;
	}

	/**
	 * Setter for the app's icon.
	 * 
	 * @param newIconPath	URL String The new Icon destination.
	 */
	public void setIconPath(String newIconPath){
		icon_path = newIconPath;
	}
	
	/**
	 * Loads the icon from the given path as a Bitmap and sets it as this apps icon.
	 * @throws IOException
	 */
	public void loadIcon() throws IOException {
		URL url;
		url = new URL(icon_path);
		// icon_path must be an absolute URL; MalformedURLException is an IOException and
		// propagates.
		setIcon(Loader.loadBitmap(url));
	}
	
	/**
	 * Getter for the String path of the app's icon.
	 * 
	 * @return String, The path of the icon.
	 */
	public String getIconPath(){
		return icon_path;
	}
	
	private void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	/**
	 * Getter for loading the icon.
	 * 
	 * @return The icon
	 */
	public Bitmap getIcon() {
		return icon;
	}
	
	/**
	 * Setter for the new Price.
	 * 
	 * @param newPrice String, representing a price.
	 */
	public void setPrice(String newPrice){
		price = newPrice;
	}
	
	/**
	 * Getter to return the price.
	 * 
	 * @return String, describing its price.
	 */
	public String getPrice(){
		return price;
	}

	/**
	 * Method returns the {@link PolicyChoiceProvider} of this particular app and creates it first if necessary. 
	 *  
	 * @return PolicyChoiceProvider
	 */
	public PolicyChoiceProvider getPolicy() {
		// Brings the policy in line with the current expert-mode setting first. Loading the
		// summary afterwards restores the last selection onto that policy in expert mode.
		createAndReturnPolicy();
		if (certificationResultSummary==null){
			deserializeCertificationResultSummary();
		}
		return policy;
	}
	
	/**
	 * In this method the {@link #policy} is created. If {@link Preferences#expertMode()} is set to <code>true</code>,
	 * a {@link CustomPolicy} will be created, else a {@link PredefinedPolicy}. However if necessary conversion of policy type will
	 * be done here.
	 */
	private PolicyChoiceProvider createAndReturnPolicy(){
		// Rebuilds only when the policy is missing or its type disagrees with expert mode. A
		// rebuild re-parses jsonpolicy, which drops any earlier selection and resets the status to
		// WAITING with no error. Invalid JSON surfaces as IllegalArgumentException.
		try {
			boolean expertMode = Preferences.getInstance().expertMode();
			if (policy == null) {
				policy = (expertMode ? new CustomPolicy(this.analysisStatus) : new PredefinedPolicy(this.analysisStatus));
			} else if (expertMode && (policy instanceof PredefinedPolicy)) {
				policy = new CustomPolicy(this.analysisStatus);
			} else if (!expertMode && (policy instanceof CustomPolicy)) {
				policy = new PredefinedPolicy(this.analysisStatus);
			} else {
				// The existing selection and status are kept.
				return policy; // no changes
			}
			policy.parseFromJSON(jsonpolicy);
			analysisStatus.clear();
		} catch (JSONException ie) {			
			throw new IllegalArgumentException("Invalid JSON policy: " + jsonpolicy, ie);		
		}
		return policy;
	}

	/**
	 * Setter for the developer of the app.
	 * 
	 * @param developper	String representation for the developers name.
	 */
	public void setDeveloper(String developper) {
		developer = developper;
	}
	
	/**
	 * Getter for the developer of the app.
	 * 
	 * @return String The developers name
	 */
	public String getDevelopper() {
		return developer;
	}
	
	/**
	 * Setter for the package name of the app.
	 * 
	 * @param packageName	Package name to set.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * Getter for the package name of the app.
	 * 
	 * @return String, package name.
	 */
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * Adds a flow graph to the app.  
	 * 
	 * @param dot Flow graph in DOT
	 */
	public void addFlowGraph(String dot) {
		flowGraphAsDot = dot;
	}
	
	/**
	 * Gets the flow graph of the app as a string.
	 * @return Flow graph in DOT.
	 */
	public String getFlowGraph() {
		return flowGraphAsDot;
	}
	
	/**
	 * Setter for the hash of the app.
	 * @param hash hash of the app
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	/**
	 * Getter for the hash of the app.
	 * @return hash of the app
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Attaches the problemlist to the app.
	 * @param problemList the list of analysis problems
	 */
	public void addProblemList(AnalysisProblemList problemList) {
		if (certificationResultSummary==null){
			deserializeCertificationResultSummary();
		}
		// The problem list lives on the status, not in the summary; the summary is only written
		// again.
		analysisStatus.setProblemList(problemList);
		serializeCertificationResultSummary();
	}

	/**
	 * For app 5 this gives <local>/app5inst.apk or <local>/app5.apk; the plain name matches the
	 * Downloader target.
	 */
	public static String getLocalAppPath(int appId, boolean instrumented) {
		return instrumented ? Cassandra.getLocalPath() + "/app" + appId + "inst.apk"
				: Cassandra.getLocalPath() + "/app" + appId + ".apk";
	}

	
}

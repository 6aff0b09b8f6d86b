/*
 * Runs one on-device certification of an app on a background thread and reports progress through
 * the app's shared AnalysisStatus and per-app preferences. Before any check, the per-app
 * preference group "app" + id is reset: failure is set to false and the selected sources and sinks
 * are recorded. Only a status of WAITING starts the work. The work then downloads the APK, builds
 * a ClientEnvironment, gets the configured analysis module, certifies, and attaches the result to
 * the app. Every failure ends the run with failure set to true, an error code and then a terminal
 * status.
 */
package cassandra.client.analysis;

import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.App;
import cassandra.client.model.ClientEnvironment;
import cassandra.client.model.Downloader;
import cassandra.client.model.ErrorCode;
import cassandra.client.model.PolicyChoiceProvider;
import cassandra.client.model.Preferences;

import enviroment.Environment;

import flowanalysis.AnalysisInstantiationException;
import flowanalysis.SecurityAnalysis;
import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.exception.ProblemListException;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.exceptions.CertificationResultException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CertificationOnDevice {

	/**
	 * Returns right away; all work happens on the started thread, so callers must watch the app's
	 * status to see progress or the outcome.
	 */
	public CertificationOnDevice(final App app) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AnalysisStatus analysisStatus = app.getVerificationStatus();
				PolicyChoiceProvider policy = app.getPolicy();
				
				// These preference writes happen even when the status is not WAITING and nothing
				// else runs.
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", false);
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "lastSources",
						policy.getSelectedSourceIdentifiersAsString());
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "lastSinks",
						policy.getSelectedSinkIdentifiersAsString());
				
				// Any other status (for example a certification already under way) makes the
				// thread end without touching the status.
				if (analysisStatus.getStatus() == AnalysisStatus.PolicyStatus.WAITING) {
					analysisStatus.setStatus(AnalysisStatus.PolicyStatus.DOWNLOADING_APP);
					
					/*
					 * Get application
					 */
					File apk;
					try {
						apk = Downloader.getAppFile(app.getId());
					} catch (IOException e) {
						// In every failure path below, the error code is set before the terminal
						// status.
						Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
						analysisStatus.setError(ErrorCode.NO_CONNECTION_APK);
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
						return;
					}

					Environment environment;
					
					/*
					 * Set up an environment
					 */
					try {
						// Flow computation is switched on so that a negative result can later
						// supply a flow graph.
						environment = new ClientEnvironment(apk, policy);
						environment.setBoolean("computeFlows", true);
					} catch (InvalidPolicyException e) {
						Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
						analysisStatus.setError(ErrorCode.ENVIRONMENT_INSTANTIATION_ERROR);
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
						return;
					}
					// Taken once the environment has made the policy, which marks a predefined policy's items
					List<String> selectedSourceCategoryLabels = Collections.unmodifiableList(policy.getSelectedSourceIdentifiersAsList());
					List<String> selectedSinkCategoryLabels = Collections.unmodifiableList(policy.getSelectedSinkIdentifiersAsList());
					
					SecurityAnalysis analysis;
					
					/*
					 * Instantiate an analysis module
					 */
					try {
						// The module key comes from preferences, so the same setting picks the
						// module here and in server-side verification.
						analysis = environment.getSecurityAnalysis(Preferences.getInstance().getAnalysisModuleKey());
					} catch (AnalysisInstantiationException e) {
						Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
						analysisStatus.setError(ErrorCode.ANALYSIS_INSTANTIATION_ERROR);
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
						return;
					}
					
					analysisStatus.setStatus(AnalysisStatus.PolicyStatus.CERTIFYING);
					
					try {
						analysis.certify();
					} catch (CertificationResultException e) {
						Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
						analysisStatus.setError(ErrorCode.FLOW_COMPUTATION_ERROR);
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
						return;
					} catch (ProblemListException e) {
						// Problems the analysis reports are kept on the app and get their own
						// ANALYSIS_FAILURE status rather than OTHER_ERROR.
						Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
						app.addProblemList(e.getProblemList());
						analysisStatus.setError(ErrorCode.ANALYSIS_FAILURE);
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.ANALYSIS_FAILURE);
						return;
					}
					
					CertificationResult certResult = analysis.getCertificationResult();
					// The result carries the category labels taken after the environment was
					// built, not the preference strings written at the start.
					certResult.setSelectedSourceCategories(selectedSourceCategoryLabels);
					certResult.setSelectedSinkCategories(selectedSinkCategoryLabels);
					
					try {
						app.addCertificationResult(certResult);
					} catch (CertificationResultException e) {
						Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
						analysisStatus.setError(ErrorCode.INVALID_RESULT_ERROR);
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
						return;
					}
					
					// A negative result is not counted as a failure: the flag stays false, and the
					// app gets the flow graph in DOT form instead.
					if (!certResult.isPositive()) {
						app.addFlowGraph(analysis.getFlowGraph().toDot());
						analysisStatus.setError(ErrorCode.CERTIFICATION_ERROR);
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.CERTIFICATION_ERROR);
					} else {
						analysisStatus.setStatus(AnalysisStatus.PolicyStatus.CERTIFIED);
					}
					
				}
			}
		}).start();
	}
	
}

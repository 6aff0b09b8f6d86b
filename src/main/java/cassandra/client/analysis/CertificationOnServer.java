/*
 * Asks a remote server to certify an app for the current policy, polls it until it answers, then
 * acts on the answer. The constructor resets the per-app preferences, builds one form POST, and
 * starts a Timer task at once. Each poll resends that same request. If the server still answers
 * CERTIFYING, the task cancels itself and schedules a new one on a fresh Timer with a longer
 * period. A POSITIVE answer leads to local verification of a downloaded certificate. NEGATIVE,
 * FAILURE, ERROR or unknown answers go to handleError. Progress and errors are reported through
 * the app's shared AnalysisStatus and the "failure" preference.
 */
package cassandra.client.analysis;

import android.util.Log;

import cassandra.client.Cassandra;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.App;
import cassandra.client.model.ClientEnvironment;
import cassandra.client.model.Downloader;
import cassandra.client.model.ErrorCode;
import cassandra.client.model.Loader;
import cassandra.client.model.PolicyChoiceProvider;
import cassandra.client.model.Preferences;

import enviroment.Environment;

import flowanalysis.AnalysisInstantiationException;
import flowanalysis.Certificate;
import flowanalysis.SecurityAnalysis;
import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.exception.MalformedCertificateException;
import flowanalysis.exception.ProblemListException;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.exceptions.CertificationResultException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CertificationOnServer {

	/**
	 * Server answers are matched by prefix only, so any text after these words is ignored, except
	 * where a URL or result id follows a colon.
	 */
	private static final String CERTIFYING = "CERTIFYING";
	private static final String NEGATIVE = "NEGATIVE";
	private static final String FAILURE = "FAILURE";
	private static final String POSITIVE = "POSITIVE";
	private static final String ERROR = "ERROR";

	/**
	 * Built once in setupRequest and reused by every poll, so each poll sends identical form
	 * fields.
	 */
	private HttpClient httpClient;
	private HttpPost httpPost;
	private App app;
	private PolicyChoiceProvider policy;
	private AnalysisStatus analysisStatus;
	/**
	 * Taken at construction and later written into a positive result.
	 */
	private List<String> selectedSources;
	private List<String> selectedSinks;
	
	/**
	 * Counts reschedules after CERTIFYING answers; the first poll is not counted.
	 */
	private int numRequests;
	
	/**
	 * Replaced with a new Timer on every reschedule.
	 */
	private Timer timer;
	/**
	 * Poll period in milliseconds, starting at 200 and multiplied by 1.2 after each reschedule.
	 */
	private long interval;
	private int numberOfPolls;
	
	/**
	 * Everything up to the schedule call runs on the caller's thread; polling, verification and
	 * error handling all run on Timer threads.
	 */
	public CertificationOnServer(App app) {
		this.app = app;
		policy = app.getPolicy();
		analysisStatus = app.getVerificationStatus();
		selectedSources = Collections.unmodifiableList(policy.getSelectedSourceIdentifiersAsList());
		selectedSinks = Collections.unmodifiableList(policy.getSelectedSinkIdentifiersAsList());
		
		Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", false);
		Preferences.getInstance().setSharedPreference("app" + app.getId(), "lastSources",
				this.policy.getSelectedSourceIdentifiersAsString());
		Preferences.getInstance().setSharedPreference("app" + app.getId(), "lastSinks",
				this.policy.getSelectedSinkIdentifiersAsString());

		setupRequest();
		
		this.numRequests = 0;
		this.timer = new Timer();
		this.interval = 200;
		this.numberOfPolls = 20;
		
		// A delay of 0 makes the first poll happen immediately.
		timer.schedule(new PollingTask(), 0, interval);
	}
	
	private void setupRequest() {
		try {
			// create the http client for the app/policy pair
			httpClient = new DefaultHttpClient();
			// The server URL from preferences is a plain prefix, so it must end where
			// "certify.php" can be appended directly.
			httpPost = new HttpPost(Preferences.getInstance().getServerURL() + "certify.php");
			
			// Four form fields (sources, sinks, app id and module key) make up the request; the
			// server sees the same selection strings that were stored in preferences.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("sources", policy.getSelectedSourceIdentifiersAsString()));
			nameValuePairs.add(new BasicNameValuePair("sinks", policy.getSelectedSinkIdentifiersAsString()));
			nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(app.getId())));
			
			String analysisKey = Preferences.getInstance().getAnalysisModuleKey();
			nameValuePairs.add(new BasicNameValuePair("module", analysisKey));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			// Only a failure to encode the form is caught here; the error is recorded and the
			// method returns without a usable entity.
			Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
			analysisStatus.setError(ErrorCode.HTTP_REQUEST_FAILURE);
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
			return;
		}
	}
	
	/**
	 * The portal's answer, or null when the request failed; its error is set then.
	 */
	private String executeRequest() {
		Log.i("CertificationOnServer.executeRequest", "polling...");
		HttpResponse response;
		try {
			// A ClientProtocolException is an IOException, so it must be caught first to get its
			// own error code.
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
			analysisStatus.setError(ErrorCode.HTTP_REQUEST_FAILURE);
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
			return null;
		} catch (IOException e) {
			Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
			analysisStatus.setError(ErrorCode.NO_CONNECTION_REQUEST);
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
			return null;
		}

		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		} catch (IOException e) {
			Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
			analysisStatus.setError(ErrorCode.ANSWER_PROCESSING_ERROR);
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
			return null;
		}

		StringBuffer sb = new StringBuffer("");
		String line = "";

		try {
			try {
				// Lines are joined without separators, so a two-line reply "POSITIVE:" and "x"
				// becomes "POSITIVE:x".
				while ((line = in.readLine()) != null)
					sb.append(line);
			} finally {
				// The inner finally closes the reader even when reading fails; the outer catch
				// covers failures of both reading and closing.
				in.close();
			}
		} catch (IOException e) {
			Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
			analysisStatus.setError(ErrorCode.ANSWER_PROCESSING_ERROR);
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
			return null;
		}

		return sb.toString();
	}
	
	class PollingTask extends TimerTask {

		@Override
		public void run() {
			// A null answer means executeRequest has already recorded an error, so the task only
			// stops.
			String answer = executeRequest();

			if (answer == null) {
				cancel();
			} else if (answer.startsWith(CERTIFYING)) {
				waitForServer();
			} else {
				// Any final answer stops polling before the slower verification or error handling
				// runs on this timer thread.
				cancel();
				if (answer.startsWith(POSITIVE)) {
					verify(answer);
				} else {
					handleError(answer);
				}
			}
		}
		
		private void waitForServer() {
			// warte etwas
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.CERTIFYING);

			// With numberOfPolls at 20, the 21st CERTIFYING answer times out, because numRequests
			// reaches 20 only after 20 reschedules.
			if (numRequests >= numberOfPolls) {
				Log.e("Policy.run", "policy timeout");
				Preferences.getInstance()
						.setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.CERTIFICATION_TIMEOUT);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				this.cancel();
			} else {
				numRequests++;
				this.cancel();
				timer = new Timer();
				// The new task uses the current interval as both delay and period before it grows.
				// For example, the first reschedule waits 200 ms and then raises interval to 240,
				// so the next reschedule waits 240 ms, then 288 ms.
				timer.schedule(new PollingTask(), interval, interval);

				interval = (long) (interval * 1.2);
			}
		}
		
		/**
		 * Builds the same environment and module as on-device certification. Instead of
		 * certifying, it checks the certificate the server produced. The status moves through
		 * DOWNLOADING_APP, DOWNLOADING_CERTIFICATE and VERIFYING to CERTIFIED.
		 */
		private void verify(String answer) {
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.DOWNLOADING_APP);
			
			File appFile;
			try {
				appFile = Downloader.getAppFile(app.getId());
			} catch (IOException e) {
				Preferences.getInstance()
						.setSharedPreference("app" + app.getId(), "failure", true);
				// A failed APK download is reported here as NO_SUCH_APP_ON_SERVER, not as a
				// connection error.
				analysisStatus.setError(ErrorCode.NO_SUCH_APP_ON_SERVER);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				return;
			}
			Environment environment;
			
			/*
			 * Set up an environment
			 */
			try {
				environment = new ClientEnvironment(appFile, policy);
				environment.setBoolean("computeFlows", true);
			} catch (InvalidPolicyException e) {
				Preferences.getInstance()
						.setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.ENVIRONMENT_INSTANTIATION_ERROR);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				return;
			}
			
			SecurityAnalysis analysis;
			
			/*
			 * Instantiate an analysis module
			 */
			try {
				analysis = environment.getSecurityAnalysis(Preferences.getInstance().getAnalysisModuleKey());
			} catch (AnalysisInstantiationException e) {
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.ANALYSIS_INSTANTIATION_ERROR);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				return;
			}
			
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.DOWNLOADING_CERTIFICATE);
			
			String answerString;
			try {
				// answer = "POSITIVE:<cert-url>"
				String certUrlString = answer.split(":", 2)[1];
				URL certUrl = new URL(certUrlString);
				answerString = Loader.loadString(certUrl);
			} catch (MalformedURLException e) {
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.MALFORMED_CERTIFICATE_URL);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				return;
			} catch (IOException e) {
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.NO_CONNECTION_CERTIFICATE);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				e.printStackTrace();
				return;
			}
			
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.VERIFYING);
			Certificate certificate;
			
			/*
			 * Get the certificate
			 */
			try {
				// The downloaded text is turned into a Certificate by the same analysis instance
				// that then verifies it.
				certificate = analysis.deserialize(answerString);
			} catch (MalformedCertificateException e1) {
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.MALFORMED_CERTIFICATE);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				e1.printStackTrace();
				return;
			}
			
			try {
				analysis.verify(certificate);				
			} catch (ProblemListException e) {
				// A rejected certificate stores its problem list on the status and leaves the
				// failure preference false.
				analysisStatus.setError(ErrorCode.VERIFICATION_ERROR);
				analysisStatus.setProblemList(e.getProblemList());
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.VERIFICATION_ERROR);
				return;
			} catch (CertificationResultException e) {
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.FLOW_COMPUTATION_ERROR);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				return;
			}
			
			CertificationResult certResult = analysis.getCertificationResult();
			certResult.setSelectedSourceCategories(selectedSources);
			certResult.setSelectedSinkCategories(selectedSinks);
			
			try {
				app.addCertificationResult(certResult);
			} catch (CertificationResultException e) {
				Preferences.getInstance().setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.INVALID_RESULT_ERROR);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
				return;
			}
			
			analysisStatus.setStatus(AnalysisStatus.PolicyStatus.CERTIFIED);
		}
		
		/**
		 * Only NEGATIVE carries a payload, a result id after the first colon. FAILURE and ERROR
		 * map to fixed error codes, and any other text counts as an unreadable answer.
		 */
		private void handleError(String answer) {
			if (answer.startsWith(NEGATIVE)) {
				// For "NEGATIVE:abc", resultId is "abc". The result is fetched from "apps/" + app
				// id + "/abc.res" under the server URL and stored locally as "/app" + app id +
				// "abc".
				String[] answerParts = answer.split(":");

				CertificationResult result;
				try {

					String resultId = answerParts[1];
					URL resultUrl = new URL(Preferences.getInstance().getServerURL() + "apps/" + app.getId() + "/" + resultId + ".res");
					
					File resultFile = Loader.loadFile(resultUrl, Cassandra.getLocalPath() +
							"/app" + app.getId() + resultId);
					
					// The result id is stored as the app's hash before the result file is read.
					app.setHash(resultId);

					FileInputStream fileIn = new FileInputStream(resultFile);
					try {
						ObjectInputStream in = new ObjectInputStream(fileIn);
						result = (CertificationResult) in.readObject();
						in.close();
					} finally {
						fileIn.close();
						// The downloaded file is deleted even when reading the serialized result
						// fails.
						resultFile.delete();
					}

				} catch (IOException | ClassNotFoundException e) {
					Preferences.getInstance()
							.setSharedPreference("app" + app.getId(), "failure", true);
					analysisStatus.setError(ErrorCode.INVALID_RESULT_ERROR);
					analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
					
					return;
				}

				// The server's result gets the current policy's selections, read again here rather
				// than the lists taken at construction.
				result.setSelectedSinkCategories(policy.getSelectedSinkIdentifiersAsList());
				result.setSelectedSourceCategories(policy.getSelectedSourceIdentifiersAsList());

				try {
					app.addCertificationResult(result);
				} catch (CertificationResultException e) {
					Preferences.getInstance()
							.setSharedPreference("app" + app.getId(), "failure", true);
					analysisStatus.setError(ErrorCode.INVALID_RESULT_ERROR);
					analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
					return;
				}

				// Like a negative result on the device, this ends in CERTIFICATION_ERROR with the
				// failure preference left false.
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.CERTIFICATION_ERROR);
			} else if (answer.startsWith(FAILURE)) {
				Preferences.getInstance()
						.setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.ANALYSIS_FAILURE);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.ANALYSIS_FAILURE);
			} else if (answer.startsWith(ERROR)) {
				Preferences.getInstance()
						.setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.INTERNAL_SERVER_ERROR);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
			} else {
				Preferences.getInstance()
						.setSharedPreference("app" + app.getId(), "failure", true);
				analysisStatus.setError(ErrorCode.ANSWER_PROCESSING_ERROR);
				analysisStatus.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
			}
		}
		
	}
}

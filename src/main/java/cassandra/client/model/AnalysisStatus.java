package cassandra.client.model;

import cassandra.client.Cassandra;
import cassandra.client.R;

import flowanalysis.AnalysisProblemList;
import flowanalysis.reports.Flow;

import java.util.List;
import java.util.Observable;

/**
 * Represents the current status of an app within the verification process.
 */
public class AnalysisStatus extends Observable {

	/**
	 * Error code, if an error occurs.
	 */
	private ErrorCode error = null;
	/**
	 * Current status of the app within the verification process.
	 */
	protected PolicyStatus status = PolicyStatus.WAITING;	
	/**
	 * List of problems during the analysis
	 */
	private AnalysisProblemList failureList;
	
	/**
	 * 
	 * @return a string representation of the error that happened on the app
	 */
	public String getErrorMessage() {
		// Placeholder text while no error is set.
		return error != null ? error.toString() : "No error message!";
	}

	/**
	 * 
	 * @return the error that happened on the app
	 */
	public ErrorCode getError() {
		return error;
	}
	
	/**
	 * Sets an error type for the {@link AnalysisStatus}.
	 * 
	 * @param error {@link ErrorCode} value.
	 */
	public void setError(ErrorCode error) {
		// Unlike setStatus, this does not notify observers.
		this.error = error;
	}
	
	/**
	 * Sets the {@link PolicyStatus} of the {@link AnalysisStatus}.
	 * 
	 * @param status {@link PolicyStatus} value.
	 */
	public void setStatus(PolicyStatus status) {
		this.status = status;
		// setChanged must come first: Observable only notifies while the changed flag is set, and
		// notifyObservers clears it again.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Gets the {@link PolicyStatus} of the {@link AnalysisStatus}.
	 * 
	 * @return {@link PolicyStatus}.
	 */
	public PolicyStatus getStatus() {
		return status;
	}

	/**
	 * Checks if the {@link AnalysisStatus} is at running status.
	 * 
	 * @return boolean
	 */
	public boolean isRunning() {
		// Only the four in-progress states count as running; WAITING and every finished or error
		// state return false.
		if ( status.equals(PolicyStatus.CERTIFYING)
				|| status.equals(PolicyStatus.DOWNLOADING_APP)
				|| status.equals(PolicyStatus.DOWNLOADING_CERTIFICATE)
				|| status.equals(PolicyStatus.VERIFYING) )
			return true;
		else
			return false;
	}	

	/**
	 * Clears the {@link AnalysisStatus} status and error code.
	 */
	public void clear() {
		// Observers are not notified here, and the problem list and flow list are kept.
		this.status = PolicyStatus.WAITING;
		this.error = null;
	}

	private List<Flow> flowList;
	
	/**
	 * Tests, if an app contains some non-valid elements, described by {@link NonValidReason}.
	 * 
	 * @return {@link NonValidReason} value.
	 */
	public NonValidReason isValid() {
		// Asks the policy of the currently selected app, which need not be the app holding this
		// status; throws RuntimeException when no current app exists.
		return AppList.getCurrentApp().getPolicy().isValid();
	}
	
	public void setProblemList(AnalysisProblemList problemList) {
		this.failureList = problemList;
	}
	
	public AnalysisProblemList getProblemList() {
		return failureList;
	}
	
	/**
	 * Represents the current status of an app within the verification process.
	 */
	public enum PolicyStatus {
		
		/**
		 * App waits for an analysis result.
		 */
		WAITING, 
		/**
		 * App is downloading.
		 */
		DOWNLOADING_APP, 
		/**
		 * App is certifying.
		 */
		CERTIFYING, 
		/**
		 * Application certificate is downloading.
		 */
		DOWNLOADING_CERTIFICATE, 
		/**
		 * App is verifying.
		 */
		VERIFYING, 
		/**
		 * App has been certified.
		 */
		CERTIFIED, 
		/**
		 * Certification error.
		 */
		CERTIFICATION_ERROR, 
		/**
		 * Verification error.
		 */
		VERIFICATION_ERROR,
		
		/**
		 * Error captured during analysis
		 */
		ANALYSIS_FAILURE,
		/**
		 * Another error.
		 */
		OTHER_ERROR;
		
	}
	
	/**
	 * Represents the possible types of problems in an app description.
	 */
	public enum NonValidReason {
		
		/**
		 * App is valid.
		 */
		VALID, 
		/**
		 * App Policy is empty.
		 */
		EMPTY_POLICY, 
		/**
		 * App Sinks are empty.
		 */
		EMPTY_SINKS, 
		/**
		 * App Sources are empty.
		 */
		EMPTY_SOURCES;
		
		@Override
		public String toString() {
			// VALID matches no case, so it returns the empty string.
			String s = "";
			switch (this) {
			case EMPTY_POLICY: s = Cassandra.context.getString(R.string.warning_empty_Policy); break;
			case EMPTY_SINKS: s = Cassandra.context.getString(R.string.warning_empty_Sinks); break;
			case EMPTY_SOURCES: s = Cassandra.context.getString(R.string.warning_empty_Sources); break;
			}
			return s;
		}
	}

	public void setFlowList(List<Flow> flowList) {
		this.flowList = flowList;		
	}
	
	public List<Flow> getFlowsOfLastResult() {
		return flowList;
	}
}

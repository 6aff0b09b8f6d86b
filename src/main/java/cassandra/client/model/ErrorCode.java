/*
 * Turns each error constant into a user-facing message by overriding toString, so logging or
 * concatenating a constant gives its text instead of its name (name() still gives the name). Most
 * messages come from the app's string resources through the static Cassandra.context, which must
 * be set before the first call or the lookup throws a NullPointerException. Three constants return
 * fixed strings that are not localized.
 */
package cassandra.client.model;

import android.content.res.Resources;

import cassandra.client.Cassandra;
import cassandra.client.R;

/**
 * Blank lines split the constants into groups; constants are not otherwise linked, and each must
 * have a case in toString below.
 */
public enum ErrorCode {
	MALFORMED_POLICY_URL, 
	MALFORMED_APPLIST_URL, 
	NO_CONNECTION, 
	MALFORMED_APP_LIST,
	MALFORMED_POLICY, 
	NO_SUCH_APP_ON_SERVER, 
	ANALYSIS_INSTANTIATION_ERROR,
	ENVIRONMENT_INSTANTIATION_ERROR, 
	MISSING_APP_INFORMATION,
	
	CERTIFICATION_TIMEOUT, 
	MALFORMED_APP_URL, 
	NO_CONNECTION_APK, 
	INTERNAL_COPY_ERROR,
	CERTIFICATION_ERROR, 
	VERIFICATION_ERROR,

	MALFORMED_CERTIFICATE_URL,
	MALFORMED_CERTIFICATE, 
	NO_CONNECTION_CERTIFICATE,

	HTTP_REQUEST_FAILURE, 
	NO_CONNECTION_REQUEST, 
	INTERNAL_SERVER_ERROR, 
	ANSWER_PROCESSING_ERROR,
	
	INVALID_POLICY,

	ANALYSIS_FAILURE,
	INVALID_RESULT_ERROR, 
	/**
	 * The comma before the semicolon is legal Java and ends the constant list.
	 */
	FLOW_COMPUTATION_ERROR,;	
	
	

	
	
	/** Returns the error message corresponding to the error codes */
	@Override
	public String toString() {
		// Resources are fetched for every constant, including those that return a fixed string, so
		// the context is needed in every case.
		Resources resources = Cassandra.context.getResources();
		
		
		String errorMessage;
		switch (this) {
		case MALFORMED_POLICY_URL: 
			errorMessage = resources.getString(R.string.error_MALFORMED_POLICY_URL);
			break;
		case MALFORMED_APPLIST_URL: 
			errorMessage = resources.getString(R.string.error_MALFORMED_APPLIST_URL);
			break;
		case NO_CONNECTION: 
			errorMessage = resources.getString(R.string.error_NO_CONNECTION);
			break;
		case MALFORMED_APP_LIST: 
			errorMessage = resources.getString(R.string.error_MALFORMED_APP_LIST);
			break;
		case MALFORMED_POLICY: 
			errorMessage = resources.getString(R.string.error_MALFORMED_POLICY);
			break;	
		case NO_SUCH_APP_ON_SERVER: 
			// A fixed English sentence, returned the same whatever the device language.
			errorMessage = "The app you are looking for could not be found.";
			break;
		case ANALYSIS_INSTANTIATION_ERROR:
			// The message is the constant's own name, so the user sees the raw identifier.
			errorMessage = "ANALYSIS_INSTANTIATION_ERROR";
			break;
		case ENVIRONMENT_INSTANTIATION_ERROR:
			errorMessage = "ENVIRONMENT_INSTANTIATION_ERROR";
			break;
		// The resource key differs from the constant name.
		case MISSING_APP_INFORMATION:
			errorMessage = resources.getString(R.string.error_MISSING_POLICY_INFORMATION);
			break;
		case CERTIFICATION_TIMEOUT:  
			errorMessage = resources.getString(R.string.error_CERTIFICATION_TIMEOUT);
			break;
		case MALFORMED_APP_URL: 
			errorMessage = resources.getString(R.string.error_MALFORMED_APP_URL);
			break;
		case NO_CONNECTION_APK: 
			errorMessage = resources.getString(R.string.error_NO_CONNECTION_APK);
			break;
		case INTERNAL_COPY_ERROR: 
			errorMessage = resources.getString(R.string.error_INTERNAL_COPY_ERROR);
			break;
		case CERTIFICATION_ERROR: 
			errorMessage = resources.getString(R.string.error_CERTIFICATION_ERROR);
			break;
		case VERIFICATION_ERROR: 
			errorMessage = resources.getString(R.string.error_VERIFICATION_ERROR);
			break;
		case MALFORMED_CERTIFICATE_URL:
			errorMessage = resources.getString(R.string.error_MALFORMED_CERTIFICATE_URL);
			break;
		case MALFORMED_CERTIFICATE: 
			errorMessage = resources.getString(R.string.error_MALFORMED_CERTIFICATE);
			break;
		case NO_CONNECTION_CERTIFICATE: 
			errorMessage = resources.getString(R.string.error_NO_CONNECTION_CERTIFICATE);
			break;
		case HTTP_REQUEST_FAILURE: 
			errorMessage = resources.getString(R.string.error_HTTP_REQUEST_FAILURE);
			break;
		case NO_CONNECTION_REQUEST: 
			errorMessage = resources.getString(R.string.error_NO_CONNECTION_REQUEST);
			break;
		case INTERNAL_SERVER_ERROR: 
			errorMessage = resources.getString(R.string.error_INTERNAL_SERVER_ERROR);
			break;
		case ANSWER_PROCESSING_ERROR: 
			errorMessage = resources.getString(R.string.error_ANSWER_PROCESSING_ERROR);
			break;
		case INVALID_POLICY: 
			errorMessage =  resources.getString(R.string.error_INVALID_POLICY);
			break;
		case ANALYSIS_FAILURE:
			// As with MISSING_APP_INFORMATION, the resource key differs from the constant:
			// ANALYSIS_FAILURE reads error_INTERNAL_ANALYSIS_ERROR.
			errorMessage = resources.getString(R.string.error_INTERNAL_ANALYSIS_ERROR);
			break;
		case INVALID_RESULT_ERROR:
			errorMessage = resources.getString(R.string.error_INVALID_RESULT_ERROR);
			break;
		case FLOW_COMPUTATION_ERROR:
			errorMessage = resources.getString(R.string.error_FLOW_COMPUTATION_ERROR);
			break;
			
			
		// Every constant has a case, so this branch runs only if a constant is added without one;
		// its first toString call then throws.
		default:
			throw new RuntimeException();
		}
		return errorMessage;
	}
}

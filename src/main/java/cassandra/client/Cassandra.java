/*
 * Application subclass holding process-wide shared state: string keys and names used elsewhere,
 * plus static context, environment and error slots. onCreate stores the application as the static
 * context, so anything reading context, such as getLocalPath, must run after it.
 */
package cassandra.client;

import android.app.Application;
import android.content.Context;

import cassandra.client.model.ErrorCode;

import enviroment.Environment;

public class Cassandra extends Application {
	
	public static final String KEY_APPLIST = "apps";
	public static final String KEY_APP_LAST_SOURCES = "lastSources";
	public static final String KEY_APP_LAST_SINKS = "lastSinks";
	public static final String KEY_CERTIFICATION_RESULT = "certificationResult";
	public static final String KEY_APP_FAILURE = "failure";
	public static final String KEY_POLICY = "policy";
	public static final String NAME_PREFERENCES = "preferences";
	public static final String NAME_APP_DATA = "app";
	public static final String NAME_JSON = "json";
	public static Context context;
	public static Environment environment;
	public static ErrorCode error;
	
	public void onCreate() {
		super.onCreate();
		context = this;
	}
	
	/**
	 * Returns the absolute path of the app's private files directory; before onCreate has set
	 * context this throws NullPointerException.
	 */
	public static String getLocalPath() {
		return context.getFilesDir().getAbsolutePath();
	}

}

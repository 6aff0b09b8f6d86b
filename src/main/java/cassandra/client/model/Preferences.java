package cassandra.client.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cassandra.client.Cassandra;
import cassandra.client.R;

import flowanalysis.DF.DFSecurityAnalysisDescription;
import flowanalysis.IF.IFSecurityAnalysisDescription;

import java.util.HashMap;

/**
 * Preferences for Android and Cassandra.
 */
public class Preferences {
    /**
     * Singelton Instance.
     */
    private static final Preferences preferences = new Preferences();

    /**
     * Private so that the static field below stays the only instance.
     */
    private Preferences() {
    }

    /**
     * Return the singelton instance.
     *
     * @return
     */
    public static Preferences getInstance() {
        return preferences;
    }

    /* Predefined properties for Android preferences */

    /**
     * The currently selected app ID.
     */
    public final static String KEY_CURRENT_APP_ID = "currentAppID";
    /*
     * Internal configuration parameters should go here!
     */
    private final static String KEY_SERVER_URL = Cassandra.context
            .getString(R.string.id_serverURL);
    /**
     * These keys are read from Cassandra.context while the class is initialized, so that context
     * must be set before Preferences is first touched.
     */
    private final static String KEY_CERTIFICATION_MODULE = Cassandra.context
            .getString(R.string.id_certificationModule);
    private final static String KEY_ANALYSIS_LOCATION = Cassandra.context
            .getString(R.string.id_analysisLocation);
    private final static String KEY_EXPERT_MODE = Cassandra.context
            .getString(R.string.id_userMode);
    private final static String KEY_RENDER_FLOW_GRAPH_ON_SERVER = Cassandra.context
            .getString(R.string.id_renderFlowGraph);

    /*
     * Default values, used when no preferences are set when starting the app for the first time
     */
    private final static boolean DEFAULT_LOCAL_CERTIFICATION = true;
    /**
     * This default only yields a label if it equals one of the names registered in
     * analysisModules; otherwise getAnalysisModuleLabel() returns null.
     */
    private final static String DEFAULT_CERTIFICATION_MODULE_KEY = "IF";
    private final static boolean DEFAULT_EXPERT_MODE = true;
    /**
     * The first entry of the serverURL array is the default, so that array must not be empty or
     * class initialization fails with an index exception.
     */
    private final static String DEFAULT_SERVER_URL =
        Cassandra.context.getResources().getStringArray(R.array.serverURL)[0];
    public final static String DEFAULT_ITEM_VISIBILITY = Cassandra.context
            .getString(R.string.all_items);
    private final static boolean DEFAULT_RENDER_FLOW_GRAPH_ON_SERVER = true;
    public final static boolean DEFAULT_SHOW_POTENTIALFLOWS = true;
    public final static boolean DEFAULT_SHOW_ABSENCEOFFLOWS = false;
    public final static boolean DEFAULT_SHOW_UNKNOWNFLOWS = true;
    public final static boolean DEFAULT_HIDE_EQUALTYPE = false;

    /**
     * Case name for to module label mapping.
     */
    public final static HashMap<String,String> analysisModules = initHashMap();

    /**
     * Keys are the names reported by the two analysis descriptions and values are the display
     * labels. If both reported the same name, the later put would replace the first label.
     */
    private static final HashMap<String, String> initHashMap() {

        HashMap<String,String> result = new HashMap<>();
        result.put(new DFSecurityAnalysisDescription().getName(), Cassandra.context.getString(R.string.moduleDataFlow));
        result.put(new IFSecurityAnalysisDescription().getName(), Cassandra.context.getString(R.string.moduleInformationFlow));
        return result;
    }

    /**
     * Get the key of the currently selected analysis module.
     *
     * @return
     */
    public String getAnalysisModuleKey() {

        // The stored key is returned as is and is not checked against analysisModules.
        return getSharedPreferenceString(
                "preferences",
                KEY_CERTIFICATION_MODULE,
                DEFAULT_CERTIFICATION_MODULE_KEY);
    }

    /**
     * Get the label of the currently selected analysis module.
     * @return
     */
    public String getAnalysisModuleLabel() {

        String key = getAnalysisModuleKey();
        // HashMap.get returns null for a key that has no label, for example a stored key from a
        // module that is no longer registered.
        return analysisModules.get(key);
    }

    /**
     * Get the server URL.
     *
     * @return
     */
    public String getServerURL() {

        return getSharedPreferenceString("preferences",
                KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * Check whether certification shall be performed locally.
     *
     * @return
     */
    public boolean localCertification() {

        return getSharedPreferenceBoolean("preferences",
                KEY_ANALYSIS_LOCATION, DEFAULT_LOCAL_CERTIFICATION);
    }

    /**
     * Check whether expert mode shall be used.
     *
     * @return
     */
    public boolean expertMode() {

        return getSharedPreferenceBoolean("preferences",
                KEY_EXPERT_MODE, DEFAULT_EXPERT_MODE);
    }

    /**
     * Check whether the flow diagram should be rendered on server side.
     *
     * @return
     */
    public boolean renderFlowGraphOnServer() {

        return getSharedPreferenceBoolean("preferences",
                KEY_RENDER_FLOW_GRAPH_ON_SERVER,
                DEFAULT_RENDER_FLOW_GRAPH_ON_SERVER);
    }

    /**
     * Get the currently selected app.
     *
     * @return
     */
    public int getCurrentAppIdentifier() {

        // -1 is returned while no app ID has been stored.
        return getSharedPreferenceInt("preferences",
                KEY_CURRENT_APP_ID, -1);
    }

    /**
     * Get an arbitrary string shared preference with given name, key, and default value.
     *
     * @param dataName
     * @param key
     * @param defaultValue
     * @return
     */
    public String getSharedPreferenceString(String dataName, String key,
                                            String defaultValue) {

        String value;
        SharedPreferences sPref;
        // The literal "preferences" selects the app's default shared preference file, not a file
        // of that name. Any other name opens a private file of that name, and a null name throws
        // NullPointerException. All six getters and setters share this rule, so a value written
        // under one name must be read under the same name.
        if (dataName.equals("preferences")) {
            sPref = PreferenceManager
                    .getDefaultSharedPreferences(Cassandra.context);
            // SharedPreferences throws ClassCastException if the key already holds a value of
            // another type, so each key must keep one type across all setters.
            value = sPref.getString(key, defaultValue);
        } else {
            sPref = Cassandra.context.getSharedPreferences(dataName,
                    Context.MODE_PRIVATE);
            value = sPref.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * Get an arbitrary boolean shared preference with given name, key, and default value.
     *
     * @param dataName
     * @param key
     * @param defaultValue
     * @return
     */
    public boolean getSharedPreferenceBoolean(String dataName, String key,
                                              boolean defaultValue) {

        boolean value;
        SharedPreferences sPref;
        if (dataName.equals("preferences")) {
            sPref = PreferenceManager
                    .getDefaultSharedPreferences(Cassandra.context);
            value = sPref.getBoolean(key, defaultValue);
        } else {
            sPref = Cassandra.context.getSharedPreferences(dataName,
                    Context.MODE_PRIVATE);
            value = sPref.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * Get an arbitrary integer shared preference with given name, key, and default value.
     *
     * @param dataName
     * @param key
     * @param defaultValue
     * @return
     */
    public int getSharedPreferenceInt(String dataName, String key,
                                      int defaultValue) {

        int value;
        SharedPreferences sPref;
        if (dataName.equals("preferences")) {
            sPref = PreferenceManager
                    .getDefaultSharedPreferences(Cassandra.context);
            value = sPref.getInt(key, defaultValue);
        } else {
            sPref = Cassandra.context.getSharedPreferences(dataName,
                    Context.MODE_PRIVATE);
            value = sPref.getInt(key, defaultValue);
        }
        return value;
    }

    /**
     * Set an arbitrary string shared preference with given name, key, and value.
     *
     * @param dataName
     * @param key
     * @param value
     */
    public void setSharedPreference(String dataName, String key, String value) {

        SharedPreferences sPref;
        if (dataName.equals("preferences")) {
            sPref = PreferenceManager
                    .getDefaultSharedPreferences(Cassandra.context);
        } else {
            sPref = Cassandra.context.getSharedPreferences(dataName,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEdit = sPref.edit();
        prefEdit.putString(key, value);
        // commit() writes synchronously on the calling thread before returning.
        prefEdit.commit();
    }

    /**
     * Set an arbitrary boolean shared preference with given name, key, and value.
     *
     * @param dataName
     * @param key
     * @param value
     */
    public void setSharedPreference(String dataName, String key, boolean value) {

        SharedPreferences sPref;
        if (dataName.equals("preferences")) {
            sPref = PreferenceManager
                    .getDefaultSharedPreferences(Cassandra.context);
        } else {
            sPref = Cassandra.context.getSharedPreferences(dataName,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEdit = sPref.edit();
        prefEdit.putBoolean(key, value);
        prefEdit.commit();
    }

    /**
     * Set an arbitrary integer shared preference with given name, key, and value.
     *
     * @param dataName
     * @param key
     * @param value
     */
    public void setSharedPreference(String dataName, String key, int value) {

        SharedPreferences sPref;
        if (dataName.equals("preferences")) {
            sPref = PreferenceManager
                    .getDefaultSharedPreferences(Cassandra.context);
        } else {
            sPref = Cassandra.context.getSharedPreferences(dataName,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEdit = sPref.edit();
        prefEdit.putInt(key, value);
        prefEdit.commit();
    }

}

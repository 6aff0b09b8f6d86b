package cassandra.client.UI.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.widget.EditText;

import cassandra.client.Cassandra;
import cassandra.client.R;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class represents the core class for settings.
 */
public class PreferencesView extends PreferenceActivity {

    private final String KEY_AMOUNT = "amount";
    private static final String NAME_SERVER_URLS = "serverURLs";
    private static final String KEY_URL = "url";

    private ListPreference serverURLPref;
    private ListPreference certificationModulePref;
    private CheckBoxPreference localAnalysisPref;
    private CheckBoxPreference expertModePref;
    private CheckBoxPreference renderFlowGraphPref;

    /**
     * This method is used to init all view variables, like all pref-Objects.
     */
    private void assignViewObjects() {
        //init view
        addPreferencesFromResource(R.layout.preferences);
        // Keys come from string resources and must match the keys in R.layout.preferences. If
        // findPreference finds no match it returns null, and the configure methods then fail.
        serverURLPref = (ListPreference) findPreference(Cassandra.context.getString(R.string.id_serverURL));
        certificationModulePref = (ListPreference) findPreference(Cassandra.context.getString(R.string.id_certificationModule));
        localAnalysisPref = (CheckBoxPreference) findPreference(Cassandra.context.getString(R.string.id_analysisLocation));
        expertModePref = (CheckBoxPreference) findPreference(Cassandra.context.getString(R.string.id_userMode));
        renderFlowGraphPref = (CheckBoxPreference) findPreference(Cassandra.context.getString(R.string.id_renderFlowGraph));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs super.onCreate first, since the preferences are added to this activity's screen.
        assignViewObjects();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so summaries and the server list are rebuilt from the stored
        // settings each time the screen is shown.
        super.onResume();
        //init UI for server URL settings
        configureServerURLPreference();
        //init UI for certification module
        configureCertificationModulePreference();
        //init UI for local analysis
        configureLocalAnalysisPreference();
        //init expert-view option
        configureExpertModePreference();
        //init render option for flow graphs
        configureRenderOnServerPreference();
    }

    /**
     * This method configures the preference-UI for all server URLs.
     */
    private void configureServerURLPreference() {
        //init ServerURL Preference
        serverURLPref.setDialogTitle(R.string.title_ServerURL);
        // The resource array is set first so the one-time copy below can read it. The stored list
        // replaces it further down.
        serverURLPref.setEntries(R.array.serverURL);
        serverURLPref.setEntryValues(R.array.serverURL);
        serverURLPref.setSummary(Preferences.getInstance().getServerURL());
        //init SharedPrefs if not done before
        if(Preferences.getInstance().getSharedPreferenceString(NAME_SERVER_URLS,KEY_AMOUNT,null)==null){
            // Runs only while no amount is stored. The resource URLs are copied once to url0,
            // url1, ... and the amount is written last. Later visits use the stored list, which
            // includes URLs the user added.
            int amountOfEntries=0;
            //Converting initial xml-file to SharedPreferences
            for (CharSequence value : serverURLPref.getEntries()) {
                Preferences.getInstance().setSharedPreference(NAME_SERVER_URLS, KEY_URL + amountOfEntries, (String)value);
                amountOfEntries++;
                }
            //set amount of entries
            Preferences.getInstance().setSharedPreference(NAME_SERVER_URLS,KEY_AMOUNT,""+amountOfEntries);
            }
        //list of entries with extra entry to add a new entry (+1)
        CharSequence[] entries = new CharSequence[Integer.valueOf(Preferences.getInstance().getSharedPreferenceString(NAME_SERVER_URLS,KEY_AMOUNT,null))+1];
        // Reads url0 to urlN-1 into the first N slots. The extra last slot reads a key that
        // addNewURL has not written yet and is overwritten below. With an amount of 3 the array
        // has 4 slots: url0, url1, url2, then the add-entry label.
        for(int i= 0;i<entries.length;i++){
            entries[i]=Preferences.getInstance().getSharedPreferenceString(NAME_SERVER_URLS,KEY_URL+i,null);
        }
        // The last slot is always the add-entry label. onPreferenceChange compares the chosen
        // value with this same string to open the add dialog, so both places must use
        // summary_add_serverURL.
        entries[entries.length-1]=getString(R.string.summary_add_serverURL);
        serverURLPref.setEntries(entries);
        serverURLPref.setEntryValues(entries);
        //override onPreferenceClick - save old
        serverURLPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Remembers the summary before the list opens, so cancel and invalid input can
                // restore it. Returning false lets the list dialog open as usual.
                AppList.old_URL=(String) preference.getSummary();
                return false;
            }
        });
        //override onPreferenceChange
        serverURLPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                //summary of the field has to be set to selected value
                serverURLPref.setSummary(newValue.toString());
                // Choosing the add-entry label opens a text dialog. Any other choice is kept as
                // is, because the listener returns true.
                if(newValue.toString().equals(getString(R.string.summary_add_serverURL))){
                    //alert dialog to ask for new website
                    AlertDialog.Builder alert = new AlertDialog.Builder(PreferencesView.this);
                    alert.setTitle(getString(R.string.title_ServerURL));
                    alert.setMessage(getString(R.string.summary_add_serverURL));
                    // Set an EditText view to get user input
                    final EditText input = new EditText(PreferencesView.this);
                    //add default start of url
                    input.setText("http://");
                    input.requestFocus();
                    alert.setView(input);
                    alert.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Editable value = input.getText();
                            try {
                                // The URL object is built only to check the input. A
                                // MalformedURLException skips addNewURL and restores the previous
                                // summary and URL, e.g. for text without a known protocol.
                                new URL(value.toString());
                                preference.setSummary(value);
                                //add new value to entries
                                addNewURL(value.toString(),serverURLPref);
                            } catch (MalformedURLException e) {
                                //reset summary
                                preference.setSummary(AppList.old_URL);
                                // As on cancel, the old URL replaces the stored add-entry label.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PreferencesView.this).edit();
                                editor.putString(PreferencesView.this.getString(R.string.id_serverURL),AppList.old_URL);
                                editor.commit();
                            }
                        }
                    });
                    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //reset summary
                            preference.setSummary(AppList.old_URL);
                            //save that old one is still selected
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PreferencesView.this).edit();
                            // Returning true has already stored the add-entry label as the value,
                            // so cancel writes the old URL back under the same key.
                            editor.putString(PreferencesView.this.getString(R.string.id_serverURL),AppList.old_URL);
                            editor.commit();
                        }
                    });

                    alert.show();
                }
                return true;
            }
        });
    }

    /**
     * This method adds the given new URL to the preference view and the shared preferences.
     * @param url is the URL to add
     * @param serverURLPref is the preference Object to add the new URL to
     */
    private void addNewURL(String url, ListPreference serverURLPref) {
        //mark new entry as selected
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PreferencesView.this).edit();
        // Replaces the stored add-entry label with the new URL, so the new URL becomes the
        // selected server.
        editor.putString(PreferencesView.this.getString(R.string.id_serverURL),url);
        editor.commit();
        //save entry in sharedprefs at right position
        int amountOfEntries= Integer.valueOf(Preferences.getInstance().getSharedPreferenceString(NAME_SERVER_URLS,KEY_AMOUNT,null));
        // The new URL is stored at index amount, then amount grows by one. With 3 stored URLs it
        // becomes url3 and amount becomes 4, which is the range the list rebuild reads.
        Preferences.getInstance().setSharedPreference(NAME_SERVER_URLS, KEY_URL + (amountOfEntries), url);
        //update amount in shared prefs
        Preferences.getInstance().setSharedPreference(NAME_SERVER_URLS,KEY_AMOUNT,""+(amountOfEntries+1));
        //add to lists in prefs
        CharSequence[] s_old = serverURLPref.getEntries();
        CharSequence [] s_new = new CharSequence[s_old.length+1];
        for (int i = 0; i <s_old.length-1 ; i++) {
            if (url.equals(s_old[i])){
                // Already listed: the amount goes back, so the copy stored above is not read.
                Preferences.getInstance().setSharedPreference(NAME_SERVER_URLS,KEY_AMOUNT,""+amountOfEntries);
                return;
            }
            s_new[i] = s_old[i];
        }
        // The new array is one longer. Old URLs keep their slots, the new URL takes the
        // second-to-last slot and the add-entry label stays last, so [a, b, label] becomes [a, b,
        // url, label].
        s_new[s_new.length-2]=url;
        s_new[s_new.length-1]=s_old[s_old.length-1];
        serverURLPref.setEntries(s_new);
        serverURLPref.setEntryValues(s_new);
    }

    /**
     * This method configures the preference UI for certification modules
     */
    private void configureCertificationModulePreference() {
        certificationModulePref.setDialogTitle(R.string.title_certificationModule);
        // Entries show module labels and values store module keys. Index i of both arrays must
        // belong to the same module.
        certificationModulePref.setEntries(Preferences.analysisModules.values().toArray(new String[0]));
        certificationModulePref.setEntryValues(Preferences.analysisModules.keySet().toArray(new String[0]));
        certificationModulePref.setSummary(Preferences.getInstance().getAnalysisModuleLabel());
        certificationModulePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                //module label (String) for the selected module key
                String moduleLabel = Preferences.analysisModules.get(o.toString());
                //update preference summary to set module label (shown in settings)
                preference.setSummary(moduleLabel);
                //delete all summaries that are kept in app and therefore are performed for the last module
                for (App app : AppList.getAppList())
                    app.deleteCertificationResultSummary();
                return true;
            }
        });
    }

    /**
     * This method configures the preference UI for setting the workflow for analysis (on device or server)
     */
    private void configureLocalAnalysisPreference() {
        localAnalysisPref.setTitle(R.string.title_localAnalysis);
        if(Preferences.getInstance().localCertification()){
            localAnalysisPref.setSummary(getString(R.string.certificationOnDevice));
            localAnalysisPref.setChecked(true);
        }
        else{
            localAnalysisPref.setSummary(getString(R.string.certificationOnServer));
            localAnalysisPref.setChecked(false);
        }
        localAnalysisPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                //choice has to be set to selected value
                if(!Boolean.valueOf(o.toString())){
                    preference.setSummary(getString(R.string.certificationOnServer));
                }
                else{
                    preference.setSummary(getString(R.string.certificationOnDevice));
                }
                return true;
            }
        });
    }

    /**
     * This method configures the preference UI for user modes (user, expert).
     */
    private void configureExpertModePreference() {
        expertModePref.setTitle(R.string.title_expertMode);
        if(Preferences.getInstance().expertMode()){
            expertModePref.setChecked(true);
        }
        else{
            expertModePref.setChecked(false);
        }
        expertModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                recreate();
                if((Boolean) newValue){
                    //Change config automatically to values more convenient for expert users
                    Preferences.getInstance().setSharedPreference("preferences", getString(R.string.id_item_visibility_list), getString(R.string.items_with_found_leaks));
                    Preferences.getInstance().setSharedPreference("preferences", getString(R.string.id_paths_found_leak_checkbox), true);
                    Preferences.getInstance().setSharedPreference("preferences", getString(R.string.id_paths_certified_checkbox), false);
                    Preferences.getInstance().setSharedPreference("preferences", getString(R.string.id_paths_not_analysed_checkbox), true);
                    Preferences.getInstance().setSharedPreference("preferences", getString(R.string.id_summarize_checkbox), false);
                }
                else{
                    // Leaving expert mode resets only the visibility list. The path checkboxes
                    // keep whatever values they had.
                    Preferences.getInstance().setSharedPreference("preferences", getString(R.string.id_item_visibility_list), Preferences.DEFAULT_ITEM_VISIBILITY);
                }
                return true;
            }
        });
    }

    /**
     * This method configures the rendering options for the result view (e.g., on server by service).
     */
    private void configureRenderOnServerPreference() {
        renderFlowGraphPref.setTitle(R.string.title_renderOnServer);
        if (Preferences.getInstance().expertMode()) {
            if (Preferences.getInstance().renderFlowGraphOnServer()) {
                renderFlowGraphPref.setChecked(true);
            }
            else {
                renderFlowGraphPref.setChecked(false);
            }
        }
        else {
            // In user mode the option is disabled with a fixed summary. Its checked state is left
            // as stored.
            renderFlowGraphPref.setEnabled(false);
            //update summary to prompt for requirement
            renderFlowGraphPref.setSummary("This is disabled in user mode.");
        }
    }
}

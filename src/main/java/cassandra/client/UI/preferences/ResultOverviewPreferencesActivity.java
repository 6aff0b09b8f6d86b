/*
 * Shows the settings screen for an app's result overview, built from an XML preference layout with
 * an up button in the action bar. On create, every setting is written back with its stored value
 * or a default, so each key exists in the default SharedPreferences before the controls read it.
 * The two path check boxes are then synced in every mode. The found-leak and summarize boxes and
 * the visibility list are synced only in expert mode. The home button closes the screen.
 */
package cassandra.client.UI.preferences;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import cassandra.client.R;
import cassandra.client.model.Preferences;

/**
 * This class represents the viewController for preferences view on result details of an app.
 */
public class ResultOverviewPreferencesActivity extends PreferenceActivity {

    /**
     * This method is called during view creation to update the options items with the saved values.
     *
     * @param savedInstanceState is the instance to be saved.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.result_overview_preferences);
        //init actionbar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(R.string.preferences);
        actionBar.setTitle(R.string.resultOverviewName);
        //Load saved values
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Each put stores the current value or, if the key is absent, the given default: for
        // example, the visibility list falls back to the all-items string and the not-analysed box
        // to true. The synchronous commit makes these values visible to the reads below.
        editor.putString(getString(R.string.id_item_visibility_list), sharedPrefs.getString(getString(R.string.id_item_visibility_list), getString(R.string.all_items)));
        editor.putBoolean(getString(R.string.id_paths_certified_checkbox), sharedPrefs.getBoolean(getString(R.string.id_paths_certified_checkbox), false));
        editor.putBoolean(getString(R.string.id_paths_not_analysed_checkbox), sharedPrefs.getBoolean(getString(R.string.id_paths_not_analysed_checkbox), true));
        editor.putBoolean(getString(R.string.id_paths_found_leak_checkbox), sharedPrefs.getBoolean(getString(R.string.id_paths_found_leak_checkbox), true));
        editor.putBoolean(getString(R.string.id_summarize_checkbox), sharedPrefs.getBoolean(getString(R.string.id_summarize_checkbox), false));
        editor.commit();
        //get UI resources
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.id_item_visibility_list));
        CheckBoxPreference paths_certified_checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.id_paths_certified_checkbox));
        CheckBoxPreference paths_not_analysed_checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.id_paths_not_analysed_checkbox));
        // In user mode the found-leak box, the summarize box and the visibility list are not
        // touched here, and the list gets no change listener.
        if(Preferences.getInstance().expertMode()){
            CheckBoxPreference paths_found_leak_checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.id_paths_found_leak_checkbox));
            CheckBoxPreference paths_summarize_checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.id_summarize_checkbox));
            //set UI values
            paths_found_leak_checkBoxPreference.setChecked(sharedPrefs.getBoolean(getString(R.string.id_paths_found_leak_checkbox),true));
            paths_summarize_checkBoxPreference.setChecked(sharedPrefs.getBoolean(getString(R.string.id_summarize_checkbox),false));
            // The key was already written above, so this fallback default is not reached.
            listPreference.setValue(sharedPrefs.getString(getString(R.string.id_item_visibility_list), Preferences.DEFAULT_ITEM_VISIBILITY));
            // The summary shows the raw stored value. The listener below keeps it current and
            // returns true, so the new choice is also saved.
            listPreference.setSummary(listPreference.getValue());
            //override value listener
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
        }
        // These two boxes are synced in both modes from the values committed above.
        paths_certified_checkBoxPreference.setChecked(sharedPrefs.getBoolean(getString(R.string.id_paths_certified_checkbox),false));
        paths_not_analysed_checkBoxPreference.setChecked(sharedPrefs.getBoolean(getString(R.string.id_paths_not_analysed_checkbox),true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for items other than home leaves them to the default handling. Home
        // finishes this activity, which returns to the screen that opened it.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                //close dialog and return to result overview
                finish();
                break;
            default:
                retVal = false;
        }
        return retVal;
    }

}

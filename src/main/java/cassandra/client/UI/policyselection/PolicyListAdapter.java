/*
 * Shows a list of strings as single-choice rows using the platform layout, with nothing beyond
 * plain ArrayAdapter behavior.
 */
package cassandra.client.UI.policyselection;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class PolicyListAdapter extends ArrayAdapter<String> {
	
	// Constructor for the list adapter
	public PolicyListAdapter(Context activity, List<String> list) {
		super(activity, android.R.layout.simple_list_item_single_choice, list);
	}
	
}

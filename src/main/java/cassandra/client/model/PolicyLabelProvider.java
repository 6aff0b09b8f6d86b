/*
 * Keeps two lists of PolicyItem, sources and sinks, filled from JSON text and read by subclasses
 * through the protected fields. Getters return the lists themselves, so selection changes made by
 * callers or subclasses show up in every later lookup. Lookups search the lists one item at a time
 * by identifier.
 */
package cassandra.client.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PolicyLabelProvider {
	/**
	 * Selection state given to every parsed item; no method here changes these, so all parsed
	 * items start selected.
	 */
	private boolean defaultSourcesChecked = true;
	private boolean defaultSinksChecked = true;
	protected List<PolicyItem> sources;
	protected List<PolicyItem> sinks;

	public PolicyLabelProvider() {
		sources = new ArrayList<PolicyItem>();
		sinks = new ArrayList<PolicyItem>();
	}
	
	public List<PolicyItem> getSourceItems() {
		return sources;
	}
	
	public List<PolicyItem> getSinkItems() {
		return sinks;
	}
	
	public ArrayList<String>  getAllSourceIdentifiersAsList() {
		ArrayList<String> sourceNames = new ArrayList<String>();
		for (PolicyItem item : sources) {
			sourceNames.add(item.getIdentifier());
		}
		return sourceNames;
	}
	
	public ArrayList<String> getAllSinkIdentifiersAsList() {
		ArrayList<String> sinkNames = new ArrayList<String>();
		for (PolicyItem item : sinks) {
			sinkNames.add(item.getIdentifier());
		}
		return sinkNames;
	}

	/**
	 * Returns the label of the first source with an equal identifier, or null if none matches.
	 */
	public String getSourceLabel(String id) {
		for (PolicyItem item : sources) {
			if (item.getIdentifier().equals(id)) {
				return item.getLabel();
			}
		}
		return null;
	}

	/**
	 * Same search as getSourceLabel, over the sinks.
	 */
	public String getSinkLabel(String identifier) {
		for (PolicyItem item : sinks) {
			if (item.getIdentifier().equals(identifier)) {
				return item.getLabel();
			}
		}
		return null;
	}

	/**
	 * Adds a source to the list of sources
	 * 
	 * @param s
	 *            source to be added
	 */
	private void addSource(PolicyItem s) {
		sources.add(s);
	}

	/**
	 * Adds a sink to the list of sinks
	 * 
	 * @param s
	 *            sink to be added
	 */
	private void addSink(PolicyItem s) {
		sinks.add(s);
	}

	/**
	 * Parses the sources and sinks found in the given inputstream and puts them
	 * into the sources and sinks array accordingly
	 * 
	 */
	public void parseFromJSON(String inputStream) throws JSONException {
		// The argument is JSON text, not a stream; it must hold "sources" and "sinks" arrays of
		// objects, each with "name", "item" and "description" strings.
		JSONObject jo = new JSONObject(inputStream);
		// These locals hide the fields of the same name; addSource and addSink still write to the
		// fields.
		JSONArray sources = jo.getJSONArray("sources");
		JSONArray sinks = jo.getJSONArray("sinks");
		// A missing key throws JSONException midway, leaving the items added so far in place; a
		// repeated call appends again without removing duplicates.
		for (int i = 0; i < sources.length(); i++) {
			JSONObject obj = sources.getJSONObject(i);
			String name = obj.getString("name");
			String item = obj.getString("item");
			String description = obj.getString("description");
			addSource(new PolicyItem(item, name, description, true, defaultSourcesChecked));
		}
		for (int i = 0; i < sinks.length(); i++) {
			JSONObject obj = sinks.getJSONObject(i);
			String name = obj.getString("name");
			String item = obj.getString("item");
			String description = obj.getString("description");
			addSink(new PolicyItem(item, name, description, false, defaultSinksChecked));

		}

	}
}

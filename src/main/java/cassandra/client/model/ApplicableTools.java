package cassandra.client.model;

import java.util.HashMap;

/**
 * Enum for saving the different analysis tools available in the policy portal.
 *
 */
public enum ApplicableTools {

	/**
	 * RSCP Analysis Tool.
	 */
	RSCP_ANALYZER("RSCP"),
	/**
	 * DroidForce Analysis Tool.
	 */
	DROIDFORCE("DROIDFORCE"), 
	/**
	 * IFLOW Analysis Tool.
	 */
	IFLOW("IFLOW");
	
	/**
	 * Keyed by the portal name, not the constant name: "RSCP" maps to RSCP_ANALYZER. Unknown names
	 * return null.
	 */
	private final static HashMap<String,ApplicableTools> tools = new HashMap<String, ApplicableTools>();
	
	static {
		// Static initializers run after all constants are constructed, so values() is complete
		// here.
		for( ApplicableTools tool : ApplicableTools.values()) {
			tools.put(tool.name,tool);
		}
	}
	
	private final String name;
	
	private ApplicableTools(String name) {
		this.name = name;
	}
	
	public static ApplicableTools getToolForName(String name) {
		return tools.get(name);
	}
	
}

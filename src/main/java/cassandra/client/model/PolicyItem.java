package cassandra.client.model;

/**
 * Representation of one policy item, this means a source or sink, consisting of
 * name, identifier, description, and select state
 */
public class PolicyItem {
	/**
	 * These defaults are always overwritten by the constructor, even when the arguments are null.
	 */
	private String name = "no_name";
	private String description = "no_description";
	private boolean selected = false;
	/**
	 * Not set by the constructor, so every item starts collapsed.
	 */
	private boolean expanded = false;
	private boolean source = true;
	/**
	 * Holds the identifier. Selection code calls equals on it, so it must be non-null.
	 */
	private String item;
	
	/**
	 * Default constructor
	 * 
	 * @param identifier
	 *            see documentation of the Cassandra API
	 * @param name
	 *            see documentation of the Cassandra API
	 * @param description
	 *            see documentation of the Cassandra API
	 */
	public PolicyItem(String identifier, String name, String description,
			boolean isSource, boolean selected) {
		this.item = identifier;
		this.name = name;
		this.description = description;
		this.source = isSource;
		this.selected = selected;
	}

	public String getLabel() {
		return name;
	}

	public String getIdentifier() {
		return item;
	}
	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setSelected(boolean checked) {
		selected = checked;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSource() {
		return source;
	}
	
}

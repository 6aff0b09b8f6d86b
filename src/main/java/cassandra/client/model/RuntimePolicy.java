/*
 * Plain serializable record of one runtime policy. The detail screen receives it as an intent
 * extra and builds the name of the local XML file from its id.
 */
package cassandra.client.model;

import java.io.Serializable;

/**
 * A runtime policy the portal offers for an instrumented app; path is the URL of its XML.
 */
public class RuntimePolicy implements Serializable {
	/**
	 * Fixed so that objects serialized before a compatible change to the class still deserialize.
	 */
	private static final long serialVersionUID = -2749183517266385409L;

	private int id;
	private String name;
	private String description;
	private String path;
	/**
	 * Every new policy starts unselected.
	 */
	private boolean selected = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

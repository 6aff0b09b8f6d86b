/*
 * Holds one step of a reported flow as ordered (type, content) string pairs, which Flow prints as
 * "type: content" lines and compares pair by pair.
 */
package flowanalysis.reports;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import utils.Pair;

public class FlowNode implements Serializable {

	private static final long serialVersionUID = 4117998033566844424L;

	private LinkedList<Pair<String, String>> data = new LinkedList<Pair<String, String>>();

	/**
	 * Returns the backing list itself, so changes through it also change size and get.
	 */
	public List<Pair<String, String>> getDetails() {
		return data;
	}

	public int size() {
		return data.size();
	}

	public Pair<String, String> get(int i) {
		return data.get(i);
	}


	public void add(String type, String content) {
		data.add(new Pair<String, String>(type, content));
	}

}

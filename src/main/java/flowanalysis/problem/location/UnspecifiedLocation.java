package flowanalysis.problem.location;

import org.json.JSONException;
import org.json.JSONWriter;

/**
 * A <code>ProblemLocation</code>, which does not specify any location, in which a problem occurs.
 */
public class UnspecifiedLocation extends ProblemLocation {

	@Override
	public void toJSON(JSONWriter writer) throws JSONException {
		// Only the type is written; this kind of location has no method or signature keys.
		writer.key("location").object();
		writer.key("type").value("unspecified");
		writer.endObject();
	}

}

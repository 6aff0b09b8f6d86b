package flowanalysis.problem.location;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

/**
 * The <code>ProblemLocation</code> is an abstract class used to describe a location, which is either
 * a specific instruction, or a method or everything in the application.
 */
public abstract class ProblemLocation {
	/**
	 * Read the "type" of the location referenced inside the given JSON object.
	 * 
	 * @param obj The JSON object, which contains the location.
	 * @return Always <code>null</code>, as no kind of location is created.
	 * 
	 * @throws JSONException Thrown, if the JSON object does not contain a "type".
	 */
	public static ProblemLocation fromJSON(JSONObject obj) throws JSONException {
		// A missing "type" raises JSONException here. The object expected is the inner one written
		// under "location" by toJSON, since that is where "type" sits.
		String type = obj.getString("type");
		// The three compared values are the "type" strings written by InstructionLocation,
		// SignatureLocation and UnspecifiedLocation.
		if (type.equals("instruction")) {
			
		}
		else if (type.equals("signature")) {
			
		}
		else if (type.equals("unspecified")) {
			
		}
		return null;
	}

	/**
	 * Write the current location as an object into the passed JSON writer.
	 * 
	 * @param writer The writer, to which the location shall be written to.
	 * @throws JSONException Thrown, if the location could not be written to the writer.
	 */
	public abstract void toJSON(JSONWriter writer) throws JSONException;
}

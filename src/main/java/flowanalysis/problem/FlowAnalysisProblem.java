/*
 * Base class of the analysis problems: each holds a location and supplies names, texts, a type
 * string and a property map of string pairs. serialize writes a JSON object holding the class
 * name, the location and that map. deserialize reads the object back and asks the environment for
 * a factory by the stored class name. The factory rebuilds the problem from the map, and
 * deserialize then overwrites the problem's location with the one it read.
 */
package flowanalysis.problem;

import enviroment.Environment;

import flowanalysis.problem.location.ProblemLocation;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public abstract class FlowAnalysisProblem implements Serializable
{
	private static final long serialVersionUID = 1756807966983747671L;
	
	/**
	 * Transient, so Java serialization does not carry it; the JSON form written by serialize does.
	 */
	private transient ProblemLocation location;

	public FlowAnalysisProblem(ProblemLocation location)
	{
		this.location = location;
	}
	
	public abstract String getName();
	public abstract String getShortDescription();
	
	/**
	 * By default the long description equals the problem string; subclasses may override it.
	 */
	public String getLongDescription()
	{
		return getProblemString();
	}
	
	public abstract String getProblemString();
	
	public ProblemLocation getLocation() { return location; }
	public void setLocation(ProblemLocation location)
	{
		this.location = location;
	}
	
	@Override
	public String toString()
	{
		return getLongDescription() + "@" + location.toString();
	}
	
	public abstract String getType();
	public abstract Map<String, String> getPropertyMap();
	
	public String serialize()
	{
		StringWriter string = new StringWriter();
		JSONWriter writer = new JSONWriter(string);
		try
		{
			writer.object();

			// The class name, not getType, is written here, and deserialize passes this same
			// string to the environment to find the factory.
			writer.key("type").value(this.getClass().getName());
			// deserialize reads a JSON object under the key location, so toJSON has to write its
			// output under that key.
			this.location.toJSON(writer);
			writer.key("description").object();
			for (Map.Entry<String, String> entry : this.getPropertyMap().entrySet())
			{
				writer.key(entry.getKey()).value(entry.getValue());
			}
			writer.endObject();
			
			writer.endObject();
		} catch (JSONException e)
		{
			// JSONException is checked; wrapping it keeps serialize free of a throws clause.
			throw new RuntimeException(e);
		}
		return string.toString();
	}
	
	
	public static FlowAnalysisProblem deserialize(
			String problemString,
			Environment environment) throws JSONException
	{
		JSONObject object = new JSONObject(problemString);
		
		String type = object.getString("type");
		ProblemFactory problemFactory = environment.getProblemFactory(type);
		
		ProblemLocation location = ProblemLocation.fromJSON(object.getJSONObject("location"));
		
		JSONObject description = object.getJSONObject("description");
		HashMap<String, String> descriptionMap = new HashMap<String, String>();
		Iterator<String> keys = description.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			descriptionMap.put(key, description.getString(key));
		}
		
		FlowAnalysisProblem problem = problemFactory.createProblem(descriptionMap, environment.getDexFile());
		// The factory's constructor already set a default location; this replaces it with the
		// stored one, so it has to come after createProblem.
		problem.setLocation(location);
		return problem;
	}
}

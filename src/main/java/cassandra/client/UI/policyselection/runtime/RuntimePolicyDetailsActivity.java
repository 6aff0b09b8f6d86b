/*
 * Fills three text views from a RuntimePolicy passed in the intent, then reads the policy's XML
 * from a local file whose name is built from the policy id. If reading fails with an IOException,
 * the exception message is shown in place of the XML, so the activity still opens.
 */
package cassandra.client.UI.policyselection.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cassandra.client.Cassandra;
import cassandra.client.R;
import cassandra.client.model.RuntimePolicy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Shows a runtime policy (extra "policy"): its name, its description and its XML.
 * 
 */
public class RuntimePolicyDetailsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runtime_policy_details);
		RuntimePolicy policy = (RuntimePolicy) getIntent().getSerializableExtra("policy");
		((TextView) findViewById(R.id.runtime_details_header)).setText(policy.getName());
		((TextView) findViewById(R.id.runtime_details_description)).setText(policy.getDescription());
		String xml;
		try {
			// For id 3 the path is the local path followed by "/runtime_policies3.xml".
			xml = FileReadUtil.readFile(Cassandra.getLocalPath() + "/runtime_policies" + policy.getId() + ".xml");
		} catch (IOException e) {
			xml = e.getMessage();
		}
		((TextView) findViewById(R.id.runtime_details_xml)).setText(xml);
	}

	public static class FileReadUtil {

		/**
		 * The whole text of the file.
		 */
		public static String readFile(String path) throws IOException {
			// Reads all bytes at once and decodes them as UTF-8; a missing or unreadable file
			// gives an IOException.
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		}
	}
}

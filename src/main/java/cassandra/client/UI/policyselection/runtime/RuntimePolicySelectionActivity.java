/*
 * Lets the user pick runtime policies for the current app and sends them to an external PDP
 * service. On the first resume, a background thread downloads the policy index as JSON and saves
 * each policy's XML under the local path. The UI thread then adds the policies to the adapter. The
 * button sends each selected policy by binding the service and returns to AppDetailsActivity with
 * the back stack cleared. For an app not yet instrumented, it also runs an InstallCommand.
 * Download errors only set Cassandra.error and leave the list empty.
 */
package cassandra.client.UI.policyselection.runtime;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cassandra.client.Cassandra;
import cassandra.client.InstallCommand;
import cassandra.client.R;
import cassandra.client.UI.appdetails.AppDetailsActivity;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.ErrorCode;
import cassandra.client.model.Loader;
import cassandra.client.model.PackageManagement;
import cassandra.client.model.Preferences;
import cassandra.client.model.RuntimePolicy;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RuntimePolicySelectionActivity extends Activity{
	private ListView lv;
	private TextView infoText;
	private Button deployButton;
	private RuntimePolicyListAdapter adapter;
	/**
	 * Null until the loader thread assigns it, and set back to null when a download fails.
	 */
	private List<RuntimePolicy> policies;
	
	
	private App app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runtime_policy_choice);
		lv = (ListView) findViewById(R.id.pcListView);
		infoText = (TextView) findViewById(R.id.pc_infotext);
		deployButton = (Button) findViewById(R.id.deploy_button);
		app = AppList.getCurrentApp(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		infoText.setText(R.string.runtimePoliciesInfotext);
		// The adapter outlives each resume, so rows and their selections stay; it starts empty and
		// is filled once the loader finishes.
		if (adapter == null){
			adapter = new RuntimePolicyListAdapter(this, new ArrayList<RuntimePolicy>());
		} 
		lv.setAdapter(adapter);
		// The button is chosen again on every resume, so the label follows the app's current
		// instrumentation state.
		if (new PackageManagement(this).isAppInstrumented(app.getPackageName())){
			setModifyButton();
		} else {
			setDeployAndInstallButton();
		}
		// Only a null list starts a load, so a failed load is retried on the next resume.
		if (policies==null){
			new Thread(loadPolicies).start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the request or result code, the user is sent back to the app details screen.
		Intent intent = new Intent(this, AppDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void setDeployAndInstallButton(){
		deployButton.setText(R.string.runtime_policy_button_deploy_and_install);
		deployButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The install starts only after all selected policies were handed to the service
				// and the details screen was launched.
				if(updatePolicies()){
					Intent backToDetailsIntent = new Intent(RuntimePolicySelectionActivity.this,
							AppDetailsActivity.class);
					backToDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(backToDetailsIntent);
					InstallCommand install = new InstallCommand(
							AppList.getCurrentApp(), RuntimePolicySelectionActivity.this, true);
					install.execute();
				} else {
					Toast.makeText(RuntimePolicySelectionActivity.this, "Failed to deploy policy because monitor could not be found.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void setModifyButton(){
		deployButton.setText(R.string.runtime_policy_button_modify_policy);
		deployButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updatePolicies()){
					Intent backToDetailsIntent = new Intent(RuntimePolicySelectionActivity.this,
							AppDetailsActivity.class);
					backToDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(backToDetailsIntent);
				} else {
					Toast.makeText(RuntimePolicySelectionActivity.this, "Failed to modify policy because monitor could not be found.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Only selected policies are sent, of the rows shown, which only the UI thread adds to while the
	 * download may still run. &= keeps going after a failure, so every selected policy is tried;
	 * with none selected the result is true.
	 */
	private boolean updatePolicies(){
		boolean success = true;
		for(int i = 0; i < adapter.getCount(); i++){
			RuntimePolicy rp = adapter.getItem(i);
			if (rp.isSelected()) {
				success &= enablePolicy(rp.getId());
			}
		}
		return success;
	}
	
	/**
	 * Reads the file cached by loadPolicies, e.g. id 7 gives <local path>/runtime_policies7.xml. A
	 * read error is rethrown unchecked. A service that can't be bound counts as failure; the
	 * policy itself is sent later by the connection, which then unbinds.
	 */
	private boolean enablePolicy(int policyId){
		boolean success = true;
		String policy;
		try {
			String path = Cassandra.getLocalPath() + "/runtime_policies" + policyId
					+ ".xml";
			policy = RuntimePolicyDetailsActivity.FileReadUtil.readFile(path);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		//start service
		try{
			// Each call gets its own connection, which sends this one policy when connected.
			PDPServiceConnection connection = new PDPServiceConnection(policy);
			Intent deployIntent = new Intent();
			deployIntent.setAction("de.fraunhofer.iese.apppdp.setPolicy");
			deployIntent.setClassName("de.fraunhofer.iese.apppdp", "de.fraunhofer.iese.apppdp.pdpService");
			deployIntent.putExtra("policy", policy);
			// The policy text is sent twice: here as an intent extra, and again in the message
			// sent once the service connects.
			success = getApplicationContext().bindService(deployIntent, connection, Context.BIND_AUTO_CREATE);
			if (!success) getApplicationContext().unbindService(connection);
		} catch (ActivityNotFoundException e){
			success = false;
		}
		return success;
	}
	
	/**
	 * Sends the policy text once, under "policy" in the message data, as soon as the service
	 * connects, and unbinds. A RemoteException is only printed.
	 */
	private class PDPServiceConnection implements ServiceConnection{
		
		/**
		 * Set and used only in onServiceConnected.
		 */
		private Messenger messenger = null;
		private final String policy;
		
		public PDPServiceConnection(String policy){
			this.policy = policy;
		}
		
        public void onServiceConnected(ComponentName className, IBinder service) {
            try{
				messenger = new Messenger(service);
				Bundle event = new Bundle();
				event.putString("policy", policy);	
				
				// Message.obtain takes a message from the shared pool rather than always
				// allocating one.
				final Message message = Message.obtain();
				message.setData(event);
				messenger.send(message);
            } catch (RemoteException e){
            	e.printStackTrace();
            }
            // The service is unbound even after a failed send, so each connection makes at most
            // one send attempt.
            getApplicationContext().unbindService(this);
        }
        
		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger = null;
		}
	}
	
	/**
	 * Parses the cached policy XML, collects the name of each preventiveMechanism element, and
	 * starts one revoke request per name. It returns true only if every request was started. Parse
	 * errors are rethrown unchecked.
	 */
	private boolean revokePolicy(int policyId){
		boolean success = false;
		List<String> mechanisms = new ArrayList<String>();
		try {
			String path = Cassandra.getLocalPath() + "/runtime_policies" + policyId
					+ ".xml";
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the policy file comes from the server; do not expand entity references
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(path));
			NodeList nl = doc.getElementsByTagName("preventiveMechanism");
			for(int i = 0; i < nl.getLength(); i++){
				// An element without a name attribute makes getNamedItem return null, and the
				// NullPointerException is rethrown unchecked below.
				String mechName = nl.item(i).getAttributes().getNamedItem("name").getNodeValue();
				mechanisms.add(mechName);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		try {
			for (String mechanism : mechanisms){
				Intent revokeIntent = new Intent();
				revokeIntent.setAction("de.fraunhofer.iese.apppdp.revPolicy");
				revokeIntent.setClassName("de.fraunhofer.iese.apppdp", "de.fraunhofer.iese.apppdp.pdpService");
				revokeIntent.putExtra("mechName", mechanism);
				// If no activity matches, the requests already started stay sent, but the result
				// is false.
				startActivity(revokeIntent);
			}
			success = true;
		} catch(ActivityNotFoundException e){
		}
		return success;
	}
	
	/**
	 * Runs on a worker thread; only the final step touches the adapter, through runOnUiThread.
	 */
	private Runnable loadPolicies = new Runnable() {
		
		@Override
		public void run() {
			URL urlPolicies;
			String policiesJson;
			try{
				// The file name is appended directly, so the server URL preference must already
				// end with the path separator.
				urlPolicies = new URL(Preferences.getInstance().getServerURL() + "instrumentation_policies.php");
				policiesJson = Loader.loadString(urlPolicies);
			} catch (MalformedURLException e){
				Cassandra.error = ErrorCode.MALFORMED_POLICY_URL;
				return;
			} catch (IOException e){
				Cassandra.error = ErrorCode.NO_CONNECTION;
				return;
			}
			// Assigned before the downloads run, so a resume during loading does not start a
			// second thread. The failures below set it back to null, so the next resume reloads.
			policies = new ArrayList<RuntimePolicy>();
			try{
				JSONArray policiesArray = new JSONArray(policiesJson);
				for (int i = 0; i < policiesArray.length(); i++){
					JSONObject obj = policiesArray.getJSONObject(i);
					RuntimePolicy policy = new RuntimePolicy();
					// The id arrives as a string; a non-numeric value throws
					// NumberFormatException, which none of the catches below handle.
					int id = Integer.valueOf(obj.getString("id"));
					String path = obj.getString("path");
					policy.setId(id);
					policy.setName(obj.getString("name"));
					policy.setDescription(obj.getString("description"));
					policy.setPath(path);
					URL url = new URL(path);
					String localPath = Cassandra.getLocalPath() + "/runtime_policies" + id
							+ ".xml";
					// This file name matches the one enablePolicy and revokePolicy read, for
					// example id 3 gives runtime_policies3.xml.
					Loader.loadFile(url, localPath);
					
					// A policy is added only after its file is saved; any failure drops the whole
					// list.
					policies.add(policy);
				}
			} catch (MalformedURLException e){
				Cassandra.error = ErrorCode.MALFORMED_POLICY_URL;
				policies = null;
				return;
			} catch (IOException e){
				Cassandra.error = ErrorCode.NO_CONNECTION;
				policies = null;
				return;
			} catch (JSONException e){
				Cassandra.error = ErrorCode.MALFORMED_POLICY;
				policies = null;
				return;
			}
			// The adapter is changed only here, on the UI thread, and only after every file has
			// loaded.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for(RuntimePolicy policy : policies){
						adapter.add(policy);
					}
				}
			});
		}
	};
}

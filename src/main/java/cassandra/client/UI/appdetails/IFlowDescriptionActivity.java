package cassandra.client.UI.appdetails;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cassandra.client.R;
import cassandra.client.model.Preferences;

/**
 * This activity loads the file for showing information about information flows
 * from the server.
 */
public class IFlowDescriptionActivity extends Activity { 
	
		 private WebView description;
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.app_iflowinfo);
		    
		    // URL of the information flow description on the server
		    String url = Preferences.getInstance().getServerURL()+"IFlowInfo/iflowinfo.html";
		    
		    description = (WebView) findViewById(R.id.iflow_webview);
		    description.loadUrl(url);
		    
		    
	  }
}

/*
 * Shows the current app's guarantee page, fetched from the configured server into a WebView, with
 * a button that opens IFlowDescriptionActivity.
 */
package cassandra.client.UI.appdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import cassandra.client.R;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.Preferences;

public class AppGuaranteeActivity extends Activity {

	private App app;
	private Button showDetailsButton;
	private WebView guarantee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_guarantee);

		app = AppList.getCurrentApp();
		
		// The server URL is used as a prefix, so it must end with a slash: for app id 7 it yields
		// <server>/apps/7/guarantee.html.
		String url = Preferences.getInstance().getServerURL() + "apps/" + app.getId() + "/guarantee.html";
		
		guarantee = (WebView) findViewById(R.id.guarantee_webview);
		guarantee.loadUrl(url);

		showDetailsButton = (Button) findViewById(R.id.guarantee_button_show_details);
		showDetailsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View item) {
				Intent i = new Intent(AppGuaranteeActivity.this, IFlowDescriptionActivity.class);
				startActivity(i);
			}
		});

	}
}

package cassandra.client.model;

import android.util.Log;

import cassandra.client.Cassandra;
import cassandra.client.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static class for storing the app list.<br>
 * This list is created and held in memory as soon as it is parsed from the received JSON file from the
 * Policy Portal.<br>
 * Allows all Activities to display app lists, without parsing them from the JSON.
 *
 */
public class AppList {
	
	
	/**
	 * Contains all the app, which has been loaded as a pure {@link HashMap}.
	 */
	private static HashMap<Integer,App> applist;
	
	private static List<AppListObserver> observers;
	
	public static String old_URL;
	
	/**
	 * Getter. Is used by all views to obtain the current app list. 
	 * 
	 * @return {@link ArrayList} of {@link App} Objects
	 */
	public static ArrayList<App> getAppList(){
		ArrayList<App> appList;
		if(applist != null){
			appList = new ArrayList<App>(applist.values());
		}else{
			// Falls back to the stored JSON, defaulting to "[]". Parsing always leaves a non-null
			// map, so the recursive call returns at once.
			parseAppListFromJSON(Preferences.getInstance().getSharedPreferenceString("json", "apps", "[]"));
			appList = getAppList();
		}
		return appList; 
	}
	
	/**
	 * Returns the App the user currently has selected. A precondition of this
	 * method is that <b>there are apps</b>; otherwise a {@link RuntimeException} is thrown.
	 * 
	 * @return the app the user currently has selected
	 */
	public static App getCurrentApp() {
		if (applist == null) {
			parseAppListFromJSON(Preferences.getInstance().getSharedPreferenceString("json", "apps", "[]"));
		}
		// Looks up by the id stored in preferences; an absent id throws instead of returning null.
		App resultApp = applist.get(Preferences.getInstance().getCurrentAppIdentifier());
		if(resultApp == null) {
			throw new RuntimeException("AppList.getCurrentApp() can't return the current app.");
		}
		return resultApp;
	}

	/**
	 * This method is invoked every time the policy portal returns the list of apps in Json format and creates a list of the apps.
	 * @param inputString Returned Json String from the policy portal containing the list of apps
	 */
	public static void parseAppListFromJSON(String inputString){
		// The map is replaced before parsing, so malformed input leaves an empty list rather than
		// the previous one.
		applist = new HashMap<Integer, App>();

		JSONArray jt;
		try {
			jt = new JSONArray(inputString);
		} catch (JSONException e1) {
			Log.e("AppList", ErrorCode.MALFORMED_APP_LIST.toString());
			Cassandra.error = ErrorCode.MALFORMED_APP_LIST;
			notifyObservers();
			return;
		}
		String policyJsonString = Preferences.getInstance().getSharedPreferenceString("json", "policy", "no_JSON_file");
		new App(policyJsonString);
		
		// Apps are keyed by id, so a later entry with the same id replaces an earlier one. An
		// entry whose fields fail to parse is still stored with the fields set so far.
		for (int i=0; i < jt.length(); i++) { 
			App app = new App(policyJsonString);
			try {

				app.setId(Integer.valueOf(jt.getJSONObject(i).getString("id")));
				app.setName(jt.getJSONObject(i).getString("name"));
				app.setLocation(Preferences.getInstance().getServerURL() + "apps/" + app.getId() +"/package.apk");
				app.setDescription(jt.getJSONObject(i).getString("description"));
				app.setDeveloper(jt.getJSONObject(i).getString("developer"));
				app.setIconPath(Preferences.getInstance().getServerURL() + "apps/" + app.getId() + "/icon.png");
				app.setPackageName(jt.getJSONObject(i).getString("package"));
				// A price of "0" shows the localized free label; any other value gets a euro sign,
				// so "1.99" becomes "1.99€".
				if (jt.getJSONObject(i).getString("price").equals("0")) {
					app.setPrice(Cassandra.context.getString(R.string.free));
				} else {
					app.setPrice(jt.getJSONObject(i).getString("price")+'\u20AC');
				}
				final App appF = app;
				// load the applicable tools of this app in the background
				(new Thread() {
				
					@Override
					public void run() {
						URL urlApplicableTools;
						try {
							urlApplicableTools = new URL(Preferences.getInstance().getServerURL() + "tools_for_app.php" + "?app=" + appF.getId());
							
							String applicableToolsJson = Loader.loadString(urlApplicableTools); 
							JSONArray jt;
							try {
								jt = new JSONArray(applicableToolsJson);
							} catch (JSONException e1) {
								Log.e("AppList", ErrorCode.MALFORMED_APP_LIST.toString());
								Cassandra.error = ErrorCode.MALFORMED_APP_LIST;
								// Errors are reported from this background thread, so observers
								// are called off the calling thread.
								notifyObservers();
								return;
							}
							for (int j=0; j < jt.length(); j++) {
								ApplicableTools tool = ApplicableTools.getToolForName(jt.getJSONObject(j).getString("tool"));
								appF.addApplicableTool(tool);
								}
						} catch (MalformedURLException e) {
							Log.e("AppList", ErrorCode.MALFORMED_APPLIST_URL.toString());
							Cassandra.error = ErrorCode.MALFORMED_APPLIST_URL;
							notifyObservers();
						} catch (IOException e) {
							Log.e("AppList", ErrorCode.NO_CONNECTION.toString());
							Cassandra.error = ErrorCode.NO_CONNECTION;
							notifyObservers();
						} catch (JSONException e) {							
							Log.e("AppList", ErrorCode.MALFORMED_APP_LIST.toString());
							Cassandra.error = ErrorCode.MALFORMED_APP_LIST;
							notifyObservers();
						}
					}
				}).start();
			} catch (JSONException e1) {
				Log.e("AppList", ErrorCode.MALFORMED_APP_LIST.toString());
				Cassandra.error = ErrorCode.MALFORMED_APP_LIST;
				notifyObservers();
			}
			applist.put(app.getId(), app);
		}
		(new Thread(new Runnable(){
			@Override
			public void run() {
				for (App app : applist.values()) {
					try {
						app.loadIcon();
						notifyObservers();
					} catch (IOException e) {
						Log.e("AppListView", e.toString());

					}
				}
				
			}
		})).start();
	}
	
	public static void registerObserver(AppListObserver o) {
		if (observers==null) {
			observers = new CopyOnWriteArrayList<AppListObserver>();
		}
		observers.add(o);
	}
	
	public static void unregisterObserver(AppListObserver o) {
		if (observers!=null) {
			observers.remove(o);
		}
	}
	
	/**
	 * May run on several background threads at once.
	 */
	private static void notifyObservers() {
		if (observers!=null) {
			for (AppListObserver o : observers) {
				o.update();
			}
		}
	}
	
}

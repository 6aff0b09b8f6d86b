package cassandra.client.UI.applist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cassandra.client.R;
import cassandra.client.model.App;
import cassandra.client.model.PackageManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the apps of list, narrowed by the filter methods below; only filteredList reaches the
 * ListView.
 */
public class AppListAdapter extends ArrayAdapter<App> {
	
	private final Activity activity;
	private List<App> list;
	private PackageManagement pm;
	
	// Defining Each List Item Elements
	private TextView mainPrice;
	private TextView mainAppname;
	private ImageView mainIcon;
	private ImageView mainAppAlrInstalled;
	private TextView appDevelopper;

	
	// The list contains the displayed elements, defined by the filter mechanisms. This is needed to connect to the ListView
	private List<App> filteredList; 
	
	// Constructor for the list adapter
	public AppListAdapter(Activity activity, List<App> list) {
		// The base adapter gets no list, so the getCount, getItem and getPosition overrides below
		// are what make filteredList visible; without them the list shows empty.
		super(activity, R.layout.cell_app);
		this.activity = activity;
		this.list = list;
		// A copy, so filters can replace filteredList without touching the caller's list; it
		// starts unfiltered.
		this.filteredList = new ArrayList<App>(this.list);
		this.pm = new PackageManagement(activity);
	}
	
	// Here we get all elements of the cell_app.xml and insert ther value, based on the fetched app data
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final App mainApp = filteredList.get( position ); 

		// Rows are recycled; a new row is inflated only when none is passed in. The fields below
		// are looked up again on every call because they only hold the current row's views.
		if (view == null){
            view = activity.getLayoutInflater().inflate(R.layout.cell_app, null);
        }
		
		
        // Initiate Variables for Each Item
        mainPrice  		  = (TextView) view.findViewById(R.id.mainPrice);
        appDevelopper 	  = (TextView) view.findViewById(R.id.app_developper);
        mainAppname       = (TextView) view.findViewById(R.id.mainAppname); 
        mainAppAlrInstalled = (ImageView) view.findViewById(R.id.mainAppAlrInstalled); 
        mainIcon          = (ImageView) view.findViewById(R.id.mainIcon);

        // Set Each item to the value that comes from JSON
		// Insert the actual values of the mainApp
        mainPrice.setText(mainApp.getPrice());
        mainAppname.setText(mainApp.getName());
        appDevelopper.setText(mainApp.getDevelopper());
        mainIcon.setImageBitmap(mainApp.getIcon());
        // For all apps that are already installed, we display a checkmark
        if(this.pm.isAppInstalled(mainApp.getPackageName())){
        	mainAppAlrInstalled.setVisibility(View.VISIBLE);
        }else{
        	mainAppAlrInstalled.setVisibility(View.INVISIBLE);
        }
        
		return view;
		
	}
	
	@Override
	public int getCount() {	return filteredList.size();	}
	
	@Override
	public int getPosition(App item) { return filteredList.indexOf(item);	}
	
	@Override
	public App getItem(int position) { return filteredList.get(position); }
	
	@Override
	public long getItemId(int position) { return Long.valueOf( getItem(position).getId() ); }
	
	/**
	 * Filter the apps on the name
	 */
	public void filterAppsByName(String name) {
		
		// Each filter starts again from the full list, so filters don't stack: filtering by
		// install state drops a name filter.
		filteredList = new ArrayList<App>();
		
		for(App a : this.list) {
			// Case-sensitive substring match; an empty name keeps every app.
			if(a.getName().contains(name)) {
				filteredList.add(a);
			}
		}
		
		// Makes the ListView query getCount and getView again.
		notifyDataSetChanged();
		
	}
	
	/**
	 * Filter the apps on the installation state
	 */
	public void filterAppsByInstallState() {
		
		filteredList = new ArrayList<App>();
		
		for(App a : this.list) {
			if(this.pm.isAppInstalled(a.getPackageName())) {
				filteredList.add(a);
			}
		}
		
		notifyDataSetChanged();
		
	}
	
}

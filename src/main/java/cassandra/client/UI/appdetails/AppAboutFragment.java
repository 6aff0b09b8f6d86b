/*
 * Shows the current app's developer and description, three mechanism icons that open explanatory
 * dialogs, and buttons for installing, removing and tool-specific actions. onCreate replaces the
 * hosting activity's whole content view and wires the icon dialogs. onResume re-reads the current
 * app from AppList and calls setVisibility, which the hosting activity also calls whenever the
 * app's verification status changes. setVisibility chooses install or remove from the installed
 * state, greys every icon, then colours the icon and labels a button for each applicable tool.
 * getButtonByID creates tool buttons on demand under ids taken from the tool constants, so
 * repeated refreshes reuse them rather than stacking new ones.
 */
package cassandra.client.UI.appdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cassandra.client.InstallCommand;
import cassandra.client.R;
import cassandra.client.UI.policyselection.PolicySelectionActivity;
import cassandra.client.UI.policyselection.runtime.RuntimePolicySelectionActivity;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.ApplicableTools;
import cassandra.client.model.PackageManagement;

public class AppAboutFragment extends Fragment {
	/**
	 * View ids for the per-tool buttons come from each enum constant's hash code, which stays the
	 * same for the running process, so getButtonByID finds a button it added on an earlier
	 * refresh.
	 */
	private int buttonGuaranteesID = Math.abs(ApplicableTools.IFLOW.hashCode());
	private int buttonInstrumentID = Math.abs(ApplicableTools.DROIDFORCE.hashCode());
	private int buttonAnalyzeID = Math.abs(ApplicableTools.RSCP_ANALYZER.hashCode());
	private TextView appDeveloper;
	private TextView appDescription;
	private Button buttonAnalyze;
	private Button buttonGuarantees;
	private Button buttonInstall;
	private Button buttonInstrument;
	private App app;
	private PackageManagement pkgm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set on the activity rather than returned from onCreateView, so every view
		// lookup in this class goes through getActivity().
		getActivity().setContentView(R.layout.app_description);
		
		appDeveloper = (TextView) getActivity().findViewById(R.id.appabout_contentAuthors);
		appDescription = (TextView) getActivity().findViewById(R.id.appabout_contentDescription);
		buttonInstall = (Button) getActivity().findViewById(R.id.appabout_button_install);
		pkgm = new PackageManagement(getActivity());

		app = AppList.getCurrentApp();
		appDeveloper.setText(app.getDevelopper());
		appDescription.setText(app.getDescription());
		
		final Activity context = getActivity();
		// Used as the positive button of the info dialogs; clicking an AlertDialog button already
		// dismisses it, so the listener needs no body.
		final DialogInterface.OnClickListener noop = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		};
		
		// Each icon opens a dialog whose title and text are string resources; these listeners are
		// set once here, while setVisibility only changes the images.
		final ImageView ivAnalyis = (ImageView) getActivity().findViewById(R.id.appabout_content_mechanisms_analysis);
		ivAnalyis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder info = new AlertDialog.Builder(context);
				info.setTitle(R.string.appabout_alert_title_analysis);
				info.setMessage(R.string.appabout_alert_text_analysis);
				info.setPositiveButton("OK", noop);
				info.create().show();
			}
		});
		
		final ImageView ivByDesign = (ImageView) getActivity().findViewById(R.id.appabout_content_mechanisms_bydesign);
		ivByDesign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder info = new AlertDialog.Builder(context);
				info.setTitle(R.string.appabout_alert_title_securebydesign);
				info.setMessage(R.string.appabout_alert_text_securebydesign);
				info.setPositiveButton("OK", noop);
				info.create().show();
			}
		});
		
		final ImageView ivRuntime = (ImageView) getActivity().findViewById(R.id.appabout_content_mechanisms_runtime);
		ivRuntime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder info = new AlertDialog.Builder(context);
				info.setTitle(R.string.appabout_alert_title_runtime);
				info.setMessage(R.string.appabout_alert_text_runtime);
				info.setPositiveButton("OK", noop);
				info.create().show();
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on resume because the current app in AppList may have changed while this screen
		// was in the background.
		app = AppList.getCurrentApp();
		setVisibility();
	}
	
	/**
	 * This method is called every time the status of the app within this activity changes.
	 * It sets all the required button and image visibilities.
	 */
	public void setVisibility() {
		// If any lookup here yields null, the method returns at that point and leaves whatever it
		// had already changed.
		try {
			// Looked up again in case setVisibility runs before onCreate has assigned the field.
			if (buttonInstall == null) {
				buttonInstall = (Button) getActivity().findViewById(R.id.appabout_button_install);
			}
			if (pkgm.isAppInstalled(app.getPackageName())) {
				setRemoveButton();
			} else {
				setInstallButton();
			}
			
			// All icons are reset to their black-and-white images first, so that only tools listed
			// for the current app end up coloured after the loop.
			final ImageView ivAnalyis = (ImageView) getActivity().findViewById(R.id.appabout_content_mechanisms_analysis);
			ivAnalyis.setImageResource(R.drawable.magnifier_bw);
			
			final ImageView ivByDesign = (ImageView) getActivity().findViewById(R.id.appabout_content_mechanisms_bydesign);
			ivByDesign.setImageResource(R.drawable.iflow_bw);
			
			final ImageView ivRuntime = (ImageView) getActivity().findViewById(R.id.appabout_content_mechanisms_runtime);
			ivRuntime.setImageResource(R.drawable.gear_bw);
			
			
			
			for (ApplicableTools tool: app.getApplicableTools()) {
				switch (tool) {
				case RSCP_ANALYZER:
					ivAnalyis.setImageResource(R.drawable.magnifier);
					buttonAnalyze = getButtonByID(buttonAnalyzeID);
					setAnalyzeButton(buttonAnalyze);
					break;
				case DROIDFORCE:
					ivRuntime.setImageResource(R.drawable.gear);
					// The change-policy button is added only when the app is both installed and
					// instrumented; otherwise no instrument button is created on this pass.
					if (pkgm.isAppInstalled(app.getPackageName()) && pkgm.isAppInstrumented(app.getPackageName())) {
						buttonInstrument = getButtonByID(buttonInstrumentID);
						setChangePolicyButton(buttonInstrument);
					}
					break;
				case IFLOW:
					ivByDesign.setImageResource(R.drawable.iflow);
					buttonGuarantees = getButtonByID(buttonGuaranteesID);
					setSecurityGuaranteesButton(buttonGuarantees);
					break;
				default:
					break;
				}
			}
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * This method sets the ChangePolicy Button.
	 * 
	 */
	private void setChangePolicyButton(Button button) {
		button.setText(R.string.appabout_button_change_policy);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AppAboutFragment.this.getActivity(), RuntimePolicySelectionActivity.class);
				// Passes the app's id under the "app" extra for the runtime policy screen.
				i.putExtra("app", app.getId());
				startActivity(i);
			}
		});
	}
	
	/**
	 * This method sets the SecurityGuarantees Button.
	 * 
	 */
	private void setSecurityGuaranteesButton(Button button) {
		button.setText(R.string.appabout_button_guarantee);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No extra is passed; AppGuaranteeActivity reads the current app from AppList
				// itself.
				Intent i = new Intent(AppAboutFragment.this.getActivity(), AppGuaranteeActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * This method sets the Analyze Button.
	 * 
	 */
	private void setAnalyzeButton(Button button) {
		button.setText(R.string.app_analyse);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AppAboutFragment.this.getActivity(), PolicySelectionActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * This method sets the Remove Button.
	 * 
	 */
	private void setRemoveButton() {
		buttonInstall.setText(R.string.remove);
		buttonInstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// After removal the button switches to install mode at once; if removeApp
					// throws, the exception is ignored and the label stays as remove.
					pkgm.removeApp(app.getPackageName());
					setInstallButton();
				} catch (Exception e) {				
				}
			}
		});
	}
	
	/**
	 * This method sets the Install Button.
	 * 
	 */
	private void setInstallButton() {
		buttonInstall.setText(R.string.install);
		buttonInstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For apps listing DROIDFORCE the user chooses: Yes opens runtime policy selection
				// with the app id, No runs the same InstallCommand as apps without that tool.
				if (app.getApplicableTools().contains(ApplicableTools.DROIDFORCE)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Install instrumented version?");
					builder.setMessage("Do you want to install an instrumented version of the app? " +
							"This allows you to enforce additional security requirements while the app is running.");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(getActivity(), RuntimePolicySelectionActivity.class);
							i.putExtra("app", app.getId());
							startActivity(i);
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							InstallCommand install = new InstallCommand(app, getActivity(), false);
							install.execute();
						}
					});
					builder.create().show();
				} else {
					InstallCommand install = new InstallCommand(app, getActivity(), false);
					install.execute();
				}
			}
		});
	}
	
	/**
	 * Returns the button with this id in the activity's view tree; if none exists yet, creates
	 * one, gives it the id and appends it at full width to layoutAppDescription, so a second call
	 * with the same id returns that same button.
	 */
	private Button getButtonByID(int id) {
		Button button = (Button) getActivity().findViewById(id);
		if (button == null) {
			button = new Button(getActivity());
			button.setId(id);
			LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.layoutAppDescription);
			linearLayout.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return button;
	}
}

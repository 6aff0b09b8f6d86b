/*
 * Binds RuntimePolicy items to list rows, each with a checkbox tied to the policy's selected flag,
 * a warning icon and a button that opens RuntimePolicyDetailsActivity. Row views are reused
 * through a ViewHolder kept in the view's tag. The warning shows only while expert mode is off and
 * the policy is unselected, and the checkbox listener updates it after each change.
 */
package cassandra.client.UI.policyselection.runtime;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cassandra.client.R;
import cassandra.client.model.Preferences;
import cassandra.client.model.RuntimePolicy;

import java.util.List;

public class RuntimePolicyListAdapter extends ArrayAdapter<RuntimePolicy>{

	private final Activity activity;
	/**
	 * Read by position in getView and again when a more-info click happens.
	 */
	private List<RuntimePolicy> policyList;

	public RuntimePolicyListAdapter(Activity activity,
			List<RuntimePolicy> policyList) {
		super(activity, R.layout.cell_policy, policyList);
		this.activity = activity;
		this.policyList = policyList;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A null entry is allowed and leaves the row's widgets unfilled.
		final RuntimePolicy policy = policyList.get(position);
		// Text, checkbox state and handlers are bound for every position, on new and recycled row
		// views alike.
		final ViewHolder viewHolder;
		if (view == null) {
			// inflate the xml layout
			LayoutInflater inflator = activity.getLayoutInflater();
			view = inflator.inflate(R.layout.cell_policy, null);

			// set view holder for the list view performance
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.policyCheckBox);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.policyCheckBox);
			viewHolder.moreInfos = (ImageView) view.findViewById(R.id.policyFurtherInformation);
			viewHolder.description = (TextView) view.findViewById(R.id.policyDescription);
			viewHolder.nop = (ImageView) view.findViewById(R.id.policyFInop);
			viewHolder.divider = (LinearLayout) view.findViewById(R.id.policyDivider2);
			viewHolder.warning = (ImageView) view.findViewById(R.id.policyCellWarning);
			// A recycled view gets its holder back from this tag, so the lookups above run only
			// once per inflated row.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

			// With a null policy the row stays unfilled, but the checkbox tag is still set
			// below.
			if (policy!=null){
				// fill the text fields
				viewHolder.text.setText(policy.getName());
				// a recycled row still holds the listener of its former policy
				viewHolder.checkbox.setOnCheckedChangeListener(null);
				// mark/unmark the checkbox
				viewHolder.checkbox.setChecked(policy.isSelected());
				
				
				// For example, with expert mode off and the policy unselected, the warning is
				// visible; selecting it or enabling expert mode hides it.
				if(Preferences.getInstance().expertMode()||policy.isSelected()){
					viewHolder.warning.setVisibility(View.GONE);
				} else {
					viewHolder.warning.setVisibility(View.VISIBLE);
				}

				// set the onclick handlers
				viewHolder.warning.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Toast.makeText(v.getContext(), v.getContext().getText(R.string.warning_deselectedPolicyItem), Toast.LENGTH_SHORT).show();				        
					}
				});

				// Set only after setChecked above, so restoring the saved state does not call this
				// listener.
				viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{							
					@Override
					public void onCheckedChanged(CompoundButton compound,
							boolean checked) {
						policy.setSelected(checked);
						// The box is set back from the stored flag, so it shows whatever
						// setSelected kept; CompoundButton calls this listener again only if that
						// value differs from checked.
						viewHolder.checkbox.setChecked(policy.isSelected());
						if(Preferences.getInstance().expertMode()||policy.isSelected()){
							viewHolder.warning.setVisibility(View.GONE);
							viewHolder.warning.invalidate();
						} else {
							viewHolder.warning.setVisibility(View.VISIBLE);
							viewHolder.warning.invalidate();
						}
					}
				});

				//Onclick-handler for "More Info"-Button
				View.OnClickListener moreInfoListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The details screen gets the RuntimePolicy as an extra, which compiles
						// only if RuntimePolicy is Serializable or Parcelable.
						Intent intent = new Intent(activity, RuntimePolicyDetailsActivity.class);
						// Reads the policy by position at click time rather than using the
						// captured one.
						intent.putExtra("policy", policyList.get(position));
						activity.startActivity(intent);
					}
				};

				viewHolder.moreInfos.setOnClickListener(moreInfoListener);
				viewHolder.moreInfos.setImageResource(R.drawable.more);
				// The description, the nop icon and the divider are hidden in every filled row.
				viewHolder.description.setVisibility(View.GONE);

				viewHolder.nop.setVisibility(View.GONE);
				viewHolder.divider.setVisibility(View.GONE);

			}
			 viewHolder.checkbox.setTag(policy);
		
		return view;
	}



	/**
	 * Both text and checkbox are looked up from the same view id, so setText on text labels the
	 * checkbox itself.
	 */
	static class ViewHolder {
         protected ImageView nop;
         protected ImageView moreInfos;
         protected ImageView warning;
         protected TextView text;
         protected TextView description;
         protected CheckBox checkbox;
         protected LinearLayout divider;
     }
}

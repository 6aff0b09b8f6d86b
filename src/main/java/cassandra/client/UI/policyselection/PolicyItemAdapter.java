/*
 * Binds PolicyItem objects to cell_policy rows. Each row has a checkbox that writes the item's
 * selected flag, a warning icon that is visible while the item is unselected, and two expander
 * views that toggle a description. All per-row state, selected and expanded, lives on the
 * PolicyItem objects rather than the views. getView therefore rebuilds a recycled row entirely
 * from its item, and the listeners change the items directly.
 */
package cassandra.client.UI.policyselection;

import android.app.Activity;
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
import cassandra.client.model.PolicyItem;

import java.util.List;

public class PolicyItemAdapter extends ArrayAdapter<PolicyItem> {

	private final Activity activity;
	private List<PolicyItem> list;

	/**
	 * Stored as the row's tag, so a recycled row skips findViewById and reuses the child views
	 * cached here.
	 */
	static class ViewHolder {
	    protected TextView text;
	    protected CheckBox checkbox;
	    protected ImageView moreInfos;
	    protected TextView description;
	    protected ImageView nop;
	    protected LinearLayout divider;
	    protected ImageView warning;
	}
	
	public PolicyItemAdapter(Activity activity,
			List<PolicyItem> list) {
		super(activity, R.layout.cell_policy, list);
		this.activity = activity;
		this.list = list;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder viewHolder;
		// The same list is given to the ArrayAdapter constructor, so positions here match the
		// count the base class reports.
		final PolicyItem policyItem = this.list.get(position);
		
			if(view == null){
				
				view = activity.getLayoutInflater().inflate(R.layout.cell_policy, null);
				
				// Create a view holder
				viewHolder = new ViewHolder();
		        // text and checkbox both refer to the policyCheckBox widget, so setting the text
		        // labels the checkbox itself.
		        viewHolder.text = (TextView) view.findViewById(R.id.policyCheckBox);
		        viewHolder.checkbox = (CheckBox) view.findViewById(R.id.policyCheckBox);
		        viewHolder.moreInfos = (ImageView) view.findViewById(R.id.policyFurtherInformation);
		        viewHolder.description = (TextView) view.findViewById(R.id.policyDescription);
		        viewHolder.nop = (ImageView) view.findViewById(R.id.policyFInop);
		        viewHolder.divider = (LinearLayout) view.findViewById(R.id.policyDivider2);  
		        viewHolder.warning = (ImageView) view.findViewById(R.id.policyCellWarning); 
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
		        
		        // If the current sink or source is displayed
		     	if(policyItem != null){
		     		
		     		viewHolder.text.setText(policyItem.getLabel());
		     		// A recycled row still holds the listener of its former item.
		     		viewHolder.checkbox.setOnCheckedChangeListener(null);
		            // Without the preceding reset, this setChecked would run the old item's
		            // listener and write this item's state into the former item.
		            viewHolder.checkbox.setChecked(policyItem.isSelected());
		            
		            // An unselected item shows a warning icon; tapping it explains why.
		            if(!policyItem.isSelected() ){
		            	viewHolder.warning.setVisibility(View.VISIBLE);
		            }else{
		            	viewHolder.warning.setVisibility(View.GONE);
		            }
		            
		            // Listeners are bound again for every position, and capture this row's
		            // policyItem.
		            viewHolder.warning.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Toast toast = Toast.makeText(v.getContext(), v.getContext().getText(R.string.warning_deselectedPolicyItem), Toast.LENGTH_SHORT);
							toast.show();
						}
					});
		            
		            // Listen to check/uncheck of a checkbox and do resulting actions
		            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		              @Override
		              public void onCheckedChanged(CompoundButton compound, boolean isChecked) {
		            	  policyItem.setSelected(isChecked);
		            	  // The state already equals isChecked, so CompoundButton sees no change
		            	  // and does not call this listener again.
		            	  viewHolder.checkbox.setChecked(policyItem.isSelected());
		            	  
		            		  // A check change does not rebind the row, so the warning visibility
		            		  // is updated here to match what getView would show.
		            		  if(!policyItem.isSelected()){
		            			  viewHolder.warning.setVisibility(View.VISIBLE);
		            			  viewHolder.warning.invalidate();
		  		            }else{
		  		            	viewHolder.warning.setVisibility(View.GONE);
		  		            	viewHolder.warning.invalidate();
		  		            }
		              }
		            });
		            
		            // If the arrow to the more information is pressed
		            View.OnClickListener expandListener = new View.OnClickListener() {

		    			// Both the arrow and the nop icon share this listener. It flips the item's
		    			// flag and then applies the same views as the bind code below.
		    			@Override
		    			public void onClick(View v) {
		    				
		    				// Change expand status
		    				policyItem.setExpanded( !policyItem.isExpanded() );
		    				
		    				// Then toggle views
		    				if(policyItem.isExpanded()){
		    					viewHolder.moreInfos.setImageResource(R.drawable.more90);
		    					viewHolder.description.setVisibility(View.VISIBLE);
		    					viewHolder.description.setText(policyItem.getDescription());
		    					viewHolder.nop.setVisibility(View.VISIBLE);
		    					viewHolder.divider.setVisibility(View.VISIBLE);
		    				}else{
		    					viewHolder.moreInfos.setImageResource(R.drawable.more);
		    					viewHolder.description.setVisibility(View.GONE);
		    					viewHolder.nop.setVisibility(View.GONE);
		    					viewHolder.divider.setVisibility(View.GONE);
		    				}

		    			}
		    		};
		    		
		    		// If the more info button is pressed, set the element to open
		            viewHolder.moreInfos.setOnClickListener(expandListener);
		    		viewHolder.nop.setOnClickListener(expandListener);
		    		
		            // Expansion is applied on every bind, so a reused row follows its new item.
		            // For example, a row showing an expanded item at position 3 that is reused for
		            // a collapsed item at position 12 hides its description, nop icon and divider.
		            if(policyItem.isExpanded()){
						viewHolder.moreInfos.setImageResource(R.drawable.more90);
						viewHolder.description.setVisibility(View.VISIBLE);
						viewHolder.description.setText(policyItem.getDescription());
						viewHolder.nop.setVisibility(View.VISIBLE);
						viewHolder.divider.setVisibility(View.VISIBLE);
					}else{
						viewHolder.moreInfos.setImageResource(R.drawable.more);
						viewHolder.description.setVisibility(View.GONE);
						viewHolder.nop.setVisibility(View.GONE);
						viewHolder.divider.setVisibility(View.GONE);
					}
		        }
		     	
		     	// The checkbox carries the bound item as its own tag, separate from the ViewHolder
		     	// stored on the row.
		     	viewHolder.checkbox.setTag(policyItem);
		
		return view;
		
	}
	
	
}

/*
 * Lists RSRecipeStep items, each as a row with a one-based step number and the step text. setData
 * replaces the contents. getView checks the item type, inflates a row through newView when no
 * recycled view is given, caches its two text views in a StepViewHolder tag, and fills it in
 * bindView. Positions that are not steps return the convertView unchanged.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.RSRecipeStep;
import com.alralor.realsimple.nttc.model.dto.StepViewHolder;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.List;

public class RecipeStepsAdapter extends ArrayAdapter{

	protected final String TAG =  RecipeStepsAdapter.class.getSimpleName();
	protected Context mContext;
	protected LayoutInflater mInflater;
	
	public RecipeStepsAdapter(Context context, int resource) { 
		super(context, resource);
		
		mContext = context;		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public void setData(List<RSRecipeStep> data) {
		// A null list leaves the current steps in place. Otherwise every step is cleared and
		// replaced in list order.
		if(data != null) {
			clear();
			addAll(data);
		}
	}	
	
	@Override
	public int getViewTypeCount() {
		return SupportedViewType.values().length;
	}
	
	/**
	 * return integer which represents the supported view type
	 */
	@Override		 
	public int getItemViewType(int position) {
		return getSupportedViewType(position).ordinal();
	}
	
	public enum SupportedViewType {		
		STEP, UNKNOWN		
	}
	
	public SupportedViewType getSupportedViewType(int position) {		
		SupportedViewType supportedViewType = SupportedViewType.UNKNOWN;
		
		// STEP only for in-range positions holding an RSRecipeStep. Otherwise UNKNOWN, and getView
		// skips inflating and binding.
		if(getCount() != 0 && position < getCount()) {
			Object obj = getItem(position);
			if(obj instanceof RSRecipeStep)
				supportedViewType = SupportedViewType.STEP;			
		}
		
		return supportedViewType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		SupportedViewType supportedViewType = getSupportedViewType(position);
		
		if(supportedViewType == SupportedViewType.STEP) {
			v = loadStepView(position, v, parent);
		}
		
		return v;
	}

	protected View loadStepView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A recycled view already has its StepViewHolder tag, so it is only rebound.
		if (v == null) {			
			v = newView(parent);
		}
		
		bindView(position, v);
				
		return v;
	}
	
	protected View newView(ViewGroup parent) {
		View v = mInflater.inflate(R.layout.recipe_step_row, parent, false);
		StepViewHolder holder = new StepViewHolder();
		holder.stepSequence = (CustomTextView) v.findViewById(R.id.recipe_step_sequence);
		holder.stepDescription = (CustomTextView) v.findViewById(R.id.recipe_step_description);
		v.setTag(holder);
		
		return v;
	}	
	
	// Sets up view with data
	protected void bindView(int position, View convertView) {
		
		// Retrieve the cached view holder
		StepViewHolder returnViewHolder = (StepViewHolder) convertView.getTag();

		if (returnViewHolder == null) {
			CustomLog.e(TAG, "BindView: No viewHolder found");
		} else {						
			RSRecipeStep mapDataItem = (RSRecipeStep) getItem(position);						
			
			// Sequences are zero-based, so one is added for display: sequence 0 shows "1".
			returnViewHolder.stepSequence.setText("" + (mapDataItem.getSequence() + 1));
	
			returnViewHolder.stepDescription.setText(mapDataItem.getStep());
	      	      
		}
	}

}

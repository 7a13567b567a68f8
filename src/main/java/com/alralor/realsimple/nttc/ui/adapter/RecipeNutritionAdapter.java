/*
 * Lists RSRecipeNutrition items, each as a row showing a name and an amount followed by its unit.
 * setData replaces the contents. getView asks getSupportedViewType for each position; only
 * nutrition items are inflated through newView, which caches the row's text views in a
 * NutritionViewHolder tag, and then filled by bindView. Any other position returns the convertView
 * unchanged.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.RSRecipeNutrition;
import com.alralor.realsimple.nttc.model.dto.NutritionViewHolder;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.List;

public class RecipeNutritionAdapter extends ArrayAdapter{

	protected static final String TAG = RecipeNutritionAdapter.class.getSimpleName();
	protected Context mContext;
	protected LayoutInflater mInflater;
	
	public RecipeNutritionAdapter(Context context, int resource) { 
		super(context, resource);
		
		mContext = context;		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	/**
	 * A null list leaves the current items in place. Otherwise every item is cleared and replaced
	 * in list order.
	 */
	public void setData(List<RSRecipeNutrition> data) {
		if(data != null) {
			clear();
			addAll(data);
		}
	}	
	
	@Override
	public int getViewTypeCount() {
		// Two view types, STEP and UNKNOWN, so the list keeps a recycle pool for each.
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
		
		// STEP only for in-range positions holding an RSRecipeNutrition. Everything else is
		// UNKNOWN and gets no inflated row.
		if(getCount() != 0 && position < getCount()) {
			Object obj = getItem(position);
			if(obj instanceof RSRecipeNutrition)
				supportedViewType = SupportedViewType.STEP;			
		}
		
		return supportedViewType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		SupportedViewType supportedViewType = getSupportedViewType(position);
		
		if(supportedViewType == SupportedViewType.STEP) {
			v = loadNutritionView(position, v, parent);
		}
		
		return v;
	}

	protected View loadNutritionView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Inflates only when no recycled view is given; a recycled view is rebound as-is.
		if (v == null) {			
			v = newView(parent);
		}
		
		bindView(position, v);
				
		return v;
	}
	
	protected View newView(ViewGroup parent) {
		View v = mInflater.inflate(R.layout.recipe_nutrition_row, parent, false);
		NutritionViewHolder holder = new NutritionViewHolder();
		holder.nutritionName = (CustomTextView) v.findViewById(R.id.recipe_nutrition_name);
		holder.nutritionAmount = (CustomTextView) v.findViewById(R.id.recipe_nutrition_amount);
		holder.nutritionUnit = (CustomTextView) v.findViewById(R.id.recipe_nutrition_unit);
		
		v.setTag(holder);
		
		return v;
	}	
	
	// Sets up view with data
	protected void bindView(int position, View convertView) {
		
		// Retrieve the cached view holder
		NutritionViewHolder returnViewHolder = (NutritionViewHolder) convertView.getTag();

		if (returnViewHolder == null) {
			CustomLog.e(TAG, "BindView: No viewHolder found");
		} else {						
			// The cast matches the STEP check in getSupportedViewType, which is the only path that
			// reaches bindView.
			RSRecipeNutrition mapDataItem = (RSRecipeNutrition) getItem(position);						
			
			returnViewHolder.nutritionName.setText(mapDataItem.getName());
	
			String unit = mapDataItem.getUnit();
			// A null unit or the literal text "null" becomes empty. The amount and unit are joined
			// with no space, so 12 with "g" shows "12g".
			String unitName = unit == null || "null".equals(unit) ? "" : unit;
						
			returnViewHolder.nutritionAmount.setText(mapDataItem.getAmount() + unitName);	      	      
		}
	}
}

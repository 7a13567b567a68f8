/*
 * Shows each TimeSelectionData as a row whose image background is the item's drawable resource id.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.dto.TimeSelectionData;

public class RecipeListFilterTimeSelectionAdapter extends ArrayAdapter<TimeSelectionData> {

	public RecipeListFilterTimeSelectionAdapter(Context context, int textViewResourceId, TimeSelectionData[] recipeTimeSelections) {
		super(context, textViewResourceId, recipeTimeSelections);		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeSelectionData timeSelectionData = getItem(position);
	
		LayoutInflater mInflater = (LayoutInflater)
				 getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is given. Its ViewHolder is stored in the
		// tag, so later calls skip findViewById.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.recipe_list_filter_time_selection_row, null);
					
			holder = new ViewHolder();			
			holder.imageView = (ImageView) convertView.findViewById(R.id.timeselection_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		holder.imageView.setBackgroundResource(timeSelectionData.getTimeImageResourceId());
		// The image view carries its row index as an Integer tag.
		holder.imageView.setTag(new Integer(position));
					
		return convertView;
	}
	
	private class ViewHolder {
		ImageView imageView;
	}

}

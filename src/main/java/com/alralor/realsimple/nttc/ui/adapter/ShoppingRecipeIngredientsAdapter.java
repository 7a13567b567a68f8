/*
 * Shows a recipe's ingredients grouped under shopping-section headers. setData copies and sorts
 * the given list with IngredientSectionComparator, replaces the adapter contents, and then
 * rebuilds mIngredientSections, a map from each section to the index of its first row. getView
 * sends ingredient rows to loadIngredientView, which inflates a row and caches its child views in
 * a holder only when no recycled view is passed in. bindView then fills the row and shows the
 * section header only on the row whose index matches the map entry. The map therefore has to be
 * rebuilt whenever the contents change, or headers appear on the wrong rows.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.model.dto.IngredientViewHolder;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingRecipeIngredientsAdapter extends ArrayAdapter {
	protected final String TAG = ShoppingRecipeIngredientsAdapter.class.getSimpleName();
	/**
	 * Section name to index of its first row in the current sorted contents; filled only by
	 * setIngredientSections.
	 */
	protected Map<String, Integer> mIngredientSections = null;
	protected LayoutInflater mInflater;
	protected Context mContext;

	public ShoppingRecipeIngredientsAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIngredientSections = new HashMap<String, Integer>();
	}
	
	/**
	 * A null list keeps the current items but still rebuilds the section map; sorting a copy
	 * leaves the caller's list in its original order.
	 */
	public void setData(List<RSRecipeIngredient> ingredientList) {
		if (ingredientList != null) {
			List<RSRecipeIngredient> ingredientListSorted = new ArrayList<RSRecipeIngredient>();
			ingredientListSorted.addAll(ingredientList);
			clear();
	        Collections.sort(ingredientListSorted, new IngredientSectionComparator());
			addAll(ingredientListSorted);
		}
		// Has to run after addAll, because the stored indices are positions in the sorted adapter
		// contents.
		setIngredientSections();
	}
	
	/////////////////////////////////////////////////////////
	// Supported view types logic
	/////////////////////////////////////////////////////////
	
	// Supported view types
	public enum SupportedViewType {
		INGREDIENT, UNKNOWN;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must stay at least one more than the largest ordinal returned by getItemViewType;
		// deriving both from the enum keeps them in step when constants are added.
		return SupportedViewType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getSupportedViewType(position).ordinal();
	}	
	
	public SupportedViewType getSupportedViewType(int position) {
		SupportedViewType retVal = SupportedViewType.UNKNOWN;
		
		// An empty adapter or a position past the end reports UNKNOWN instead of calling getItem
		// out of range.
		if (getCount() == 0 || position >= getCount()) {
			return retVal;
		}

		Object item = getItem(position);
		
		if (item instanceof RSRecipeIngredient) {
			retVal = SupportedViewType.INGREDIENT;
		}
				
		return retVal;
	}
	
	/////////////////////////////////////////////////////////
	// List view inflation logic	
	/////////////////////////////////////////////////////////	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SupportedViewType viewType = getSupportedViewType(position);
		
		// For UNKNOWN rows the passed-in convertView is returned unchanged.
		switch(viewType) {
		case INGREDIENT:
			view = loadIngredientView(position, convertView, parent);
			break;
		default:
			break;	
		}
		return view;
	}
	
	protected View loadIngredientView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Inflation and view lookup happen only for new rows; recycled rows keep their holder
			// in the tag.
			rowView = newView(parent);
		}
		bindView(position, rowView);
		return rowView;		
	}
		
	protected View newView(ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.shopping_recipe_ingredient_item, parent, false);
		IngredientViewHolder viewHolder = new IngredientViewHolder();
		viewHolder.sectionHeader = (RelativeLayout)rowView.findViewById(R.id.shopping_recipe_ingredient_section_header);
		viewHolder.sectionHeaderLabel = (CustomTextView)viewHolder.sectionHeader.findViewById(R.id.shopping_recipe_ingredient_item_section_label);
		viewHolder.sectionDetail = (LinearLayout)rowView.findViewById(R.id.shopping_recipe_ingredient_section_detail);
		viewHolder.inPantry = (CheckBox)viewHolder.sectionDetail.findViewById(R.id.shopping_recipe_ingredient_item_in_pantry_label);
		viewHolder.ingredientName = (CustomTextView)viewHolder.sectionDetail.findViewById(R.id.name);
		// bindView reads the holder back from this tag instead of searching the view tree on every
		// bind.
		rowView.setTag(viewHolder);
		return rowView;
	}
	
	protected void bindView(int position, View rowView) {
		IngredientViewHolder viewHolder = (IngredientViewHolder)rowView.getTag();
		if (viewHolder == null) {
			// A row without a holder is logged and left showing whatever it last displayed.
			CustomLog.e(TAG, ShoppingRecipeIngredientsAdapter.class.getSimpleName() + " BindView: No viewHolder found");
		} else {
			RSRecipeIngredient ingredient = (RSRecipeIngredient)getItem(position);
			viewHolder.sectionHeaderLabel.setText(ingredient.getShoppingData());
			// Recycled rows must have visibility reset here, or a header shown for an earlier
			// position would remain.
			viewHolder.sectionHeader.setVisibility(isFirstRowInSection(position) ? View.VISIBLE : View.GONE);
			viewHolder.inPantry.setChecked(ingredient.isInPantry());
			viewHolder.ingredientName.setText(ingredient.getFormattedIngredient());
		}
	}
	
	protected void setIngredientSections() {
		// Cleared first so indices from earlier contents do not survive.
		mIngredientSections.clear();
		for (int i = 0; i < getCount(); i++) {
			Object obj = getItem(i);
			if (obj instanceof RSRecipeIngredient) {
				RSRecipeIngredient ingredient = (RSRecipeIngredient)obj;
				String section = ingredient.getShoppingData();
				// Keeping only the first occurrence in sorted order stores each section's lowest
				// index, e.g. Dairy, Dairy, Produce gives Dairy→0 and Produce→2.
				if (!mIngredientSections.containsKey(section)) {
					mIngredientSections.put(section, i);
				}
			}
		}		
	}
	
	protected boolean isFirstRowInSection(int position) {
		boolean retVal = false;
		if (position >= getCount()) {
			return retVal;
		}
		Object obj = getItem(position);
		if (obj instanceof RSRecipeIngredient) {
			String section = ((RSRecipeIngredient)obj).getShoppingData();
			if (mIngredientSections.containsKey(section)) {
				Integer firstRowIndex = mIngredientSections.get(section);	
				// The stored index is the section's first row, so this holds only at that row;
				// e.g. position 1 in Dairy gives 1 <= 0, false, and the header is hidden.
				if (position <= firstRowIndex.intValue()) {
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/////////////////////////////////////////////////////////
	// Comparator for sorting ingredient list	
	/////////////////////////////////////////////////////////
	
	public class IngredientSectionComparator implements Comparator<RSRecipeIngredient> {
		@Override
		public int compare(RSRecipeIngredient c1, RSRecipeIngredient c2) {
			int retVal = -1;
			// Items whose section is "Other", compared ignoring case, sort after all other items.
			// Every other pair of sections is compared case-sensitively.
			boolean c1Other = "Other".toLowerCase().equals(c1.getShoppingData().toLowerCase());
			boolean c2Other = "Other".toLowerCase().equals(c2.getShoppingData().toLowerCase());
			if (c1Other != c2Other) {
				retVal = c2Other ? -1 : 1;
			} else {
				retVal = c1.getShoppingData().compareTo(c2.getShoppingData());
			}
			// Within one section, items not in the pantry come before those in the pantry.
			if (retVal == 0) {
				if (c1.isInPantry() == c2.isInPantry()) {
					retVal = 0;
				} else if (c1.isInPantry() && !c2.isInPantry()) {
					retVal = 1;
				} else {
					retVal = -1;
				}
			}
			// Remaining ties fall back to the ingredient sequence, so order within a section and
			// pantry group is stable.
			if (retVal == 0) {
				retVal = c1.getSequence().compareTo(c2.getSequence());
			}
			return retVal;
		}
	}
}

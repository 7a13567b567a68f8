/*
 * Shows filter categories both as the closed selection and as dropdown rows, with the two entry
 * points sharing getCustomView. That method inflates one of two layouts, chosen by the dropdown
 * flag, and keeps the label in a holder stored as the view's tag. It then binds the category name
 * and stores the category id in the holder.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.dto.CategorySelectionData;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;

public class RecipeFilterArrayAdapter extends ArrayAdapter<CategorySelectionData> {

    /**
     * Filter view holder.
     */
    private class ViewHolder {
        CustomTextView label;
        String tag;
    }

    public RecipeFilterArrayAdapter(Context context, int resource, CategorySelectionData[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    /**
     * Shared by getView (dropdownView false) and getDropDownView (dropdownView true); the flag
     * matters only when a new view has to be inflated.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent,
        boolean dropdownView) {
        ViewHolder holder;
        CategorySelectionData categorySelectionData = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // The layout is picked only at inflation, so a reused view keeps whichever layout it
            // was created with.
            if (dropdownView) {
                convertView = mInflater.inflate(R.layout.recipe_category_selection, null);
            } else {
                convertView = mInflater.inflate(R.layout.recipe_category_selection_listview, null);
            }
            holder = new ViewHolder();

            holder.label = (CustomTextView) convertView.findViewById(R.id.category_selection_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String label = categorySelectionData.getCategoryName();
        // TextUtils.isEmpty treats null and "" alike, so both hide the label. Visibility is set in
        // both branches because a reused view may still be GONE from an earlier item with no name.
        if (TextUtils.isEmpty(label)) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(label);
        }
        // The id lives in the holder, which is the view's tag, so it stays with the row that shows
        // this category.
        holder.tag = categorySelectionData.getCategoryId();

        return convertView;
    }
}

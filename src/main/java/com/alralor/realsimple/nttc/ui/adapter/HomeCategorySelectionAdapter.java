/*
 * Fills the home screen's category picker, where each row is an image whose background comes from
 * the item's CategorySelectionData. getView inflates the row layout only when no view is handed in
 * for reuse. It keeps the image view in a holder stored as the view's tag, then on every call
 * resets the background and the image's position tag.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.dto.CategorySelectionData;

public class HomeCategorySelectionAdapter extends ArrayAdapter<CategorySelectionData> {

    /**
     * View holder for home recipe search items.
     */
    private class ViewHolder {
        ImageView imageView;
    }

    public HomeCategorySelectionAdapter(Context context, int resource,
        CategorySelectionData[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CategorySelectionData categorySelectionData = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view gets a new holder. A reused view must be one this adapter made, since its
        // tag is cast straight back to ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_home_category_selection, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(2131427615);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setBackgroundResource(categorySelectionData.getCategoryImageResourceId());
        // The position tag is replaced on each bind, so a reused image always reports the row it
        // now shows.
        holder.imageView.setTag(new Integer(position));
        return convertView;
    }
}

/*
 * Fills the home screen's time picker with image rows, one per TimeSelectionData. Each view is
 * inflated once, and its image view is kept in a holder stored as the view's tag. On every getView
 * call the image background comes from the item's time image resource, and the image is tagged
 * with the current position.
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

public class HomeTimeSelectionAdapter extends ArrayAdapter<TimeSelectionData> {

    private class ViewHolder {
        ImageView imageView;
    }

    public HomeTimeSelectionAdapter(Context context, int resource, TimeSelectionData[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TimeSelectionData timeSelectionData = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Only a missing convertView leads to inflation; a reused view must carry this adapter's
        // ViewHolder as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_home_time_selection, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(2131427615);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setBackgroundResource(timeSelectionData.getTimeImageResourceId());
        // The tag is set on every bind so a reused view never keeps the position of the item it
        // showed before.
        holder.imageView.setTag(new Integer(position));
        return convertView;
    }
}

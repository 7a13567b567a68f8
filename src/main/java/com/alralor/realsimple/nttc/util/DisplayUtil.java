package com.alralor.realsimple.nttc.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

public class DisplayUtil {
	public static int DEFAULT_VALUE = 0;
	private static String TAG = DisplayUtil.class.getCanonicalName();
	public static boolean sPicassoInitialized = false ;
    
    public static int getDips(Context ctx, int appDips) {
        Resources r = ctx.getResources();
        // Converts dp to pixels, truncating the fraction. For example, 10 dp at density 1.5 gives
        // 15 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,appDips,r.getDisplayMetrics());
        return px;
    }
    
    public static void initPicasso(Context ctx) {
    	// Only the first call configures Picasso. Picasso.with returns a shared instance, so the
    	// logging setting holds for every later load.
    	if (!sPicassoInitialized) {
    		Picasso picInstace = Picasso.with(ctx) ;
    		picInstace.setLoggingEnabled(false);
    		sPicassoInitialized = true ;
    	}
    	
    }
    
    /**
     * wrap all this exception and double initialization stuff....
     * @param ctx
     * @param img
     * @param ImageUrl
     * @param placeHolderImageResource
     * @param missingImageResource
     */
    public static void setupImageUsingUrl(Context ctx,ImageView img,String ImageUrl,int placeHolderImageResource,int missingImageResource) {
    	//load using Picasso
		CustomLog.d(TAG, "setupImageUsingUrl loading: "+ImageUrl);
		// Failures in either step are logged and swallowed, so a bad URL or context never reaches
		// the caller.
		try {
			initPicasso(ctx) ;
		} catch (Exception e) {
			CustomLog.e(TAG, "setupImageUsingUrl-initPicasso(): "+e.getMessage()) ;
		}
		try {
			Picasso.with(ctx).load(ImageUrl).placeholder(placeHolderImageResource).error(missingImageResource).into(img) ;
		} catch (Exception e) {
			CustomLog.e(TAG, "setupImageUsingUrl-Picasso.with(): "+e.getMessage()) ;
		}
    	
    }
    
    
    /**
     * utility method to compute listview height based on children items
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(Context context,String listname,ListView listView) {
    	// A null context leaves the list untouched.
    	if (context!=null) {
	        ListAdapter listAdapter = listView.getAdapter(); 
	        if (listAdapter==null) {
	            // pre-condition
	            return;
	        }
	
	        int totalHeight = 0;
        	ViewGroup.LayoutParams params = listView.getLayoutParams();
        	CustomLog.d(TAG, listname+"Orig height:" + params.height);
        	int listViewWidth = listView.getWidth();
        	
        	// even if the view is present the width is dependent on whether these views are:
			// a) Visible
			// b) When the ViewPager has switched off-screen the Width is 0.  
			// c) Until another resize has likewise occurred the size value is cached.    
			// CHECK FOR BAD WIDTHS    	
			if (listViewWidth <= 0){
				// just use the display width
				CustomLog.e(TAG, listname+" : bad width:  listViewWidth" + listViewWidth + " measured:" + listView.getMeasuredWidth());
				// A zero or negative width falls back to the full display width, so rows are
				// measured at the widest possible size.
				listViewWidth  = Math.round(context.getResources().getDisplayMetrics().widthPixels); 
			}
	        // AT_MOST lets rows wrap to the list width, and UNSPECIFIED height yields each row's
	        // natural height.
	        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);
	        
	        int count = listAdapter.getCount();
	        for (int i = 0; i < count; i++) {
	            // A fresh row view is inflated for each position, since no convertView is passed.
	            View listItem = listAdapter.getView(i, null, listView);
	            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	           
	            int rowHeightMeasured = listItem.getMeasuredHeight();
	            totalHeight += rowHeightMeasured;
	        }
	
	        // Dividers sit only between rows, hence count - 1. For example, three 100 px rows with
	        // 2 px dividers give 304 px.
	        params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
	        CustomLog.d(TAG, "adjusted height:" + params.height);
	        listView.requestLayout();
    	}
    }

}

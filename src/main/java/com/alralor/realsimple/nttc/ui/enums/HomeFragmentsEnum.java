/*
 * Defines the home screen tabs in display order, each with a title string and an icon resource.
 * Both getFragmentKey and get depend on ordinal order; e.g. SHOPPING_CONTAINER has the key
 * "HOME_FRAG_2". Reordering the constants therefore changes keys and index lookups, and get throws
 * for an index outside 0 to 2.
 */
package com.alralor.realsimple.nttc.ui.enums;

import com.alralor.realsimple.nttc.R;

public enum HomeFragmentsEnum {
    HOME_CONTAINER(R.string.home_tab_title_home, R.drawable.ic_home_white_24dp),
    FAVORITE_CONTAINER(R.string.home_tab_title_favorite, R.drawable.ic_action_star_1),
	SHOPPING_CONTAINER(R.string.home_tab_title_shopping, R.drawable.ic_shopping_cart_white_24dp);
   
    protected int titleResourceId;
    protected int iconResourceId;
    
    HomeFragmentsEnum(Integer title, Integer icon)
    {
        this.titleResourceId = title;
        this.iconResourceId = icon;
    }
    
    public int getTitleResourceId(){
        return this.titleResourceId;
    }

    public int getIcon(){
        return this.iconResourceId;
    }
 
    public String getFragmentKey() {
    	return "HOME_FRAG_" + ordinal();
    }
    
    public static HomeFragmentsEnum get(int idx) {
        return HomeFragmentsEnum.values()[idx];
    }
}

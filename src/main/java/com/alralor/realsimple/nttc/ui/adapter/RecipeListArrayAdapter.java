/*
 * Backs a list that mixes favorite recipes, recently visited recipes and one ad placeholder
 * footer. setData loads RecipeDataFromCursor items and always appends a PlaceHolder last.
 * getSupportedViewType maps each item to a row kind from its row type string and header flag.
 * getView sends each kind to its own builder; recipe kinds share the recipe_row layout through
 * RecipeViewHolder and bind through bindRecipeView plus kind-specific changes. The delete-mode and
 * footer flags only change state, and the list picks them up on its next redraw.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.model.dto.PlaceHolder;
import com.alralor.realsimple.nttc.model.dto.RecipeDataFromCursor;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.DisplayUtil;

import java.util.List;

public class RecipeListArrayAdapter extends ArrayAdapter {

    protected final String TAG = RecipeListArrayAdapter.class.getCanonicalName();

    /**
     * getItemViewType returns these ordinals, so the constant order fixes the view type numbers,
     * and getViewTypeCount reports 5.
     */
    public static enum SupportedViewType {
        FAVORITE, RECENT_WITH_HEADER, RECENT, EMPTY_AD_PLACEHOLDER, UNKNOWN;
    }

    protected LayoutInflater mInflater;

    protected RealSimpleNttcApplication mApplication = null;
    /**
     * Refreshed from the store setting on every setData call.
     */
    protected int mFreeRecipes = 0;
    /**
     * Read again from the application on setData and on onSetupLoginConditionalViewItems.
     */
    protected boolean isLoggedIn = false;
    protected boolean mDeleteRecipeMode = false;
    /**
     * When false, the footer placeholder is laid out with zero height.
     */
    protected boolean mFooterShowAdPlaceHolder = false;
    protected int mRenderedRows = 4;

    public RecipeListArrayAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mApplication = RealSimpleNttcApplication.getInstance();
    }

    @Override
    public int getViewTypeCount() {
        return SupportedViewType.values().length;
    }

    /**
     * Clears, then adds the recipes and finally one footer, so after any call the count is at
     * least 1. For example, 3 recipes give a count of 4 with the footer at position 3; a null list
     * gives just the footer.
     */
    public void setData(List<RecipeDataFromCursor> recipeList) {
        isLoggedIn = mApplication.isSignedIn();
        clear();
        mFreeRecipes = ServiceConstants.getInstance().getStoreSetting().getNumberOfFreeRecipes();
        if (recipeList != null) {
            addAll(recipeList);
        }
        // Footer height in dips is the sum of two integer resources; for instance, values of 50
        // and 10 give a 60 dip placeholder.
        int adHeight = getContext().getResources().getInteger(R.integer.ad_height_dip) + getContext().getResources().getInteger(R.integer.padding_ad);
        PlaceHolder footerPlaceHolder = new PlaceHolder(adHeight);
        add(footerPlaceHolder);
    }

    public void showFooterAdPlaceHolder(boolean showFlag) {
        CustomLog.d(TAG, "showFooterAdPlaceHolder()");
        mFooterShowAdPlaceHolder = showFlag;
    }

    public SupportedViewType getSupportedViewType(int position) {
        SupportedViewType type = SupportedViewType.UNKNOWN;
        // Row type "1" maps to FAVORITE and "2" to RECENT or RECENT_WITH_HEADER depending on
        // mIsHeader; any other value, or an out-of-range position, stays UNKNOWN.
        if (getCount() > 0 && position < getCount()) {
            Object data = getItem(position);
            if (data instanceof PlaceHolder) {
                type = SupportedViewType.EMPTY_AD_PLACEHOLDER;
            } else if (data instanceof RecipeDataFromCursor) {
                RecipeDataFromCursor recipeData = (RecipeDataFromCursor) data;
                if (recipeData.mRowType.equals("1")) {
                    type = SupportedViewType.FAVORITE;
                } else if (recipeData.mRowType.equals("2")) {
                    type = recipeData.mIsHeader ? SupportedViewType.RECENT_WITH_HEADER : SupportedViewType.RECENT;
                }
            }
        }
        return type;
    }

    @Override
    public int getItemViewType(int position) {
        return getSupportedViewType(position).ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        View view = null;
        SupportedViewType viewType = getSupportedViewType(position);
        if (viewType == SupportedViewType.FAVORITE) {
            view = getFavoriteRecipeView(position, convertView, container);
        } else if (viewType == SupportedViewType.RECENT_WITH_HEADER) {
            view = getRecentVisitedRecipeWithHeaderView(position, convertView, container);
        } else if (viewType == SupportedViewType.RECENT) {
            view = getRecentVisitedRecipeView(position, convertView, container);
        } else if (viewType == SupportedViewType.EMPTY_AD_PLACEHOLDER) {
            view = getPlaceHolderView(position, convertView, container);
        }
        return view;
    }

    /**
     * All three recipe kinds use this one layout and holder, so a reused row of one kind can be
     * bound as another. That is why each binder resets the parts it cares about.
     */
    protected View newRecipeView(ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.recipe_row, parent, false);
        RecipeViewHolder recipeHolder = new RecipeViewHolder();
        RecipeViewHolder.cacheViewFromRecipeListRow(rowView, recipeHolder);
        rowView.setTag(recipeHolder);
        return rowView;
    }

    protected View getFavoriteRecipeView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = newRecipeView(container);
        }
        View view = convertView;
        RecipeDataFromCursor recipeData = (RecipeDataFromCursor) getItem(position);
        RecipeViewHolder viewHolder = (RecipeViewHolder) view.getTag();
        bindFavoriteRecipeView(position, recipeData, viewHolder);
        return view;
    }

    protected View getRecentVisitedRecipeWithHeaderView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = newRecipeView(container);
        }

        // Recent rows reset the main view background on every bind, because the reused row may
        // have been shown in another state.
        changeBackground(convertView, R.drawable.recipe_list_background);
        View view = convertView;
        RecipeDataFromCursor recipeData = (RecipeDataFromCursor) getItem(position);
        RecipeViewHolder viewHolder = (RecipeViewHolder) view.getTag();
        bindRecentVisitedRecipeWithHeaderView(position, recipeData, viewHolder);
        return view;
    }

    protected void changeBackground(View convertView, int resId) {
        RecipeViewHolder viewHolder = (RecipeViewHolder) convertView.getTag();
        viewHolder.mainView.setBackgroundResource(resId);
    }

    protected View getRecentVisitedRecipeView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = newRecipeView(container);
        }
        changeBackground(convertView, R.drawable.recipe_list_background);
        View view = convertView;
        RecipeDataFromCursor recipeData = (RecipeDataFromCursor) getItem(position);
        RecipeViewHolder viewHolder = (RecipeViewHolder) view.getTag();
        bindRecentVisitedRecipeView(position, recipeData, viewHolder);
        return view;
    }

    protected View getPlaceHolderView(int position, View convertView, ViewGroup container) {
        // convertView is not used here: a new placeholder row is inflated on every call. The
        // PlaceHolder(0) set as its tag is separate from the item whose height is applied.
        View view = mInflater.inflate(R.layout.rs_empty_ad_placeholder_view, container, false);
        PlaceHolder placeHolder = new PlaceHolder(0);
        view.setTag(placeHolder);
        bindAdPlaceHolderView(position, view, container);
        return view;
    }

    /**
     * Height is 0 px unless mFooterShowAdPlaceHolder is set. When it is set, the item's dip height
     * goes through DisplayUtil.getDips; if that throws, the error is logged and the height stays
     * 0.
     */
    protected void bindAdPlaceHolderView(int position, View convertView, ViewGroup container) {
        PlaceHolder placeHolder = (PlaceHolder) getItem(position);
        int viewHeight = placeHolder.getHeightDips();
        int viewHeightPx = 0;
        if (mFooterShowAdPlaceHolder) {
            try {
                viewHeightPx = DisplayUtil.getDips(getContext(), viewHeight);
            } catch (Exception ignore) {
                CustomLog.e(TAG, "bindAdPlaceHolderView: Error while adjusting ad placeholder row" + ignore.getMessage());
            }
        }
        // The layout params exist because the view was inflated against its parent with
        // attachToRoot false.
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = viewHeightPx;
        convertView.requestLayout();
   }

    /**
     * Base binding shared by every recipe kind: it fills statuses, title, taxonomy, total time and
     * thumbnail. It then hides the lock overlay, the header layout and the delete thumb, so the
     * kind-specific binders must call it first and then show what they need.
     */
    protected void bindRecipeView(int position, RecipeDataFromCursor recipeData, RecipeViewHolder recipeViewHolder) {
        if (recipeData == null) {
            return;
        }

        String statusText = recipeData.getRecipeStatuses(getContext(), true);
        recipeViewHolder.recipeStatuses.setText(statusText);
        recipeViewHolder.recipeStatuses.setVisibility(View.VISIBLE);

        // Html.fromHtml turns the stored title markup into plain text, which is then lowercased
        // for display.
        String recipeTitle = String.valueOf(Html.fromHtml(recipeData.mTitle));
        recipeTitle = recipeTitle == null ? "" : recipeTitle.toLowerCase();
        recipeViewHolder.recipeTitle.setText(recipeTitle);

        String recipeTaxonomy = recipeData.getRecipeTaxonomy();
        recipeViewHolder.taxonomy.setText(recipeTaxonomy);

        String totalTime = recipeData.mTotalTime;
        recipeViewHolder.totalTime.setText(totalTime);
        // The time container is hidden when there is no total time, so a reused row never shows an
        // empty time block.
        recipeViewHolder.totalTimeContainer.setVisibility(TextUtils.isEmpty(totalTime) ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(totalTime)) {
            recipeViewHolder.totalTimeContainer.setVisibility(View.GONE);
        } else {
            recipeViewHolder.totalTimeContainer.setVisibility(View.VISIBLE);
        }

        DisplayUtil.setupImageUsingUrl(getContext(), recipeViewHolder.thumbnail,
                recipeData.mThumbImageUrl, 2130837790, 2130837788);

        recipeViewHolder.lockOverlay.setVisibility(View.GONE);
        recipeViewHolder.recentlyVisitedOrUnlockRecipesHeaderLayout.setVisibility(View.GONE);
        recipeViewHolder.deleteRecipeSwipeThumb.setVisibility(View.GONE);
    }

    protected void bindFavoriteRecipeView(int position, RecipeDataFromCursor recipeData, RecipeViewHolder recipeViewHolder) {
        if (recipeData == null) {
            return;
        }

        bindRecipeView(position, recipeData, recipeViewHolder);
        // Runs after the base binding hides the thumb, so favorite rows show it only while delete
        // mode is on.
        recipeViewHolder.deleteRecipeSwipeThumb.setVisibility(mDeleteRecipeMode ? View.VISIBLE : View.GONE);
    }

    protected void bindRecentVisitedRecipeWithHeaderView(int position, RecipeDataFromCursor recipeData, RecipeViewHolder recipeViewHolder) {
        if (recipeData == null) {
            return;
        }
        bindRecipeView(position, recipeData, recipeViewHolder);

        recipeViewHolder.unlockRecipesHeaderLabel.setVisibility(View.GONE);
        // Header rows hide the unlock label and show the recently-visited header. The
        // empty-favorites message appears only when the row is flagged as a header with an empty
        // favorites list.
        recipeViewHolder.recentHeaderEmptyFavList.setVisibility((recipeData.mIsHeaderWithEmptyFavoritesList ? View.VISIBLE : View.GONE));
        recipeViewHolder.recentHeaderLabel.setVisibility(View.VISIBLE);
        recipeViewHolder.recentlyVisitedOrUnlockRecipesHeaderLayout.setVisibility((View.VISIBLE));
    }

    protected void bindRecentVisitedRecipeView(int position, RecipeDataFromCursor recipeData, RecipeViewHolder recipeViewHolder) {
        if (recipeData == null) {
            return;
        }

        bindRecipeView(position, recipeData, recipeViewHolder);
    }

    public void createDeleteRecipesView() {
        // Only sets the flag; rows already on screen change only when the list redraws them.
        mDeleteRecipeMode = true;
    }

    public void disableDeleteRecipesView() {
        mDeleteRecipeMode = false;
    }

    public void onSetupLoginConditionalViewItems() {
        CustomLog.d(TAG, "fragment: setupLoginConditionalViewItems()");
        // Reads the sign-in state again and asks the list to redraw every row.
        isLoggedIn = mApplication.isSignedIn();
        notifyDataSetChanged();
    }

}

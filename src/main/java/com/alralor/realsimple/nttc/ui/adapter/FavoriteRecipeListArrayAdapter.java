/*
 * Lets the user remove recipes from the favorites list by adding a delete mode on top of the
 * shared recipe list adapter. While the inherited delete-mode flag is set, only favorite rows
 * accept taps, and each favorite row's delete view calls deleteItem for its position. deleteItem
 * marks the recipe deleted through the profile recipe DAO and rebuilds the whole list from the
 * favorites loader on the calling thread. It then refreshes the list and finally tells the owning
 * fragment that the delete is done.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.loader.FavoriteRecipesListLoader;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.dto.RecipeDataFromCursor;
import com.alralor.realsimple.nttc.ui.fragment.FavoriteRecipeListFragment;

import java.util.List;

public class FavoriteRecipeListArrayAdapter extends RecipeListArrayAdapter {

    /**
     * Fragment told after each completed delete; when null, the delete still happens but nobody is
     * notified.
     */
    protected FavoriteRecipeListFragment mContainerFragment = null;

    public FavoriteRecipeListArrayAdapter(Context context, int resource,
            FavoriteRecipeListFragment containerFragment) {
        super(context, resource);
        this.mContainerFragment = containerFragment;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean enabled = true;
        SupportedViewType viewType = getSupportedViewType(position);
        if (mDeleteRecipeMode) {
            if (viewType != SupportedViewType.FAVORITE) {
                enabled = false;
            }
        } else {
            if (viewType != SupportedViewType.FAVORITE
                && viewType != SupportedViewType.RECENT_WITH_HEADER
                && viewType != SupportedViewType.RECENT) {
                enabled = false;
            }
        }
        return enabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        View view = super.getView(position, convertView, container);
        SupportedViewType viewType = getSupportedViewType(position);
        if (viewType == SupportedViewType.FAVORITE) {
            // The listener is set again on every bind because a recycled row can move to another
            // position, and the captured position must match the row now shown. Taps outside
            // delete mode reach the listener but do nothing.
            view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mDeleteRecipeMode) {
                       deleteItem(position);
                    }
                }
            });
        }

        return view;
    }

    public void deleteItem(int position) {
        // Positions outside 0..getCount()-1 are ignored, so nothing is marked or reloaded.
        if (position >= 0 && position < getCount()) {
            RecipeDataFromCursor recipeData = (RecipeDataFromCursor) getItem(position);
            RSRecipe recipe = new RSRecipe();
            recipe.setId(recipeData.mRecipeId);
            DatabaseHelper.getInstance().getProfileRecipeDao().markDeletedFromFavoriteList(recipe);
            FavoriteRecipesListLoader loader = new FavoriteRecipesListLoader(mApplication.getApplicationContext());
            // loadInBackground is called directly here, so the list is read back from the database
            // before setData replaces the items and appends a new footer placeholder.
            List<RecipeDataFromCursor> recipes = loader.loadInBackground();
            setData(recipes);
            notifyDataSetChanged();
            if (mContainerFragment != null) {
                mContainerFragment.onDeleteComplete();
            }
        }
    }

}

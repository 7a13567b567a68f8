/*
 * Shows one recipe for shopping: title, total time, servings, taxonomy label and an ingredients
 * list. Tapping an ingredient flips its pantry flag, saves it, queries the ingredients again and
 * redraws the list. The container supplies the recipe through setData, which also looks up the
 * matching profile recipe row by id. Both onResume and a pager resume go through doResumeFragment,
 * which sets up the action bar, attaches the email and SMS button listeners, refreshes the unlock
 * button and records a tracking view.
 */
package com.alralor.realsimple.nttc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.ProfileRecipeDao;
import com.alralor.realsimple.nttc.db.dao.RecipeIngredientDao;
import com.alralor.realsimple.nttc.model.RSProfileRecipe;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.model.dto.RecipeViewHolder;
import com.alralor.realsimple.nttc.service.util.CommunityHelper;
import com.alralor.realsimple.nttc.ui.adapter.ShoppingRecipeIngredientsAdapter;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.DisplayUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;

import java.sql.SQLException;

public class ShoppingRecipeDetailFragment extends BaseRecipeDetailFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Created in onCreateView. setData must come after that, because updateView writes into this
	 * adapter and into the view holder.
	 */
	protected ShoppingRecipeIngredientsAdapter mRecipeIngredientsAdapter;
    protected CommunityHelper mCommunityHelper = null;
    boolean  mInFavoriteRecipeList  = false;
    /**
     * Flipped each time the SMS button is used with a recipe loaded.
     */
    boolean  mInShoppingList  = false;
    /**
     * Profile row for the current recipe's id; it is null when no recipe is set or when the lookup
     * finds nothing.
     */
    protected RSProfileRecipe mProfileRecipe;
    protected ProfileRecipeDao mProfileRecipeDao = null;
    protected RecipeIngredientDao mRecipeIngredientDao = null;


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    public void setData(RSRecipe recipe)
    {
        mRecipe = recipe;
        // Relies on onCreate having obtained the DAO.
        mProfileRecipe = (mRecipe == null ) ? null : mProfileRecipeDao.queryForId(recipe.getId());

        updateView();

        if (mRecipe != null)
        {
            TrackingHelper.trackShoppingRecipe(getActivity(), mRecipe);
        }
    }

   @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mProfileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();
        mRecipeIngredientDao = DatabaseHelper.getInstance().getRecipeIngredientDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.main_shopping_content_detail_fragment, container, false);

        mRecipeViewHolder = new RecipeViewHolder();
        // Caches the child views into the holder that updateView and the listeners read from.
        RecipeViewHolder.cacheViewFromShoppingRecipeDetailView(root, mRecipeViewHolder);

        mRecipeIngredientsAdapter = new ShoppingRecipeIngredientsAdapter(getActivity(), 0);
        mRecipeViewHolder.ingredientsListView.setAdapter(mRecipeIngredientsAdapter);
        mRecipeViewHolder.ingredientsListView.setOnItemClickListener(this);

        mCommunityHelper = CommunityHelper.getInstance(getActivity());
        mProfileRecipeDao = DatabaseHelper.getInstance().getProfileRecipeDao();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // mHostActivity is not assigned in this class.
        mHostActivity.configureFragment(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setupActionbar();
    }

    protected void setupActionbar()
    {
        mHostActivity.setupActionBar(ShoppingRecipeDetailFragment.class.getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        addEventListeners();

        // At start, a view is tracked only if a recipe has already been set.
        if (mRecipe != null)
        {
            trackView();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        doResumeFragment();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        removeEventListeners();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only RSRecipeIngredient items react to a tap; any other item is ignored.
        Object dataObject = mRecipeIngredientsAdapter.getItem(position);

        if (dataObject != null)
        {
            if (dataObject instanceof RSRecipeIngredient)
            {
                RSRecipeIngredient recipeIngredient = (RSRecipeIngredient) dataObject;
                boolean inPantry = recipeIngredient.isInPantry();
                recipeIngredient.setInPantry(! inPantry);
                mRecipeIngredientDao.saveIngredient(recipeIngredient);

                /* To perform a resort of this collection we simply request a collection refresh when we
                 * query again from local store.
                 */
                try
                {
                    // Querying the collection again picks up the changed pantry flag in the order
                    // the store returns. If it throws, the trace is printed and the adapter is
                    // rebuilt from whatever the collection still holds.
                    mRecipe.getIngredients().refreshCollection();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }

                mRecipeIngredientsAdapter.setData(mRecipe.getIngredientsAsList());
                mRecipeIngredientsAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onPagerResumeFragment()
    {
        // A pager resume runs the same steps as onResume.
        doResumeFragment();
    }

    protected void doResumeFragment()
    {
        CustomLog.d(TAG, "onPagerResumeFragment()");

        mHostActivity.setupActionBar(ShoppingRecipeDetailFragment.class.getSimpleName());

        addEventListeners();

        onSetupLoginConditionalViewItems(false);

        trackView();
    }

    @Override
    public void onSetupLoginConditionalViewItems(boolean propagateToChildren)
    {
        // The unlock button shows only when signed out; propagateToChildren is ignored.
        boolean isLoggedIn = mApplication.isSignedIn();

        mRecipeViewHolder.unlockAllRecipesBtn.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
    }


    protected void addEventListeners()
    {
        mRecipeViewHolder.emailIngredientsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Acts only when a recipe is loaded and needToSignIn(true) returns false.
                if ((mRecipe != null) && !needToSignIn(true)) {
                    showEmailIngredientsView(mRecipe);
                }
            }
        });

        mRecipeViewHolder.smsIngredientsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ((mRecipe != null) && !needToSignIn(true)) {
                    mInShoppingList  = !mInShoppingList;
                    showSMSIngredientsView(mRecipe);
                }
            }
        });
    }

    protected void removeEventListeners()
    {
        // Nothing to remove.
    }

    protected void updateView()
    {
        // With no recipe, the views keep their previous contents.
        if (mRecipe != null)
        {

            // The lowercase title is parsed as HTML and then flattened to a plain string, so
            // markup is dropped.
            String recipeTitle = String.valueOf(Html.fromHtml(mRecipe.getTitleLowerCase()));
            mRecipeViewHolder.recipeTitle.setText(recipeTitle);

            String totalTime = mRecipe.getTotalTime();
            mRecipeViewHolder.totalTime.setText(totalTime);

            // TextUtils.isEmpty treats null as empty, so the whole time row is hidden when there
            // is no value.
            if (TextUtils.isEmpty(totalTime))
            {
                mRecipeViewHolder.totalTimeContainer.setVisibility(View.GONE);
            }
            else
            {

                mRecipeViewHolder.totalTimeContainer.setVisibility(View.VISIBLE);
            }


            mRecipeViewHolder.servesCount.setText(mRecipe.getServing());
            mRecipeViewHolder.taxonomy.setText(mRecipe.getTaxonomyLabel());

            mRecipeIngredientsAdapter.setData(mRecipe.getIngredientsAsList());
            mRecipeIngredientsAdapter.notifyDataSetChanged();

            DisplayUtil.setListViewHeightBasedOnChildren(getActivity(), "shopping:ingredientsListView", mRecipeViewHolder.ingredientsListView);
        }
    }

    /**
    *
    * @return <code>true</code> if back press was handled by fragment.
    */
    @Override
    public boolean onBackPressed()
    {
        // Returning false lets the container pop this fragment off its back stack.
        boolean handled = false;
        // No - op- Here the recipe detail fragment has no internal state to 'back out' of during back press

        CustomLog.d(TAG, "onBackPressed() handled = " + handled);
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected void trackView()
    {
        TrackingHelper.trackShoppingRecipe(getActivity(), mRecipe);
    }


    @Override
    protected String getRunTimeClassName() {
        return TAG;
    }
    
}

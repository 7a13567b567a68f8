/*
 * Displays a recipe's ingredients, one row per RSRecipeIngredient, showing the amount and the
 * formatted unit-and-name text. setData replaces the contents, and getView asks
 * getSupportedViewType for each position's kind. Only INGREDIENT positions go through
 * loadIngredientView, which inflates a row with newView when none can be reused and fills it with
 * bindView. bindView reads back the IngredientViewHolder that newView stored as the row's tag, and
 * subclasses can override these protected steps.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.RSRecipeIngredient;
import com.alralor.realsimple.nttc.model.dto.IngredientViewHolder;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.util.List;

/**
 * A raw ArrayAdapter holds plain Objects, so the kind of each item is found with instanceof rather
 * than from its declared type.
 */
public class RecipeIngredientsAdapter extends ArrayAdapter {
    protected final String TAG = RecipeIngredientsAdapter.class.getSimpleName();
    protected LayoutInflater mInflater;
    protected Context mContext;

    public RecipeIngredientsAdapter(Context context, int resource) {
        super(context, resource);
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<RSRecipeIngredient> ingredients) {
        // A null list leaves the current items in place, while an empty list clears the adapter.
        if (ingredients != null) {
            clear();
            addAll(ingredients);
        }
    }

    public static enum SupportedViewType {
        INGREDIENT,
        UNKNOWN;
    }

    @Override
    public int getViewTypeCount() {
        return SupportedViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getSupportedViewType(position).ordinal();
    }

    public SupportedViewType getSupportedViewType(int position) {
        SupportedViewType type = SupportedViewType.UNKNOWN;
        // An empty adapter or a position at or past the count yields UNKNOWN instead of calling
        // getItem out of range.
        if (getCount() != 0 && position < getCount()) {
            Object data = getItem(position);
            if (data instanceof RSRecipeIngredient) {
                type = SupportedViewType.INGREDIENT;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view = convertView;
        SupportedViewType viewType = getSupportedViewType(position);
        // For any position that is not an ingredient, convertView is returned unchanged, which may
        // be null.
        if (viewType == SupportedViewType.INGREDIENT) {
            view = loadIngredientView(position, convertView, container);
        }
        return view;
    }

    protected View loadIngredientView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = newView(container);
        }

        bindView(position, convertView);
        return convertView;
    }

    protected View newView(ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // without adding it to the parent.
        View rowView = mInflater.inflate(R.layout.recipe_ingredients_row, parent, false);
        IngredientViewHolder ingredientViewHolder = new IngredientViewHolder();
        ingredientViewHolder.ingredientAmount = (CustomTextView) rowView
                .findViewById(R.id.ingredient_amount);
        ingredientViewHolder.ingredientName = (CustomTextView) rowView
                .findViewById(R.id.ingredient_name);
        rowView.setTag(ingredientViewHolder);
        return rowView;
    }

    protected void bindView(int position, View view) {
        IngredientViewHolder ingredientViewHolder = (IngredientViewHolder) view.getTag();
        // A view whose tag is not set is logged and left unbound rather than failing.
        if (ingredientViewHolder == null) {
            CustomLog.e(TAG, RecipeIngredientsAdapter.class.getSimpleName()
                    + " BindView: No viewHolder found");
            return;
        }
        RSRecipeIngredient ingredient = (RSRecipeIngredient) getItem(position);
        String amount = ingredient.getAmount();
        // The amount may also be the literal string "null".
        if (amount == null || "null".equals(amount)) {
            amount = "";
        }

        ingredientViewHolder.ingredientAmount.setText(amount);

        ingredientViewHolder.ingredientName.setText(ingredient.getFormattedIngredientUnitAndName());
    }
}

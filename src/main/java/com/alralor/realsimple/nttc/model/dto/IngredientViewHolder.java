/*
 * Groups references to the widgets of one ingredient row: a pantry check box, amount, name and
 * unit texts, and a section header with its label and detail layout. Callers assign the public
 * fields directly.
 */
package com.alralor.realsimple.nttc.model.dto;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alralor.realsimple.nttc.ui.widget.CustomTextView;

public class IngredientViewHolder {
    public CheckBox inPantry;
    public CustomTextView ingredientAmount;
    public CustomTextView ingredientName;
    public CustomTextView unit;
    public RelativeLayout sectionHeader;
    public CustomTextView sectionHeaderLabel;
    public LinearLayout sectionDetail;
}

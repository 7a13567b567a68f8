/*
 * Holds public references to the name, amount and unit text views of one nutrition entry.
 */
package com.alralor.realsimple.nttc.model.dto;

import com.alralor.realsimple.nttc.ui.widget.CustomTextView;

public class NutritionViewHolder {
    public CustomTextView nutritionName;
    public CustomTextView nutritionAmount;
    public CustomTextView nutritionUnit;
}

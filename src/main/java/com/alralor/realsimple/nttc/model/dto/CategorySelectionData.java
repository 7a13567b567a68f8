/*
 * Read-only holder for one selectable category: its id, display name, image resource id and tag.
 * It is built either from explicit values or from an RSCategory or RSSecondaryCategory, and has no
 * setters.
 */
package com.alralor.realsimple.nttc.model.dto;

import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.RSSecondaryCategory;

/**
 * Holder for data for category selection.
 */
public class CategorySelectionData {
    public static final String TAG = CategorySelectionData.class.getSimpleName();
    protected String mCategoryId;
    protected String mCategoryName;
    protected int mCategoryImageResourceId;
    protected String mTag;

    public CategorySelectionData(String categoryId, String categoryName, int categoryImageResourceId, String tag) {
        this.mCategoryId = categoryId;
        this.mCategoryName = categoryName;
        this.mCategoryImageResourceId = categoryImageResourceId;
        this.mTag = tag;
    }

    /**
     * Copies the id and label from the category and reuses the id as the tag, so getTag() and
     * getCategoryId() return the same string and getCategoryImageResourceId() returns 0. A null
     * argument throws NullPointerException at the first line.
     */
    public CategorySelectionData(RSSecondaryCategory secondaryCategory) {
        this.mCategoryId = secondaryCategory.getId();
        this.mCategoryName = secondaryCategory.getLabel();
        this.mCategoryImageResourceId = 0; // we will not be loading an image resource.
        this.mTag = secondaryCategory.getId();
    }

    /**
     * Same mapping as the secondary-category constructor, applied to an RSCategory.
     */
    public CategorySelectionData(RSCategory category) {
        this.mCategoryId = category.getId();
        this.mCategoryName = category.getLabel();
        this.mCategoryImageResourceId = 0; // we will not be loading an image resource.
        this.mTag = category.getId();
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getCategoryImageResourceId() {
        return mCategoryImageResourceId;
    }

    public String getTag() {
        return mTag;
    }
}

package com.alralor.realsimple.nttc.model;

/**
 * The size of a recipe image. RSRecipeImage stores it by ordinal (DataType.ENUM_INTEGER), so the
 * order of the constants must never change. The feed's "size" text, upper-cased, is read with
 * valueOf.
 */
public enum RSImageSize {

    THUMBNAIL,
    STANDARD,
    LARGE;

    /**
     * Image ids are built both as recipeId + size and as recipeId + size.name(), so the string
     * form must be the name.
     */
    @Override
    public String toString() {
        return name();
    }
}

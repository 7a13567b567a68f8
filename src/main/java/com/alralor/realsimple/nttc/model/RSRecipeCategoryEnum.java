/*
 * Gives each of six recipe categories a numeric id and a display name, and builds two lookup maps,
 * by name and by id, in static blocks when the class loads.
 */
package com.alralor.realsimple.nttc.model;

import java.util.HashMap;
import java.util.Map;

public enum RSRecipeCategoryEnum {

    POULTRY(1, "poultry"),
    BEEF_LAMB(2, "beef or lamb"),
    PORK(3, "pork"),
    SEA_FOOD(4, "seafood"),
    PASTA(5, "pasta"),
    VEGETARIAN(6, "vegetarian");

    /**
     * Filled by the static block below. It can call values() because enum constants are set up
     * before later static fields and blocks run.
     */
    private static Map<String, RSRecipeCategoryEnum> categoryByName = new HashMap<>();

    static {
        for (RSRecipeCategoryEnum c : RSRecipeCategoryEnum.values()) {
            categoryByName.put(c.getName(), c);
        }
    }

    private static Map<Integer, RSRecipeCategoryEnum> categoryById;

    static {
        categoryById = new HashMap<>();
        for (RSRecipeCategoryEnum c : RSRecipeCategoryEnum.values()) {
            categoryById.put(c.getId(), c);
        }
    }

    /**
     * Matches the exact, case-sensitive name, so "beef or lamb" gives BEEF_LAMB, while "Poultry"
     * or an unknown name returns null.
     */
    public static RSRecipeCategoryEnum fromCategoryName(String name) {
        return categoryByName.get(name);
    }

    private String name;
    private Integer id;

    RSRecipeCategoryEnum(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Integer getId() {
        return id;
    }
}

package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.dto.CategorySelectionData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends BaseDaoImpl<RSCategory, String> {

    private static final String TAG = CategoryDao.class.getCanonicalName();

    public CategoryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSCategory.class);
    }

    /**
     *  @param allCategoryData         : optional first row for the picker
     * @param allCategoryDataIsFirstRow : determines where to place it in the list
     * @return All the categories in the format of the data selection wrapper.
     * The RSCategory is wrapped by the CategorySelectionData class for the category picker
     */
    public List<CategorySelectionData> getCategorySelectionData(CategorySelectionData allCategoryData
            , boolean allCategoryDataIsFirstRow) {

        List<RSCategory> categories = new ArrayList<RSCategory>();
        List<CategorySelectionData> allCategories = new ArrayList<CategorySelectionData>();
        try {
            categories = queryForAll();
        } catch (SQLException ignore) {
        }

        for (RSCategory category : categories) {
            // Rows with a null id, or an id that is the text "null" in any letter case, are left
            // out of the picker.
            if (category.getId() == null || "null".equals(category.getId().toLowerCase())) {
                continue;
            }

            allCategories.add(new CategorySelectionData(category));
        }

        // A null allCategoryData means no extra row is added.
        if (allCategoryData != null) {
            // Example: with three categories and the flag false, allCategoryData goes to index 3,
            // after them. With the flag true it goes to index 0.
            int position = (allCategoryDataIsFirstRow) ? 0 : allCategories.size();
            allCategories.add(position, allCategoryData);
        }

        return allCategories;
    }
}

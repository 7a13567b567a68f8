package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.model.RSSecondaryCategory;
import com.alralor.realsimple.nttc.model.dto.CategorySelectionData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SecondaryCategoryDao extends BaseDaoImpl<RSSecondaryCategory, String> {

    private static final String TAG = SecondaryCategoryDao.class.getCanonicalName();

    public SecondaryCategoryDao(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, RSSecondaryCategory.class);
    }

    /**
     * @param specialCategoryALL - set this for ALL option.
     * @param removeDupCategories - skip secondary categories that are also main categories.
     * @param isAllFirstRow - set according to where you want ALL option in your list.
     * @return Category Selection Data with true db data
     */
    public List<CategorySelectionData> getCategorySelectionData(CategorySelectionData specialCategoryALL, boolean removeDupCategories, boolean isAllFirstRow)
    {
        List<CategorySelectionData> categoryList = new ArrayList<CategorySelectionData>();

        List<RSSecondaryCategory> categories = null;
        try {
            categories = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            categories = new ArrayList<RSSecondaryCategory>();
        }

        for (RSSecondaryCategory s : categories) {
            if (s.getId() == null || "null".equals(s.getId().toLowerCase())){
                continue;
            }
            boolean isDupCategory = false;
            if (removeDupCategories) {
                isDupCategory = isSecondaryCategoryMainCategory(s);
            }
            if (!isDupCategory) {
                categoryList.add(new CategorySelectionData(s));
            }
        }

        if (specialCategoryALL != null) {
            int indexOfALL = (isAllFirstRow) ? 0 : categoryList.size();
            categoryList.add(indexOfALL,specialCategoryALL);
        }


        return categoryList;
    }

    /**
     * Whether a main category with the same id and label exists
     * @return boolean indicating whether this is also main category
     */
    public boolean isSecondaryCategoryMainCategory (RSSecondaryCategory secondaryCategory) {

        boolean isMainCategory = false;

        CategoryDao categoryDao =  DatabaseHelper.getInstance().getCategoryDao();
        if (categoryDao != null) {
            RSCategory cat;
            try {
                cat = categoryDao.queryForId(secondaryCategory.getId());
                if (cat != null && cat.getLabel().toLowerCase().equals(secondaryCategory.getLabel().toLowerCase())) {
                    isMainCategory = true;
                }
            } catch (SQLException ignore) {
                ignore.printStackTrace();
            }
        }
        return isMainCategory;
    }

}

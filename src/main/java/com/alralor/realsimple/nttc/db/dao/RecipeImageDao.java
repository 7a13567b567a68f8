/*
 * Replaces a recipe's stored images with its transient image list. Each transient entry is written
 * with createOrUpdate, and stored images whose ids match none of the written ones are then deleted
 * in a single batch.
 */
package com.alralor.realsimple.nttc.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecipeImageDao extends BaseDaoImpl<RSRecipeImage, String> {

    private static final String TAG = RecipeImageDao.class.getCanonicalName();

    public RecipeImageDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSRecipeImage.class);
    }

    /**
     * Sequence is the entry's index in the transient list, counting skipped entries, so sequences
     * can have gaps: if index 1 is skipped, the next saved image gets sequence 2. A null or empty
     * transient list saves nothing, and then every currently stored image is deleted.
     */
    public void saveRecipeImagesAssociation(RSRecipe recipe) {
        List<RSRecipeImage> recipeImages = recipe.getTransientImages();
        String recipeId = recipe.getId();

        int sequence = 0;
        List<RSRecipeImage> updatedRecipeImages = new ArrayList<RSRecipeImage>();
        int count = (recipeImages == null) ? 0 : recipeImages.size();
        try {
            for (; sequence < count; sequence++) {
                RSRecipeImage recipeImage = recipeImages.get(sequence);
                String imageId = recipeImage.getId();
                if (TextUtils.isEmpty(imageId)) {
                    if (recipeImage.getSize() == null || recipeImage.getUrl() == null) {
                        // no image data, skip
                        continue;
                    }

                    // Entries without an id get one built from the recipe id and the size name, so
                    // recipe "r1" with a size constant named SMALL becomes "r1SMALL". Two id-less
                    // entries of the same size therefore write to the same row.
                    imageId = recipeId + recipeImage.getSize().name();
                }

                RSRecipeImage image = new RSRecipeImage();
                image.setRecipe(recipe);
                image.setId(imageId);
                image.setSequence(sequence);
                image.setCredit(recipeImage.getCredit());
                image.setUrl(recipeImage.getUrl());
                image.setSize(recipeImage.getSize());
                try {
                    Dao.CreateOrUpdateStatus status = createOrUpdate(image);
                    CustomLog.v(TAG, " image:" + recipeImage.getSize() + ((status.isCreated()) ? " created: " : ((status.isUpdated()) ? " updated:" : " neither")) +
                            " " + " recipeId:" + recipeId +
                            " imageId:" + image.getId()
                    );
                    // Only successfully written images are added, and this list decides which
                    // stored images survive.
                    updatedRecipeImages.add(image);
                } catch (SQLException ignore) {
                    CustomLog.e(TAG, " saveRecipeImagesAssociation [" + sequence + "] recipeId=" + recipeId);
                    ignore.printStackTrace();
                }
            }
            // The whole save is wrapped, so an unexpected exception here is logged with the
            // sequence reached and then dropped.
            deleteExtraImagesFromCollection(recipe.getImages(), updatedRecipeImages);
        } catch (Exception ignore) {
            CustomLog.e(TAG, " saveRecipeImagesAssociation [" + sequence + "] recipeId=" + recipeId);
            ignore.printStackTrace();
        }
    }

    /**
     * Matches by id. Any stored image with no counterpart in the new list is collected and
     * deleted, and the method returns at once when nothing is stored. It mutates the list passed
     * in by removing each matched entry, so every new image can match at most one stored image.
     */
    protected void deleteExtraImagesFromCollection(ForeignCollection<RSRecipeImage> currentRecipeImages, List<RSRecipeImage> newlyUpdatedRecipeImages) {

        if (currentRecipeImages == null || currentRecipeImages.size() == 0) {
            return;
        }

        List<RSRecipeImage> imagesToRemove = new ArrayList<RSRecipeImage>();
        Iterator<RSRecipeImage> iter = currentRecipeImages.iterator();
        while (iter.hasNext()) {

            RSRecipeImage currentRecipeImage = iter.next();
            int idx = findCurrentRecipeImageIndexInNewImages(currentRecipeImage, newlyUpdatedRecipeImages);
            if (idx >= 0) {
                newlyUpdatedRecipeImages.remove(idx);
            } else {
                imagesToRemove.add(currentRecipeImage);
            }
        }

        if (imagesToRemove.size() > 0) {
            try {
                delete(imagesToRemove);
            } catch (SQLException ignore1) {
                ignore1.printStackTrace();
            }
        }
    }

    /**
     * Linear scan that returns the index of the first new image with the same id, or -1. The
     * current image must have a non-null id.
     */
    protected int findCurrentRecipeImageIndexInNewImages(RSRecipeImage currentRecipeImage, List<RSRecipeImage> newlyUpdatedRecipeImages) {
        if (newlyUpdatedRecipeImages == null || newlyUpdatedRecipeImages.size() == 0) {
            return -1;
        }

        int idx = 0;
        Iterator<RSRecipeImage> iter = newlyUpdatedRecipeImages.iterator();
        while (iter.hasNext()) {

            RSRecipeImage recipeImage = iter.next();
            if (currentRecipeImage.getId().equals(recipeImage.getId())) {
                return idx;
            }
            idx++;
        }

        return -1;

    }

}

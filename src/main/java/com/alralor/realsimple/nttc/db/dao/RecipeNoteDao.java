/*
 * Stores one note per recipe, reusing the recipe's existing note or creating one linked back to
 * the recipe. On a first save the note row is written with createOrUpdate, and then the recipe row
 * is updated through the RecipeDao from DatabaseHelper so that it references the note. If the save
 * fails, the method returns null and clears the in-memory link it just set.
 */
package com.alralor.realsimple.nttc.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeNote;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.sql.SQLException;

public class RecipeNoteDao extends BaseDaoImpl<RSRecipeNote, String> {

    private static final String TAG = RecipeNoteDao.class.getCanonicalName();

    public RecipeNoteDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RSRecipeNote.class);
    }

    /**
     * @return <tt>CreateOrUpdateStatus</tt> or null if an error occurred
     */
    public Dao.CreateOrUpdateStatus saveNote(RSRecipe recipe, String noteText) {
        RSRecipeNote recipeNote = recipe.getNote();

        Dao.CreateOrUpdateStatus status = null;

        boolean needToSaveRecipe = false;

        if (recipeNote == null) {
            recipeNote = new RSRecipeNote();
            // A new note's id is the recipe id with "1" appended, so recipe "42" gets note id
            // "421".
            recipeNote.setId(recipe.getId() + "1");
            recipeNote.setRecipe(recipe);

            needToSaveRecipe = true;
        }

        recipeNote.setNoteText(noteText);

        try {
            status = createOrUpdate(recipeNote);

            // The recipe is updated only after the note row exists, so its stored reference never
            // points at a note that was not written.
            if (needToSaveRecipe) {
                recipe.setNote(recipeNote);
                RecipeDao recipeDao = DatabaseHelper.getInstance().getRecipeDao();
                recipeDao.update(recipe);
            }

        } catch (SQLException ignore) {
            status = null;
            // This undoes the link set on the recipe object, so later code does not treat an
            // unsaved note as attached.
            if (needToSaveRecipe) {
                recipe.setNote(null);
            }
            CustomLog.e(TAG, "saveNote for id=" + recipe.getId() + " " + ignore.getMessage());
            ignore.printStackTrace();
        }

        return status;
    }

}

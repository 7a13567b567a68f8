package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;

import com.alralor.realsimple.nttc.model.dto.RecipeDataFromCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A support loader that copies the rows of a recipe cursor into a list, so no cursor outlives the
 * load. It loads when started unless it already holds a list, and keeps the last list delivered.
 */
public abstract class RecipesCursorToArrayLoader extends ResultKeepingLoader<List<RecipeDataFromCursor>> {

    public RecipesCursorToArrayLoader(Context context) {
        super(context);
    }

    /**
     * Runs the query. May return null, which gives an empty list.
     */
    protected abstract Cursor getCursor();

    /**
     * Copies every row of getCursor() and closes the cursor.
     */
    @Override
    public List<RecipeDataFromCursor> loadInBackground() {
        List<RecipeDataFromCursor> resultSet = new ArrayList<RecipeDataFromCursor>();
        Cursor cursor = getCursor();
        if (cursor != null) {
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RecipeDataFromCursor row = new RecipeDataFromCursor();
                    RecipeDataFromCursor.loadFromRecipeCursor(cursor, row);
                    resultSet.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        return resultSet;
    }
}

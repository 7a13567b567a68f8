/*
 * Checks that a note written in the step view survives its closing. The note is saved with done
 * and checked in the database. The step activity is torn down and a fresh one opened from the
 * detail, which must show the same text. Each step view is built by CookingHost from the intent
 * the detail starts, so the second open builds a new activity.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.activity.RecipeDetailStepsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J11: a note written in the step view is stored and shown again when the step view reopens. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void stepViewNoteIsStoredAndShownAgain() throws Exception {
        HomeActivity home = CookingHost.startHomeSubscribed();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");

        // Opens the step view through the detail's button, so it is built from the intent the
        // detail started.
        ActivityController<RecipeDetailStepsActivity> steps = CookingHost.openSteps(home);
        steps.get().findViewById(R.id.note_btn).performClick();
        ((EditText) steps.get().findViewById(R.id.note_detail_input)).setText("Pat the chicken dry");
        steps.get().findViewById(R.id.btn_note_done).performClick();
        // Read from the database right after done, so the save has finished by the time the click
        // returns.
        assertEquals("Pat the chicken dry", DatabaseHelper.getInstance().getRecipeDao()
                .queryForId("10000000001").getNote().getNoteText());
        // The full lifecycle teardown means the reopened view can only get the note from storage.
        steps.pause().stop().destroy();

        steps = CookingHost.openSteps(home);
        steps.get().findViewById(R.id.note_btn).performClick();
        // Cast to TextView, which the EditText is, since only its text is read here.
        TextView note = (TextView) steps.get().findViewById(R.id.note_detail_input);
        assertTrue(note.isShown());
        assertEquals("Pat the chicken dry", note.getText().toString());
    }
}

/*
 * Sets a one-minute step timer through the picker dialog, then advances the main looper past the
 * minute. It checks the countdown text, the button label, and that a created media player is
 * playing. It then destroys the steps activity and checks that the player has reached END. Finally
 * it reopens the steps view, recreates it, and checks that back finishes the activity.
 */
package com.alralor.realsimple.nttc.ui.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;
import com.alralor.realsimple.nttc.ui.activity.RecipeDetailStepsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import antistatic.spinnerwheel.AbstractWheel;

/** J10: a step timer set to one minute counts down and at zero shows done and plays the tone. */
@RunWith(RobolectricTestRunner.class)
public class StepTimerTest {

    /**
     * Holds the media player created during the test; each new player replaces the previous one.
     * It stays null if none is created.
     */
    private MediaPlayer tone;

    @Test
    public void oneMinuteTimerRunsOutWithToneThatStopsOnClose() throws Exception {
        // the device can play the app's done tone
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tone = player);

        HomeActivity home = AppHost.startHome().get();
        CookingHost.openRecipe(home, 1, 1, "Lemon Chicken Skillet");
        ActivityController<RecipeDetailStepsActivity> steps = CookingHost.openSteps(home);

        TextView tapToSet = (TextView) steps.get().findViewById(R.id.time_set);
        TextView timer = (TextView) steps.get().findViewById(R.id.timer_value);
        tapToSet.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((AbstractWheel) picker.findViewById(R.id.spin_minutes)).setCurrentItem(1);
        picker.findViewById(R.id.setButton).performClick();
        assertEquals("01:00", timer.getText().toString());
        assertEquals("tap to pause", tapToSet.getText().toString());

        // Running main-looper tasks 61 seconds ahead covers the whole minute plus one second, so
        // the final tick has run by the time the assertions read the display.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00", timer.getText().toString());
        assertEquals("tap to complete", tapToSet.getText().toString());
        assertNotNull(tone);
        assertTrue(tone.isPlaying());

        // leaving the step view stops the tone
        steps.pause().stop().destroy();
        // END is the player's state after release, so the tone has been released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());

        // after a rotation, back still leaves the step view
        ActivityController<RecipeDetailStepsActivity> rotated = CookingHost.openSteps(home).recreate();
        rotated.get().onBackPressed();
        assertTrue(rotated.get().isFinishing());
    }
}

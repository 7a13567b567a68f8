package com.alralor.realsimple.nttc;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README), not a test: the default test run leaves it out. Starts the
 * stand-in server, launches the app as Android does, runs it until the home screen shows the
 * server's recipes, and prints and draws each screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity activity = AppHost.launch();
        int screen = 0;
        while (activity != null) {
            final Activity shown = activity;
            AppHost.runUntil(() -> shown.isFinishing() || AppHost.recipeCount() > 0 && idleHome(shown), 60000);
            show(shown, ++screen);
            activity = AppHost.follow(shown);
        }
        System.out.println("Recipes in the app's database: " + AppHost.recipeCount());
    }

    private static boolean idleHome(Activity activity) {
        return activity.getClass().getSimpleName().equals("HomeActivity")
                && com.alralor.realsimple.nttc.service.recipe.RecipeDownloadSessionState.getInstance().isDeepRecipesDownloaded();
    }

    private static void show(Activity activity, int screen) throws Exception {
        File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        AppHost.screenshot(activity, png);
        System.out.println("Screen " + screen + ": " + activity.getClass().getName() + " (" + png + ")");
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}

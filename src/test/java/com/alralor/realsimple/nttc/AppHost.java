package com.alralor.realsimple.nttc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alralor.realsimple.nttc.inapp.google.util.TestBilling;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadSessionState;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.FeedServer;

/**
 * The host's part that Android plays on a device: the stand-in server on this machine, launching
 * activities from the intents the app starts, and running the main looper in step with the clock.
 * It creates none of the app's classes itself: Robolectric makes them from the manifest. Below
 * those, the steps through the app's own screens that the tests of several groups take.
 */
public final class AppHost {

    public static final int PORT = 18080;
    private static boolean serverUp;

    private AppHost() {
    }

    /** Starts the stand-in server once per JVM; one already listening on the port is used. */
    public static synchronized void startServer() throws Exception {
        // The port may still be held for a few seconds by the previous test class's exiting JVM;
        // one that stays taken is a server started outside (by hand or by the start command).
        long end = System.currentTimeMillis() + 20000;
        while (!serverUp) {
            try {
                FeedServer.start(PORT, Paths.get(FeedServer.DEFAULT_DATA_DIR));
                serverUp = true;
            } catch (BindException taken) {
                serverUp = System.currentTimeMillis() > end;
                Thread.sleep(250);
            }
        }
    }

    /** Launches the manifest's MAIN/LAUNCHER activity, as the home screen does. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(main);
    }

    /** Resolves an intent to its activity through the package manager and brings it up. */
    public static Activity start(Intent intent) throws Exception {
        return controller(intent).get();
    }

    /** Brings up the intent's activity as start does, with its lifecycle. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the activity the given one asked for last, or returns null when it asked for none. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Runs the main looper, in step with real time for the background threads, until done. */
    public static boolean runUntil(Callable<Boolean> done, long timeoutMillis) throws Exception {
        return run(done, timeoutMillis, Duration.ofMillis(50));
    }

    /** Runs what the main looper has now, with its clock stopped, until done. */
    public static boolean waitFor(Callable<Boolean> done, long timeoutMillis) throws Exception {
        return run(done, timeoutMillis, Duration.ZERO);
    }

    private static boolean run(Callable<Boolean> done, long timeoutMillis, Duration step) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** How many recipes the app's database holds. */
    public static int recipeCount() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("RealSimpleNttcApp.db");
        if (!file.exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return (int) android.database.DatabaseUtils.queryNumEntries(db, "RSRecipe");
        } finally {
            db.close();
        }
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in the view, top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // the app's CustomTextView answers getText() with null after setText(null)
        if (view instanceof TextView && ((TextView) view).getText() != null && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Launches the app, follows the splash to the home screen and returns that with its lifecycle,
     * once the start has stored the server's five recipes and the sponsor tile shows.
     */
    public static ActivityController<HomeActivity> startHome() throws Exception {
        startServer();
        final Activity splash = launch();
        assertTrue(waitFor(splash::isFinishing, 20000));
        final ActivityController<HomeActivity> home = controller(shadowOf(splash).getNextStartedActivity());
        assertTrue(runUntil(() -> recipeCount() == 5 && visibleTexts(home.get()).contains("Stand-in Seafood Co."), 30000));
        return home;
    }

    /**
     * Brings up the home screen from its own intent, without the splash, as a return to the app
     * does, and runs it until the start's download cycle is through.
     */
    public static ActivityController<HomeActivity> openHome() throws Exception {
        startServer();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        assertTrue(runUntil(() -> RecipeDownloadSessionState.getInstance().isDeepRecipesDownloaded(), 30000));
        return home;
    }

    /**
     * Starts the app as a store subscriber does on a device whose account owns the yearly
     * subscription: UNLOCK, pay wall, restore purchases. The "restored" notice is left showing.
     */
    public static ActivityController<HomeActivity> startHomeSubscribed() throws Exception {
        TestBilling.storeDevice();
        TestBilling.ownYearly();
        ActivityController<HomeActivity> home = startHome();
        subscribe(home.get());
        return home;
    }

    /** On a store device that owns the yearly subscription: UNLOCK, pay wall, restore purchases. */
    public static void subscribe(Activity home) throws Exception {
        tap(payWall(home).findViewById(R.id.tv_restore_purchases));
        assertTrue(waitFor(() -> RealSimpleNttcApplication.getInstance().isSignedIn(), 10000));
    }

    /** Taps the home screen's UNLOCK button and returns the pay wall it opens. */
    public static Dialog payWall(Activity home) {
        tap(home.findViewById(R.id.unlock_btn));
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a main ingredient and a time on the home grids and presses GO. */
    public static void choose(Activity home, int ingredient, int time) {
        click((AdapterView<?>) home.findViewById(R.id.ingredient_choice_grid), ingredient);
        click((AdapterView<?>) home.findViewById(R.id.time_choice_grid), time);
        home.findViewById(R.id.go_btn).performClick();
    }

    /** Taps a view, then lets the main looper run what the tap posted. */
    public static void tap(View view) {
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item at the position, on the row the view shows for it once scrolled there. */
    public static void click(AdapterView<?> view, int position) {
        view.setSelection(position);
        View child = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(child != null ? child : view.getAdapter().getView(position, null, view),
                position, view.getItemIdAtPosition(position));
    }

    /** The options menu the activity put on its action bar: what the overflow button opens. */
    public static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }
}

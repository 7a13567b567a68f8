package com.alralor.realsimple.nttc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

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
 * It creates none of the app's classes itself: Robolectric makes them from the manifest.
 */
public final class AppHost {

    public static final int PORT = 18080;
    private static boolean serverUp;

    private AppHost() {
    }

    /** Starts the stand-in server once per JVM; one already listening on the port is used. */
    public static synchronized void startServer() throws Exception {
        if (serverUp) {
            return;
        }
        try {
            FeedServer.start(PORT, Paths.get(FeedServer.DEFAULT_DATA_DIR));
        } catch (BindException alreadyRunning) {
            // another sandbox of this JVM, or the start command, has it
        }
        serverUp = true;
    }

    /** Launches the manifest's MAIN/LAUNCHER activity, as the home screen does. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(main);
    }

    /** Resolves an intent to its activity through the package manager and brings it up. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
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
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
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
}

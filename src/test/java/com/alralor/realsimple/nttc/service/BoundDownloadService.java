/*
 * Binds RecipeDownloadService from the application context and registers a local broadcast
 * receiver for the actions a test names. A test can then call the service's binder and wait for
 * the broadcast it sends. bind drains the main looper so the connection callback has run before
 * the binder is read. answerTo clears what was heard, makes the call and waits up to 30 seconds
 * for the first broadcast.
 */
package com.alralor.realsimple.nttc.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.service.recipe.RecipeDownloadService;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The download service bound the way the activities bind it, with the local broadcasts it sends. */
public final class BoundDownloadService {

    public final RecipeDownloadService.RecipeDownloadServiceBinder binder;
    /**
     * A copy-on-write list lets the receiver add entries while answerTo polls it, without a lock.
     */
    private final List<Intent> heard = new CopyOnWriteArrayList<>();

    private BoundDownloadService(RecipeDownloadService.RecipeDownloadServiceBinder binder) {
        this.binder = binder;
    }

    /** Binds the service and listens for the given local broadcast actions. */
    public static BoundDownloadService bind(String... actions) {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous connection hand the binder back out.
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(app, RecipeDownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Without idling, bound[0] would still be null when the cast below reads it.
        shadowOf(Looper.getMainLooper()).idle();
        final BoundDownloadService host =
                new BoundDownloadService((RecipeDownloadService.RecipeDownloadServiceBinder) bound[0]);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                host.heard.add(intent);
            }
        }, filter);
        return host;
    }

    /** Makes the call, then returns the first of the listened-for broadcasts that follows it. */
    public Intent answerTo(Runnable call) throws Exception {
        // Cleared first, so a broadcast left over from an earlier call cannot be returned as this
        // call's answer.
        heard.clear();
        call.run();
        if (!AppHost.runUntil(() -> !heard.isEmpty(), 30000)) {
            throw new AssertionError("no broadcast heard");
        }
        // Only the first broadcast is returned; any later ones stay in the list until the next
        // call clears it.
        return heard.get(0);
    }
}

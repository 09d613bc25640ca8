package com.selsazo.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import selsazo.plugin.marketplace.SelsazoMarketPlace;
import selsazo.plugin.marketplace.SocketListenerService;

/**
 * Does the host's part for the README's start and the tests, under Robolectric: it sets MainActivity
 * up, writes the login rows that the web layer would, sends actions to the plugin that Cordova loaded
 * from config.xml, and does what Android's service manager does with a started or stopped service.
 */
class Host {

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final CordovaPlugin plugin = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView()
            .getPluginManager().getPlugin("SelsazoMarketPlace");
    final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    ServiceController<SocketListenerService> service;
    Intent started, stopped;

    /** Writes data.db's loginDetails table with one row for each CustomerId and CustomerName pair. */
    void login(String... idsAndNames) {
        SQLiteDatabase db = activity.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE loginDetails (CustomerId TEXT, CustomerName TEXT)");
        for (int i = 0; i < idsAndNames.length; i += 2) {
            db.execSQL("INSERT INTO loginDetails VALUES (?, ?)", new Object[]{idsAndNames[i], idsAndNames[i + 1]});
        }
        db.close();
    }

    /**
     * Returns the message that the plugin sends back. A service that it started is then created and
     * reported as running; one that it stopped is destroyed.
     */
    String execute(String action) throws JSONException {
        String[] reply = new String[1];
        plugin.execute(action, new JSONArray(), new CallbackContext(action, plugin.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                reply[0] = result.getStrMessage();
            }
        });
        ShadowApplication system = shadowOf(activity.getApplication());
        started = system.getNextStartedService();
        stopped = system.getNextStoppedService();
        if (started != null) {
            service = Robolectric.buildService(SocketListenerService.class, started).create().startCommand(0, 1);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = started.getComponent();
            shadowOf(activityManager).setServices(Collections.singletonList(running));
        }
        if (stopped != null) {
            service.destroy();
            service = null;
            shadowOf(activityManager).setServices(Collections.emptyList());
        }
        return reply[0];
    }

    /** The service's notification, or null when none is shown. */
    Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(SelsazoMarketPlace.notification_ID_socketListener);
    }
}

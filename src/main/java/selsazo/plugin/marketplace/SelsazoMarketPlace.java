/*
 * Cordova plugin that maps JavaScript actions onto a foreground listener service and onto wiping
 * the app's data. execute dispatches startService, stopService and logout. Starting needs a
 * non-empty customer id from DatabaseUtils and no running SocketListenerService instance, which is
 * found by scanning the running services. SocketListenerService also calls getNotificationBuilder,
 * which on Android 8.0 and later prepares the notification channel before building with its id.
 */
package selsazo.plugin.marketplace;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.selsazo.admin.R;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SelsazoMarketPlace extends CordovaPlugin {

    private static final String TAG = "Plugin";

    public static final int notification_ID_socketListener = 11;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        Log.e(TAG, "Initialize");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The Cordova host activity serves as the Context for database reads and service calls; an
        // unrecognised action string matches no case and does nothing.
        AppCompatActivity context = cordova.getActivity();
        switch (action) {
            case "startService":
                Log.e(TAG, "Customer: " + DatabaseUtils.getNameFromDb(context));
                startSocketService(context);
                break;
            case "stopService":
                Log.e(TAG, "Customer: " + DatabaseUtils.getNameFromDb(context));
                stopSocketService(context);
                break;
            case "logout":
                clearData(context);
                break;
        }

        // Success is reported and true returned for every action, including unknown ones and
        // starts skipped for lack of a customer id, so the JavaScript side cannot tell these
        // apart.
        callbackContext.success("success");
        return true;

    }

    /**
     * On API 19 and later clearApplicationUserData wipes the app's stored data, including data.db,
     * and its boolean result is ignored; older versions run the package manager's clear command in
     * a separate process. Only IOException from exec is caught.
     */
    private void clearData(Context context) {
        try {
            // clearing app data
            if (android.os.Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value!
            } else {
                String packageName = context.getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }
        } catch (IOException e) {
            Log.e(TAG, "ClearDataError: " + e.toString());
        }
    }

    /**
     * Matches by fully qualified class name against each entry of getRunningServices;
     * Integer.MAX_VALUE places no cap on how many entries are returned.
     */
    public static boolean isListenerRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SocketListenerService.class.getName().equals(service.service.getClassName())) {
                Log.e("isListenerRunning?", "true");
                return true;
            }
        }
        Log.e("isListenerRunning?", "false");
        return false;
    }

    /**
     * An empty id, which DatabaseUtils returns whenever there is not exactly one loginDetails row,
     * means no stored customer, so nothing is started.
     */
    private static void startSocketService(Context context) {
        String customerId = DatabaseUtils.getCustomerIdFromDb(context);
        Log.e("CustomerID: ", " - " + customerId);
        if (!customerId.equals("")) {
            if (!isListenerRunning(context)) {
                Intent intent = new Intent(context, SocketListenerService.class);
                // From API 26 this start goes through startForegroundService, which requires the
                // service to call startForeground promptly; SocketListenerService does that in
                // onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This method will be called only from SDK version 26 or higher
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                Log.e("Activity", "Service already running");
            }
        }
    }

    private void stopSocketService(Context context) {
        Intent intent;
        // When no running instance is found, only a log line is written; the stop intent names the
        // same class that the start used.
        if (isListenerRunning(context)) {
            intent = new Intent(context, SocketListenerService.class);
            cordova.getActivity().stopService(intent);
        } else {
            Log.e("Activity", "Service not running");
        }
    }

    /**
     * The channel id only matters from API 26; older versions use the single-argument builder, so
     * channelId and importance are ignored there.
     */
    static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, int importance) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creation is skipped when a channel with this id already exists, so later calls keep the
        // first channel's name and importance; the channel's visible name is the app name.
        if (notificationManager != null && notificationManager.getNotificationChannel(id) == null) {
            final NotificationChannel nChannel = new NotificationChannel(id, appName, importance);

            nChannel.setDescription("selsazo.socket.listener");
            notificationManager.createNotificationChannel(nChannel);
        }
    }

}

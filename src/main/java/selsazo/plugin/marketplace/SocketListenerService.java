/*
 * Non-bindable started service that keeps itself in the foreground with an ongoing notification.
 * onCreate posts that notification under the shared id from SelsazoMarketPlace before any start
 * command is handled. onStartCommand returns START_STICKY, and onDestroy cancels the notification.
 * The notification shows the stored customer name and opens MainActivity when tapped.
 */
package selsazo.plugin.marketplace;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selsazo.admin.MainActivity;
import com.selsazo.admin.R;

public class SocketListenerService extends Service {

    private static final String TAG = "SocketListenerService";

    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        Log.e(TAG, "OnCreate");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Calling startForeground here meets the requirement that startForegroundService places on
        // API 26 and later; "Online" gives the green colour.
        startForeground(SelsazoMarketPlace.notification_ID_socketListener, createForegroundNotification("Online"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(TAG, "onStartCommand");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // START_STICKY makes the system recreate the service after it is killed, and the new
        // onCreate posts the foreground notification again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy(){
        Log.e(TAG, "OnDestroy");
        // Relies on onCreate or onStartCommand having set notificationManager; the id matches the
        // one given to startForeground.
        notificationManager.cancel(SelsazoMarketPlace.notification_ID_socketListener);
        notificationManager = null;
        super.onDestroy();
    }

    private Notification createForegroundNotification(String status) {
        Log.e(TAG, "StatusUpdated: " + status);
        String name = DatabaseUtils.getNameFromDb(this);
        Intent i = new Intent(getApplicationContext(), MainActivity.class);

        // Request code 101 with FLAG_IMMUTABLE; API 31 and later require a mutability flag on
        // every PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 101, i, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = SelsazoMarketPlace.getNotificationBuilder(this, "selsazo.socket.listener", NotificationManager.IMPORTANCE_LOW);
        // Only the status "away", in any letter case, makes the colour red, and every other status
        // makes it green; an empty stored name falls back to the fixed title.
        mBuilder.setOngoing(true)
                .setColor(status.equalsIgnoreCase("away") ? Color.RED : Color.GREEN)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent)
                .setContentTitle(name.equals("")?"SelsaZo Admin":name)
                .setContentText(status);

        return mBuilder.build();
    }
}

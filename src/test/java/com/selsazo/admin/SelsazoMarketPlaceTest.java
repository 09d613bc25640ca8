/*
 * Tests each plugin action end to end through Host. login writes the loginDetails rows the plugin
 * reads. execute sends the action and then does the service manager's part with any service start
 * or stop. The assertions inspect the start or stop intent, the foreground notification and
 * whether app data was cleared. JUnit makes a new instance for each test, so each test gets its
 * own Host, and the started and stopped fields reflect only the latest execute call.
 */
package com.selsazo.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import selsazo.plugin.marketplace.SelsazoMarketPlace;
import selsazo.plugin.marketplace.SocketListenerService;

/** The plugin's actions, each sent to the plugin that Cordova loaded from config.xml. */
@RunWith(RobolectricTestRunner.class)
public class SelsazoMarketPlaceTest {

    /**
     * Built with each test instance, so MainActivity is already set up and the plugin loaded
     * before any test body runs.
     */
    private final Host host = new Host();

    @Test
    public void startServiceShowsTheCustomersOngoingNotification() throws Exception {
        host.login("7", "Ana");

        assertEquals("success", host.execute("startService"));
        assertEquals(SocketListenerService.class.getName(), host.started.getComponent().getClassName());
        // host.service exists only because Host built and created the service from the started
        // intent, and the shadow records what startForeground received.
        ShadowService service = shadowOf(host.service.get());
        assertEquals(SelsazoMarketPlace.notification_ID_socketListener, service.getLastForegroundNotificationId());
        Notification shown = service.getLastForegroundNotification();
        assertEquals("Ana", title(shown));
        assertEquals("Online", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Color.GREEN, shown.color);
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertTrue("Android 12+ needs a mutability flag", shadowOf(shown.contentIntent).isImmutable());
        // The intent wrapped inside the PendingIntent, which shows that tapping the notification
        // opens MainActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void stopServiceStopsTheRunningServiceAndItsNotification() throws Exception {
        host.login("7", "Ana");
        // Starting first gives Host a built service to destroy when the plugin's stop request
        // arrives.
        host.execute("startService");

        assertEquals("success", host.execute("stopService"));
        assertEquals(SocketListenerService.class.getName(), host.stopped.getComponent().getClassName());
        // Nothing is left under the plugin's notification ID once Host has destroyed the service.
        assertNull(host.notification());
    }

    @Test
    public void logoutWipesTheAppData() throws Exception {
        // No login row is written here; logout is judged only by whether the app's user data was
        // cleared through ActivityManager.
        assertEquals("success", host.execute("logout"));
        assertTrue(shadowOf(host.activityManager).isApplicationUserDataCleared());
    }

    @Test
    public void otherActionsReportSuccessAndStartNothing() throws Exception {
        host.login("7", "Ana");

        // An action the plugin does not name still answers success, but no service starts and no
        // data is wiped.
        assertEquals("success", host.execute("refresh"));
        assertNull(host.started);
        assertFalse(shadowOf(host.activityManager).isApplicationUserDataCleared());
    }

    @Test
    public void startServiceNeedsExactlyOneLoginRow() throws Exception {
        // Three refusals in turn: no data.db, then an empty data.db without loginDetails, then two
        // rows.
        host.execute("startService");
        assertNull("no database", host.started);

        host.activity.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null).close();
        host.execute("startService");
        assertNull("no table", host.started);

        // login's CREATE TABLE still succeeds here because the file opened above has no table yet.
        host.login("7", "Ana", "8", "Bo");
        host.execute("startService");
        assertNull("two rows", host.started);
    }

    @Test
    public void titleFallsBackToTheFixedLabelWithoutAName() throws Exception {
        // An empty CustomerName, not a missing row, is enough to bring in the fixed label.
        host.login("7", "");
        host.execute("startService");

        assertEquals("SelsaZo Admin", title(host.notification()));
    }

    @Test
    public void startAndStopDoNothingWhenTheServiceIsAlreadyInThatState() throws Exception {
        host.login("7", "Ana");
        host.execute("startService");
        // This second start comes while Host reports the service as running, so the plugin starts
        // nothing again.
        host.execute("startService");
        assertNull("started while running", host.started);

        host.execute("stopService");
        // Host emptied the running-service list on the first stop, so the plugin asks for no
        // second stop.
        host.execute("stopService");
        assertNull("stopped while not running", host.stopped);
    }

    /**
     * Reads the title from the notification's extras, which both the name check and the
     * fixed-label check use.
     */
    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}

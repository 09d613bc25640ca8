package com.selsazo.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: MainActivity under Robolectric, an optional login row, then each action in turn
 * sent to the plugin that Cordova loaded. Not a test; surefire runs it only when it is named:
 * mvn -q test -Dtest=StartExample -Dlogin=7,Ana -Dactions=startService,stopService,logout
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            host.login(login.split(",", 2));
        }
        for (String action : System.getProperty("actions", "startService").split(",")) {
            String reply = host.execute(action);
            Notification shown = host.notification();
            System.out.println(action + ": " + reply
                    + "; service " + (host.service != null ? "running" : "not running")
                    + "; notification " + (shown == null ? "none" : shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + shown.extras.getCharSequence(Notification.EXTRA_TEXT))
                    + "; app data " + (shadowOf(host.activityManager).isApplicationUserDataCleared() ? "wiped" : "kept"));
        }
    }
}

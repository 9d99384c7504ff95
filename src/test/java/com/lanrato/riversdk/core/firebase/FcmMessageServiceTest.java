/*
 * Checks how FcmMessageService turns push messages into notifications, under Robolectric at API
 * 35. The message helpers build FCM-shaped bundles and pass them straight to onMessageReceived.
 * The notifications that get posted are read back from the shadow NotificationManager. The first
 * test covers the title, text and channel, and the tap intent's action, extras, SINGLE_TOP flag
 * and resolved activity. It also covers a second message whose extras do not mix with the first's,
 * and a message without a click action that opens MainActivity by component. The second test
 * expects a data-only message to post nothing.
 */
package com.lanrato.riversdk.core.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A push message handed to the app's messaging service becomes a notification whose tap opens
 * the game activity with the message's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FcmMessageServiceTest {

    /** A message as FCM delivers it: notification fields under gcm.n.*, the rest is data. */
    private static RemoteMessage message(boolean withNotification, String sendId) {
        // The default data is a single JUMP_URL pair after SEND_ID.
        return message(withNotification, sendId, "JUMP_URL", "https://events.gameportal.example/sdk");
    }

    /** data holds key/value pairs after SEND_ID. */
    private static RemoteMessage message(boolean withNotification, String sendId, String... data) {
        Bundle bundle = new Bundle();
        // Leaving out the gcm.n.* keys gives a data-only message, which is the case the second
        // test uses.
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "Event");
            bundle.putString("gcm.n.body", "Double rewards tonight");
            bundle.putString("gcm.n.click_action", "ACTION_OPEN_GAME_ACTIVITY");
        }
        bundle.putString("SEND_ID", sendId);
        // Pairs are read two at a time, so an odd-length data array throws on data[i + 1]. A later
        // key replaces an earlier one, which is how a test can set gcm.n.click_action to null.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Returns every notification the shadow NotificationManager recorded for this application in
     * the current test.
     */
    private static List<Notification> posted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messageIsShownAndItsTapOpensTheGameWithTheData() {
        // Robolectric builds the service and calls its onCreate, without any real FCM connection.
        FcmMessageService service = Robolectric.buildService(FcmMessageService.class).create().get();

        service.onMessageReceived(message(true, "gw-7781"));

        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double rewards tonight", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification must be posted on the river_sdk_push channel; API 26 and later require
        // a channel.
        assertEquals("river_sdk_push", notification.getChannelId());

        // The PendingIntent's shadow exposes the Intent it wraps, so the tap can be checked
        // without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("ACTION_OPEN_GAME_ACTIVITY", tap.getAction());
        assertEquals("gw-7781", tap.getStringExtra("SEND_ID"));
        assertEquals("https://events.gameportal.example/sdk", tap.getStringExtra("JUMP_URL"));
        // With SINGLE_TOP set, a game activity already on top receives the tap through onNewIntent
        // instead of getting a new instance.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The action alone must resolve, through the app's manifest, to demo.MainActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals("demo.MainActivity", target.activityInfo.name);

        // a second message, a browser link, before the first is tapped: its notification opens
        // only its own data
        service.onMessageReceived(message(true, "ss-2290",
                "FUNCTION_OPEN", "browser", "FORWARD_LINK", "https://shop.example/sale?id=12"));
        notifications = posted();
        // The last posted notification belongs to the second message.
        Intent second = shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent();
        assertEquals("ss-2290", second.getStringExtra("SEND_ID"));
        assertEquals("browser", second.getStringExtra("FUNCTION_OPEN"));
        assertEquals("https://shop.example/sale?id=12", second.getStringExtra("FORWARD_LINK"));
        // A null JUMP_URL shows that the first message's extras did not carry over into the second
        // one's tap.
        assertNull(second.getStringExtra("JUMP_URL"));

        // a message with no click action opens the game's launch screen
        service.onMessageReceived(message(true, "gw-7790", "gcm.n.click_action", null));
        notifications = posted();
        Intent plain = shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent();
        assertEquals("gw-7790", plain.getStringExtra("SEND_ID"));
        // With no click action, the tap intent names MainActivity directly by its component class.
        assertEquals("demo.MainActivity", plain.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        FcmMessageService service = Robolectric.buildService(FcmMessageService.class).create().get();

        service.onMessageReceived(message(false, "send-1"));

        // Without gcm.n.* keys the service shows nothing, whatever data the message holds.
        assertTrue(posted().isEmpty());
    }
}

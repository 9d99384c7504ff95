package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The SDK's own device identifier: a name-based UUID of the Android id, so it is the same on
 * every launch of the app on one device.
 */
public class DeviceIdentifier {

    private final Activity activity;

    public DeviceIdentifier(Activity activity) {
        this.activity = activity;
    }

    public UUID getDeviceId() {
        // Read on every call; nothing is cached.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        // A name-based (version 3, MD5) UUID, so the same Android id always gives the same UUID.
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }
}

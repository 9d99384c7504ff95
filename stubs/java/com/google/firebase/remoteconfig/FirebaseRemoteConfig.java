// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config is not served); only the members the SDK calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final String[] TRUE_VALUES = {"1", "true", "t", "yes", "y", "on"};

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activeValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * No backend is reached, so there is never a newer config to activate: the task succeeds with
     * false, as Firebase answers when the active values are already current.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }

    public synchronized boolean getBoolean(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        for (String trueValue : TRUE_VALUES) {
            if (trueValue.equals(lower)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in of the host platform's user settings, written from the project's callers.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

/** Settings per user and key, kept in memory. */
public class UserConfigServiceHelper {
    private static final Map<String, String> SETTINGS = new HashMap<>();

    public static String getSetting(long userId, String key) {
        return SETTINGS.get(userId + "/" + key);
    }

    public static void setSetting(long userId, String key, String value) {
        SETTINGS.put(userId + "/" + key, value);
    }
}

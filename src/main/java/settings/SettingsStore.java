/*
 * Reads and writes player settings in one private SharedPreferences file. Each call fetches the
 * preferences from the Context it is given instead of caching them. Writes use apply, so they
 * return at once and reach disk in the background, while later reads in the same process already
 * see the new value. The API base URL methods are static and fall back to a string resource when
 * no URL was ever stored.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralronia.aegis.R;

/** The player's settings kept on the device. */
public class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("aegis_settings", Context.MODE_PRIVATE);
    }

    /** The caption language the user chose last, or null. */
    public String getCaptionLanguage(Context context) {
        return prefs(context).getString("captionLanguage", null);
    }

    /** Video bitrate limit in bits per second, 0 when none. */
    public int getMaxBitrate(Context context) {
        return prefs(context).getInt("maxBitrate", 0);
    }

    public void setMaxBitrate(Context context, int bitsPerSecond) {
        prefs(context).edit().putInt("maxBitrate", bitsPerSecond).apply();
    }

    /** Base URL of the analytics, crash log and licence endpoints. */
    public static String getApiBaseUrl(Context context) {
        return prefs(context).getString("apiBaseUrl", context.getString(R.string.vdo_api_base_url));
    }

    public static void setApiBaseUrl(Context context, String url) {
        prefs(context).edit().putString("apiBaseUrl", url).apply();
    }
}

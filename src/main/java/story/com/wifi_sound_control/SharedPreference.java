package story.com.wifi_sound_control;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's store: one SharedPreferences file. Plain settings are strings; the saved networks are
 * a JSON list of wifi_list_item.
 */
public class SharedPreference {
    private static final String PREF_NAME = "wifi_sound_control";

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** A null value removes the key. */
    public void setPreferences(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    /** A key never set reads as "". */
    public String getPreferences(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    /** The list stored under key, or null when none was ever stored. */
    public ArrayList<wifi_list_item> getSavedWifiList(Context context, String key) {
        String json = getPrefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<wifi_list_item>>() {}.getType());
    }

    public void addWifiData(Context context, String key, wifi_list_item item) {
        ArrayList<wifi_list_item> list = getSavedWifiList(context, key);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        removeWifiData(context, key, list);
    }

    /** Stores the given list as the whole value under key. */
    public void removeWifiData(Context context, String key, ArrayList<wifi_list_item> list) {
        setPreferences(context, key, new Gson().toJson(list));
    }
}

/*
 * Fills the store with two saved networks, starts ListActivity and taps the close icon on the
 * first row. It then checks that the row is gone both from the adapter on screen and from the list
 * stored under "saveData".
 */
package story.com.wifi_sound_control;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference pref = new SharedPreference();

    private void save(String ssid, String bssid) {
        // The signal level 3 and mode "1" are arbitrary; only the BSSID is checked later.
        wifi_list_item item = new wifi_list_item(ssid, bssid, 3);
        item.setPlace_nm(ssid);
        item.setMode("1");
        pref.addWifiData(app, "saveData", item);
    }

    @Test
    public void closeButtonDeletesRowFromScreenAndStore() {
        // addWifiData appends, so home is index 0 and office is index 1.
        save("home", "aa:aa");
        save("office", "cc:cc");
        ListView listView = Robolectric.buildActivity(ListActivity.class).setup().get()
                .findViewById(R.id.list_saved_wifi);

        listView.getChildAt(0).findViewById(R.id.img_close).performClick();

        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("cc:cc", ((wifi_list_item) listView.getAdapter().getItem(0)).getBssid());
        // Reading the list back from the store shows that the deletion was persisted.
        assertEquals(1, pref.getSavedWifiList(app, "saveData").size());
        assertEquals("cc:cc", pref.getSavedWifiList(app, "saveData").get(0).getBssid());
    }
}

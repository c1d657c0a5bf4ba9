package story.com.wifi_sound_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference pref = new SharedPreference();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private MainActivity startMain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = -50;
        return result;
    }

    private void deliverScan(ScanResult... results) {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startWithLocationDeniedAsksResetsAndOpensSettings() {
        pref.addWifiData(app, "saveData", new wifi_list_item("home", "aa:aa", 3));
        pref.setPreferences(app, "defaultSoundMode", "2");
        wifiManager.setWifiEnabled(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, pref.getSavedWifiList(app, "saveData").size());
        assertEquals("", pref.getPreferences(app, "defaultSoundMode"));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void scanResultsListNamedNetworksAndTapChoosesRow() {
        MainActivity activity = startMain();
        deliverScan(scan("home", "aa:aa"), scan(" ", "bb:bb"), scan("office", "cc:cc"));

        ListView list = activity.findViewById(R.id.list_wifi);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("home", ((wifi_list_item) list.getAdapter().getItem(0)).getSsid());
        assertEquals("office", ((wifi_list_item) list.getAdapter().getItem(1)).getSsid());
        assertEquals(4, ((wifi_list_item) list.getAdapter().getItem(1)).getSignal_level());

        shadowOf(list).performItemClick(1);
        assertEquals("cc:cc", activity.mTmpSelectData.getBssid());
        assertEquals(1, list.getCheckedItemPosition());
    }
}

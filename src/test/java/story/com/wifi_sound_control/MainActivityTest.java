/*
 * Robolectric tests that drive MainActivity through shadows. They grant or withhold location
 * permission and notification policy access, feed fake scan results by broadcast, and click rows,
 * buttons, radio buttons, switches and dialog controls. The tests then check what reached
 * SharedPreference, which toasts appeared, and which activities or services were started. Every
 * test reads and writes the same preference keys, "saveData", "defaultSoundMode" and "switchAuto",
 * through pref.
 */
package story.com.wifi_sound_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference pref = new SharedPreference();
    /**
     * The shadow of this manager both supplies scan results and reports whether wifi is enabled.
     */
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Grants both location permission and notification policy access before building, so the
     * activity skips its request path; setup runs create, start and resume.
     */
    private MainActivity startMain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every fake result has a level of -50, which the scan test expects to show as signal level 4.
     */
    private static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = -50;
        return result;
    }

    /**
     * The results are stored first, then the broadcast is sent, and the main looper is idled so
     * the receiver has handled it before any assertion.
     */
    private void deliverScan(ScanResult... results) {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a network as it would look once registered, with a place name and a mode code.
     */
    private static wifi_list_item saved(String ssid, String bssid, String name, String mode) {
        wifi_list_item item = new wifi_list_item(ssid, bssid, 3);
        item.setPlace_nm(name);
        item.setMode(mode);
        return item;
    }

    /** Taps the row, clicks btn_save_wifi and, when the dialog opens, names it and confirms. */
    private Dialog register(MainActivity activity, int row, String name, int modeButton) {
        // New dialogs are detected by the change in count, since getLatestDialog could return a
        // dialog left from an earlier call in the same test.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf((ListView) activity.findViewById(R.id.list_wifi)).performItemClick(row);
        activity.findViewById(R.id.btn_save_wifi).performClick();
        // The count is unchanged when the activity refused before opening a dialog, so null is
        // returned.
        if (ShadowDialog.getShownDialogs().size() == dialogs) {
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wifi_place_nm)).setText(name);
        // The radio button id chooses the mode code that gets stored.
        dialog.findViewById(modeButton).performClick();
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        return dialog;
    }

    @Test
    public void startWithLocationDeniedAsksKeepsSavedDataAndOpensSettings() {
        pref.addWifiData(app, "saveData", new wifi_list_item("home", "aa:aa", 3));
        pref.setPreferences(app, "defaultSoundMode", "2");
        wifiManager.setWifiEnabled(false);

        // The activity is built directly, not through startMain, so neither grant is in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, pref.getSavedWifiList(app, "saveData").size());
        assertEquals("2", pref.getPreferences(app, "defaultSoundMode"));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Wifi that was off before start is expected to be on afterwards.
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void scanResultsListNamedNetworksAndTapChoosesRow() {
        MainActivity activity = startMain();
        // The middle result has an SSID of a single space.
        deliverScan(scan("home", "aa:aa"), scan(" ", "bb:bb"), scan("office", "cc:cc"));

        ListView list = activity.findViewById(R.id.list_wifi);
        // Only two rows remain, so the blank-SSID result is left out and the others keep their
        // scan order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("home", ((wifi_list_item) list.getAdapter().getItem(0)).getSsid());
        assertEquals("office", ((wifi_list_item) list.getAdapter().getItem(1)).getSsid());
        assertEquals(4, ((wifi_list_item) list.getAdapter().getItem(1)).getSignal_level());

        // Tapping row 1 is expected both to keep that network in mTmpSelectData and to mark the
        // row as checked.
        shadowOf(list).performItemClick(1);
        assertEquals("cc:cc", activity.mTmpSelectData.getBssid());
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void saveButtonRegistersChosenNetworkWithNameAndMode() {
        MainActivity activity = startMain();
        deliverScan(scan("home", "aa:aa"), scan("office", "cc:cc"));

        // Row 1 is office (cc:cc), and rdo_vibration should store mode "2".
        Dialog dialog = register(activity, 1, "회사", R.id.rdo_vibration);

        assertTrue(dialog instanceof CustomSaveDialog);
        // A successful confirm closes the dialog.
        assertFalse(dialog.isShowing());
        ArrayList<wifi_list_item> saved = pref.getSavedWifiList(app, "saveData");
        assertEquals(1, saved.size());
        assertEquals("cc:cc", saved.get(0).getBssid());
        assertEquals("회사", saved.get(0).getPlace_nm());
        assertEquals("2", saved.get(0).getMode());
    }

    @Test
    public void saveIsRefusedWithoutRowForEmptyNameAndForSavedBssid() {
        MainActivity activity = startMain();
        deliverScan(scan("home", "aa:aa"), scan("office", "cc:cc"));

        // With no row tapped, the save button is expected to show a toast and open no dialog.
        activity.findViewById(R.id.btn_save_wifi).performClick();
        assertEquals("등록할 와이파이를 선택하세요", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With an empty name the dialog stays open and nothing is written, so the key still reads
        // as null.
        Dialog dialog = register(activity, 0, "", R.id.rdo_sound);
        assertEquals("명칭을 입력하세요", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(pref.getSavedWifiList(app, "saveData"));

        // Office is stored first, so registering row 1 (also cc:cc) is refused before any dialog
        // opens, and the stored count stays at 1.
        pref.addWifiData(app, "saveData", saved("office", "cc:cc", "회사", "2"));
        assertNull(register(activity, 1, "또", R.id.rdo_sound));
        assertEquals("이미 등록된 항목입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pref.getSavedWifiList(app, "saveData").size());
    }

    @Test
    public void savedListButtonOpensListActivityShowingSavedNetworks() {
        MainActivity activity = startMain();
        // These are saved after the activity has started, so the button must read the store at
        // click time.
        pref.addWifiData(app, "saveData", saved("home", "aa:aa", "집", "1"));
        pref.addWifiData(app, "saveData", saved("office", "cc:cc", "회사", "3"));

        activity.findViewById(R.id.btn_saved_wifi_list).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
        // ListActivity is started with the intent MainActivity sent, to check what it shows.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, started).setup().get();
        ListView listView = list.findViewById(R.id.list_saved_wifi);
        assertEquals(2, listView.getAdapter().getCount());
        // Index 1 is office because it was appended second.
        assertEquals("회사", ((wifi_list_item) listView.getAdapter().getItem(1)).getPlace_nm());
    }

    @Test
    public void savedListButtonWithNothingSavedShowsToast() {
        MainActivity activity = startMain();

        activity.findViewById(R.id.btn_saved_wifi_list).performClick();
        assertEquals("등록된 목록이 없습니다", ShadowToast.getTextOfLatestToast());

        // An empty JSON list is stored; the second click must also only toast, which makes two
        // toasts in all, and start no activity.
        pref.removeWifiData(app, "saveData", new ArrayList<wifi_list_item>());
        activity.findViewById(R.id.btn_saved_wifi_list).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void defaultModeIsStoredAndRestoredOnNextStart() {
        MainActivity activity = startMain();

        // Clicking a default-mode radio button is expected to store its code at once.
        activity.findViewById(R.id.rdo_default_vibration).performClick();
        assertEquals("2", pref.getPreferences(app, "defaultSoundMode"));

        // A fresh MainActivity is expected to check the radio button matching the stored code.
        RadioGroup group = startMain().findViewById(R.id.rdo_default_group);
        assertEquals(R.id.rdo_default_vibration, group.getCheckedRadioButtonId());
    }

    @Test
    public void autoSwitchStartsAndStopsService() {
        Switch autoSwitch = startMain().findViewById(R.id.switch_auto);

        // Checking the switch starts SoundControlService and stores "ON"; unchecking stops it and
        // stores "OFF".
        autoSwitch.setChecked(true);
        assertEquals(SoundControlService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("ON", pref.getPreferences(app, "switchAuto"));

        autoSwitch.setChecked(false);
        assertEquals(SoundControlService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("OFF", pref.getPreferences(app, "switchAuto"));
    }

    @Test
    public void autoSwitchShowsRunningServiceAtStart() {
        // A fake running-service entry for SoundControlService should make the activity turn the
        // switch on at start and store "ON".
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SoundControlService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        Switch autoSwitch = startMain().findViewById(R.id.switch_auto);

        assertTrue(autoSwitch.isChecked());
        assertEquals("ON", pref.getPreferences(app, "switchAuto"));
    }
}

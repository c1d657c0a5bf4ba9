/*
 * Calls doChangeSoundMode directly on a created SoundControlService. The store holds one saved
 * network, office (cc:cc, mode "2"), and the ringer starts at normal. Each test fakes the
 * connected BSSID, then checks the ringer mode and the posted notification. A separate test checks
 * that timer threads stop once a twice-started service is destroyed.
 */
package story.com.wifi_sound_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SoundControlServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference pref = new SharedPreference();
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private SoundControlService service;

    @Before
    public void setUp() {
        wifi_list_item office = new wifi_list_item("office", "cc:cc", 3);
        office.setPlace_nm("회사");
        office.setMode("2");
        pref.addWifiData(app, "saveData", office);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Only create runs, with no start command, so the tests trigger the mode change by hand.
        service = Robolectric.buildService(SoundControlService.class).create().get();
    }

    /**
     * Only the BSSID of the connection info is set, which is all the tests need to match or miss a
     * saved network.
     */
    private void connectTo(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Asserts exactly one notification is posted before returning it.
     */
    private Notification onlyNotification() {
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
        return shadowOf(notificationManager).getAllNotifications().get(0);
    }

    @Test
    public void matchingNetworkSetsItsModeAndNotifies() {
        connectTo("cc:cc");

        // cc:cc matches office, so its mode "2" becomes vibrate, and the notification should open
        // MainActivity.
        service.doChangeSoundMode();

        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        Notification notification = onlyNotification();
        assertEquals("모드 변경", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("진동모드로 전환되었습니다.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unmatchedNetworkAppliesDefaultModeOnlyWhenItDiffers() {
        // The default "1" (silent) applies because dd:dd matches no saved network.
        pref.setPreferences(app, "defaultSoundMode", "1");
        connectTo("dd:dd");

        service.doChangeSoundMode();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals("무음모드로 전환되었습니다.",
                onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Notifications are cleared so the next check counts only what the second call posts; the
        // ringer is already silent, so nothing is expected.
        notificationManager.cancelAll();
        service.doChangeSoundMode();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void restartedServiceLeavesNoTimerRunningAfterDestroy() throws InterruptedException {
        // java.util.Timer names its threads "Timer-" plus a number by default, so any such thread
        // absent from this snapshot belongs to the service.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<SoundControlService> controller = Robolectric.buildService(SoundControlService.class);

        // Two start commands followed by destroy; every new timer thread must finish within a 5
        // second join.
        controller.create().startCommand(0, 1).startCommand(0, 2).destroy();

        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }
}

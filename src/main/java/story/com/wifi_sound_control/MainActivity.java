/*
 * Main screen: scans nearby Wi-Fi networks, lists them, and lets the user register a tapped
 * network with a sound mode through CustomSaveDialog. It also stores a default sound mode and
 * turns SoundControlService on or off from a switch. A scan runs asynchronously: startWifiScan
 * registers mReceiver, whose callback rebuilds the list in getWifiScanResult. The tapped row's
 * copy in mTmpSelectData is what the save button hands to the dialog. Preferences under
 * "saveData", "defaultSoundMode" and "switchAuto" are shared with the service.
 */
package story.com.wifi_sound_control;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    ListView listView;
    WifiListAdapter wifiListAdapter;
    private RadioGroup mRdoDefaultGroup;
    private CustomSaveDialog mCustomSaveDialog;
    Context context = this;
    Intent serviceIntent;

    /**
     * Copy of the last tapped scan row. It stays null until a row is tapped, and the save button
     * refuses to act while it is null.
     */
    wifi_list_item mTmpSelectData = null;
    ArrayList<wifi_list_item> wifi_list_itemArrayList = new ArrayList<>();

    private List<ScanResult> mScanResult;
    private WifiManager wifimanager;

    /**
     * Shared by the switch setup in onCreate and the switch listener to read and write
     * "switchAuto".
     */
    SharedPreference switchPref = new SharedPreference();

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save_wifi:
                    if (mTmpSelectData == null) {
                        Toast.makeText(getApplicationContext(), "등록할 와이파이를 선택하세요", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    SharedPreference sharedPreference = new SharedPreference();
                    // A null list means nothing has been saved yet, so the duplicate check is
                    // skipped and the dialog opens.
                    ArrayList<wifi_list_item> savedList = sharedPreference.getSavedWifiList(context, "saveData");
                    boolean isSavedData = false;

                    if (savedList != null) {
                        for (int i = 0; i < savedList.size(); i++) {
                            String saved_bssid = savedList.get(i).getBssid();
                            String select_bssid = mTmpSelectData.getBssid();

                            // Duplicates are found by BSSID, not SSID, so two access points with
                            // the same name can each be registered.
                            if (select_bssid.equals(saved_bssid)) {
                                isSavedData = true;
                            }
                        }
                    }
                    if (isSavedData) {
                        Toast.makeText(getApplicationContext(), "이미 등록된 항목입니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        mTmpSelectData.setMode("1"); // 디폴트 모드는 "무음" 으로 선택
                        // The dialog gets the same object, so the mode and place name it sets also
                        // land on mTmpSelectData.
                        mCustomSaveDialog = new CustomSaveDialog(context, mTmpSelectData);
                        mCustomSaveDialog.show();
                    }
                    break;

                case R.id.btn_saved_wifi_list:
                    SharedPreference sharedPreference2 = new SharedPreference();
                    ArrayList<wifi_list_item> savedList2 = sharedPreference2.getSavedWifiList(context, "saveData");

                    // A null list and an empty list get the same message. ListActivity opens only
                    // when at least one network is saved.
                    if (savedList2 == null) {
                        Toast.makeText(getApplicationContext(), "등록된 목록이 없습니다", Toast.LENGTH_SHORT).show();
                    } else if (savedList2.size() == 0) {
                        Toast.makeText(getApplicationContext(), "등록된 목록이 없습니다", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent listIntent = new Intent(MainActivity.this, ListActivity.class);
                        startActivity(listIntent);
                    }
                    break;
            }

        }
    };

    /**
     * Stores the mode the service falls back to when the connected network matches no saved entry.
     * It uses the same codes as the dialog: "1" silent, "2" vibration, "3" sound, "0" otherwise.
     */
    private RadioGroup.OnCheckedChangeListener mRdoDefaultGrpCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
            SharedPreference pref = new SharedPreference();
            if (id == R.id.rdo_default_silent) {
                pref.setPreferences(context, "defaultSoundMode", "1");

            } else if (id == R.id.rdo_default_vibration) {
                pref.setPreferences(context, "defaultSoundMode", "2");
            } else if (id == R.id.rdo_default_sound) {
                pref.setPreferences(context, "defaultSoundMode", "3");
            } else {
                pref.setPreferences(context, "defaultSoundMode", "0");
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The receiver is also registered for NETWORK_STATE_CHANGED_ACTION, but only a
            // scan-results broadcast rebuilds the list.
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                getWifiScanResult();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // requestPermissions returns before the user answers. While coarse location is still
            // denied and nothing is saved yet, an empty list is written for "saveData" and the
            // default mode is cleared; saved networks and the default mode are kept.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);

                SharedPreference sharedPreference = new SharedPreference();
                if (sharedPreference.getSavedWifiList(context, "saveData") == null) {
                    ArrayList<wifi_list_item> list = new ArrayList<>();
                    sharedPreference.removeWifiData(context, "saveData", list);

                    SharedPreference pref = new SharedPreference();
                    pref.setPreferences(context, "defaultSoundMode", null);
                }
            }

            //마시멜로 버전이라면 해당 서비스 권한을 획득한다.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // The service's ringer-mode changes depend on Do Not Disturb policy access, so the
            // user is sent to grant it when it is missing.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                requestDoNotDisturbPermission();
            }

            // my wifi 관련 코드
            wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Wi-Fi is switched on if it is off so that the scan below can return results.
            if (!wifimanager.isWifiEnabled()) {
                wifimanager.setWifiEnabled(true);
            }
            startWifiScan();
        }

        wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (!wifimanager.isWifiEnabled()) {
            wifimanager.setWifiEnabled(true);
        }
        startWifiScan();

        // Ads are initialized and loaded after the scan has been requested, so the scan does not
        // wait on them.
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        AdView mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        findViewById(R.id.btn_save_wifi).setOnClickListener(mClickListener);
        findViewById(R.id.btn_saved_wifi_list).setOnClickListener(mClickListener);

        mRdoDefaultGroup = findViewById(R.id.rdo_default_group);
        mRdoDefaultGroup.setOnCheckedChangeListener(mRdoDefaultGrpCheckedChangeListener);

        // 초기 디폴트모드 설정 기록 셋팅
        SharedPreference pref = new SharedPreference();
        // Restores the stored default so the radio group shows it.
        String defaultSoundMode = pref.getPreferences(context, "defaultSoundMode");
        if (defaultSoundMode != null) {
            RadioGroup radioGroup = findViewById(R.id.rdo_default_group);
            // Only "1" to "3" check a button, so "0" or any other value leaves the group
            // unchecked. The listener is already attached, so check() fires it and writes the same
            // value back.
            switch (defaultSoundMode) {
                case "1":
                    radioGroup.check(R.id.rdo_default_silent);
                    break;
                case "2":
                    radioGroup.check(R.id.rdo_default_vibration);
                    break;
                case "3":
                    radioGroup.check(R.id.rdo_default_sound);
                    break;
            }
        }

        // 초기 스위치 상태 셋팅
        Switch mSwitchAuto = findViewById(R.id.switch_auto);
        String switchMode = switchPref.getPreferences(context, "switchAuto");
        Log.d(TAG, switchMode);

        // The switch follows whether the service actually runs, not the stored "switchAuto"
        // value, which is overwritten to match.
        if (isMyServiceRunning()) {
            mSwitchAuto.setChecked(true);
            switchPref.setPreferences(context, "switchAuto", "ON");
        } else {
            mSwitchAuto.setChecked(false);
            switchPref.setPreferences(context, "switchAuto", "OFF");
        }

        // 스위치 토글 컨트롤 이벤트 바인딩
        mSwitchAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchPref.setPreferences(context, "switchAuto", "ON");
                    serviceIntent = new Intent(getApplicationContext(), SoundControlService.class);
                    serviceIntent.setPackage("story.com.SoundControlService");

                    // Starts the service only when it is not already running, so toggling does not
                    // send a second start command.
                    if (!isMyServiceRunning()) {
                        startService(serviceIntent);
                    }
                } else {
                    switchPref.setPreferences(context, "switchAuto", "OFF");
                    serviceIntent = new Intent(getApplicationContext(), SoundControlService.class);
                    serviceIntent.setPackage("story.com.SoundControlService");
                    stopService(serviceIntent);
                }
            }
        });
    }

    /**
     * Walks every running service and compares class names with SoundControlService. It returns
     * true at the first match and false if none matches.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SoundControlService.class.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }


    /**
     * Opens the system screen for notification policy access. It does not wait for the user, so
     * onCreate carries on at once.
     */
    private void requestDoNotDisturbPermission() {
        //마시멜로 이상일 경우
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 알림 엑세스 설정 화면으로 보내기
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(intent);
        }
    }

    /* wifi 검색 시작 */
    public void startWifiScan() {
        // The scan request returns immediately, and results come later through mReceiver.
        // registerReceiver must pair with the unregisterReceiver in onDestroy.
        wifimanager.startScan();
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }


    /* Wifi 스캔 목록 가져오기 */
    public void getWifiScanResult() {
        // Rebuilds the list from the latest scan: the old rows are cleared, then one row is added
        // for each result with a non-blank SSID.
        mScanResult = wifimanager.getScanResults();
        listView = findViewById(R.id.list_wifi);
        /* 리스트업 하기전 리스트 목록 삭제 */
        wifi_list_itemArrayList.clear();
        for (int i = 0; i < mScanResult.size(); i++) {
            ScanResult scanResult = mScanResult.get(i);

            // Hidden networks report a blank SSID, and trimming also drops names made only of
            // spaces.
            if (!scanResult.SSID.trim().equals("")) {
                // Buckets RSSI into 5 levels, 0 to 4. For example, -50 dBm gives 4 and -100 dBm
                // gives 0.
                int signal_level = WifiManager.calculateSignalLevel(scanResult.level, 5);
                wifi_list_itemArrayList.add(
                        new wifi_list_item(
                                scanResult.SSID,
                                scanResult.BSSID,
                                signal_level));
            }
        }

        // A new adapter and click listener are set on every scan result, replacing the previous
        // ones.
        wifiListAdapter = new WifiListAdapter(this, wifi_list_itemArrayList);
        listView.setAdapter(wifiListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A new item is built from the row, so mode and place-name edits in the dialog do
                // not alter the displayed list entry.
                wifi_list_item tmpSaveData = wifi_list_itemArrayList.get(position);
                mTmpSelectData = new wifi_list_item(
                        tmpSaveData.getSsid(),
                        tmpSaveData.getBssid(),
                        tmpSaveData.getSignal_level());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /* 리시버 해제 */
        unregisterReceiver(mReceiver);
    }
}

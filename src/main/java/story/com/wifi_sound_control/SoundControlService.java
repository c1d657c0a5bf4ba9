/*
 * Background service that keeps the phone's ringer mode in line with the connected Wi-Fi network.
 * A Timer calls doChangeSoundMode every 20 seconds. Each call reads the saved networks from
 * "saveData", matches the current BSSID, and applies that entry's mode. When no entry matches, the
 * "defaultSoundMode" preference is applied instead. A ringer change is reported through
 * showBasicNotification. startTimer and stoptimertask keep at most one Timer alive across restarts
 * and onDestroy.
 */
package story.com.wifi_sound_control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SoundControlService extends Service {
    Context context = this;

    /**
     * timer is rebuilt by startTimer and nulled by stoptimertask. timerTask is replaced by
     * initializeTimerTask on each start.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts timer ticks for the log line only.
     */
    int counter = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        startTimer();

        // With START_STICKY the system recreates the service after killing it, and onStartCommand
        // runs again with a null intent, replacing the timer.
        return START_STICKY;
    }

    public void startTimer() {
        // A restart cancels the earlier Timer first, so only one Timer runs at a time.
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // The first run comes 20 seconds after starting, then one every 20 seconds, on the Timer's
        // own background thread.
        timer.schedule(timerTask, 20000, 20000);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                Log.i("in timer", "in timer ++++  " + (counter++));
                doChangeSoundMode();

            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void doChangeSoundMode() {
        SharedPreference sharedPreference = new SharedPreference();
        List<wifi_list_item> wifi_list_itemArrayList = sharedPreference.getSavedWifiList(context, "saveData");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The current ringer mode is read once before the loop and compared against each target
        // mode.
        int currentMode = audioManager.getRingerMode();

        // The BSSID is null when not connected, so no entry matches, cnt stays 0 and the default
        // mode applies.
        String mBssid = wifiManager.getConnectionInfo().getBSSID();
        int cnt = 0;

        if (wifi_list_itemArrayList != null) {
            for (int i = 0; i < wifi_list_itemArrayList.size(); i++) {

                // Each saved entry with the connected BSSID is applied in list order, and each
                // match with mode "1" to "3" adds to cnt. An entry with mode "0" matches but does
                // not count.
                if (mBssid != null && mBssid.equals(wifi_list_itemArrayList.get(i).getBssid())) {

                    String soundMode = wifi_list_itemArrayList.get(i).getMode();
                    switch (soundMode){
                        case "1" :
                            // The mode is set and a notification shown only when it differs from
                            // the current one. Staying on the same network therefore gives one
                            // notification, not one every 20 seconds.
                            if(currentMode != AudioManager.RINGER_MODE_SILENT){
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                showBasicNotification("모드 변경" , "무음모드로 전환되었습니다.");
                            }
                            cnt ++;
                            break;

                        case "2" :
                            if(currentMode != AudioManager.RINGER_MODE_VIBRATE){
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                showBasicNotification("모드 변경" , "진동모드로 전환되었습니다.");
                            }
                            cnt ++;
                            break;

                        case "3" :
                            if(currentMode != AudioManager.RINGER_MODE_NORMAL){
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                showBasicNotification("모드 변경" , "소리모드로 전환되었습니다.");
                            }
                            cnt ++;
                            break;
                    }
                }
            }
            // Falls back to the default when nothing is saved or no entry set a mode. For example,
            // connected to an unsaved network with default "2" while the ringer is normal, the
            // phone switches to vibrate and notifies.
            if(wifi_list_itemArrayList.size() == 0 || cnt == 0){
                SharedPreference pref = new SharedPreference();
                String defaultSoundMode = pref.getPreferences(context, "defaultSoundMode");
                // With no stored default, the ringer is left as it is.
                if (defaultSoundMode != null) {
                    switch (defaultSoundMode) {
                        case "1":
                            if(currentMode != AudioManager.RINGER_MODE_SILENT){
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                showBasicNotification("모드 변경" , "무음모드로 전환되었습니다.");
                            }
                            break;
                        case "2":
                            if(currentMode != AudioManager.RINGER_MODE_VIBRATE){
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                showBasicNotification("모드 변경" , "진동모드로 전환되었습니다.");
                            }
                            break;
                        case "3":
                            if(currentMode != AudioManager.RINGER_MODE_NORMAL){
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                showBasicNotification("모드 변경" , "소리모드로 전환되었습니다.");
                            }
                            break;
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showBasicNotification(String mTitle, String mMessage) {

        // Request code 0 and flags 0 are used, so every call asks for the same PendingIntent to
        // MainActivity.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        String id = "my_channel_01";

        // Android O and later require a channel, so "my_channel_01" is created with high
        // importance before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "name";
            String description = "description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            // Creating a channel with an existing id does not add a second channel, so repeating
            // this on each call is harmless.
            mNotificationManager.createNotificationChannel(mChannel);
            NotificationManager notifier = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            int notifyID = 1; // 알람의 고유 ID, 이 ID를 통해 알람을 특정하거나 삭제할 수 있다
            final String CHANNEL_ID= "my_channel_01";

            Notification notification=new Notification.Builder(context,id)
                    .setContentTitle(mTitle)   // 제목 설정하기
                    .setContentText(mMessage)   // 알림 설명 메시지 설정하기
                    .setSmallIcon(R.drawable.ic_notification)     // 알림 아이콘 설정하기
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(intent)
                    .build();

            // ID로 지정한 notification 표시
            notifier.notify(notifyID,notification);

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            NotificationManagerCompat notiManager = NotificationManagerCompat.from(context);
            notiManager.notify(1, new NotificationCompat.Builder(this, id)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .build());
        } else {
            // Covers Jelly Bean up to, but not including, O, using the platform builder without a
            // channel.
            Notification.Builder mBuilder = new Notification.Builder(context)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setSmallIcon(R.drawable.ic_notification)  // 알림 아이콘 지정
                    .setTicker("알림 메세지 도착")  // 알림 발생시 잠시 보이는 텍스트
                    .setContentIntent(intent)  // 알림 설정
                    .setAutoCancel(true)  // 알림 터치시 반응후 알림 삭제 여부 설정
                    ;

            // Category, priority and lock-screen visibility are set only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            // 알림 생성
            NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.notify(1, mBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops the ticks once the service is stopped from the switch.
        stoptimertask();
    }

    /**
     * Nulling timer after cancel makes a second call a no-op and lets startTimer create a fresh
     * Timer.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}

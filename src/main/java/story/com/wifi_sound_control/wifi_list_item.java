package story.com.wifi_sound_control;

/**
 * One access point: a scan row (SSID, BSSID, signal level 0 to 4) or, once saved, with its place
 * name and ringer mode code ("1" silent, "2" vibration, "3" sound).
 */
public class wifi_list_item {
    private String ssid;
    private String bssid;
    private int signal_level;
    private String mode;
    private String place_nm;

    public wifi_list_item(String ssid, String bssid, int signal_level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.signal_level = signal_level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getSignal_level() {
        return signal_level;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPlace_nm() {
        return place_nm;
    }

    public void setPlace_nm(String place_nm) {
        this.place_nm = place_nm;
    }
}

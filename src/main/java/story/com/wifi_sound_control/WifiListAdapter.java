/*
 * Turns each wifi_list_item into one row inflated from wifi_item and shows its SSID, BSSID and
 * signal level as text.
 */
package story.com.wifi_sound_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of list_wifi: SSID, BSSID and signal level of each scanned access point. */
public class WifiListAdapter extends ArrayAdapter<wifi_list_item> {

    public WifiListAdapter(Context context, ArrayList<wifi_list_item> list_itemArrayList) {
        // The resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, list_itemArrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only a null convertView is inflated; attachToRoot is
        // false because the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.wifi_item, parent, false);
        }
        wifi_list_item item = getItem(position);
        ((TextView) convertView.findViewById(R.id.ssid)).setText(item.getSsid());
        ((TextView) convertView.findViewById(R.id.bssid)).setText(item.getBssid());
        ((TextView) convertView.findViewById(R.id.signal_level)).setText(String.valueOf(item.getSignal_level()));
        return convertView;
    }
}

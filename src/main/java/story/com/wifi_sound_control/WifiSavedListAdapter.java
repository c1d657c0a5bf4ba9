/*
 * Binds a list of saved Wi-Fi entries to rows of the saved_item layout, showing each entry's SSID,
 * place name and a sound-mode icon. Tapping a row's close icon removes that entry from the list,
 * hands the shortened list to SharedPreference under the "saveData" key, and redraws the rows. The
 * adapter keeps the caller's list reference, so removals are visible to the caller too.
 */
package story.com.wifi_sound_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class WifiSavedListAdapter extends BaseAdapter {

    public WifiSavedListAdapter(Context context, ArrayList<wifi_list_item> list_itemArrayList) {
        this.context = context;
        this.list_itemArrayList = list_itemArrayList;
    }

    Context context;
    ArrayList<wifi_list_item> list_itemArrayList;

    @Override
    public int getCount() {
        return list_itemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return list_itemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after a removal.
        return position;
    }

    TextView mSsid;
    ImageView closeImgView;
    TextView mWifiPlaceNm;
    int signal_level;
    ImageView imgSoundMode;
    String sound_mode;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when none is offered.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.saved_item, null);
        }

        // These fields are overwritten on every getView call, so they hold only the row currently
        // being bound.
        signal_level = list_itemArrayList.get(position).getSignal_level();
        sound_mode = list_itemArrayList.get(position).getMode();

        mSsid = convertView.findViewById(R.id.ssid);
        mSsid.setText(list_itemArrayList.get(position).getSsid());

        mWifiPlaceNm = convertView.findViewById(R.id.wifi_place_nm);
        mWifiPlaceNm.setText(list_itemArrayList.get(position).getPlace_nm());

        imgSoundMode = convertView.findViewById(R.id.img_sound_mode);
        // Codes "1", "2" and "3" pick the silent, vibration and sound icons; any other value
        // leaves the icon a recycled row already had.
        if(sound_mode.equals("1")){
            imgSoundMode.setImageResource(R.drawable.img_silent);
        }else if(sound_mode.equals("2")){
            imgSoundMode.setImageResource(R.drawable.img_vibration);
        }else if(sound_mode.equals("3")){
            imgSoundMode.setImageResource(R.drawable.img_sound);
        }

        closeImgView = convertView.findViewById(R.id.img_close);
        closeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is used; notifyDataSetChanged below rebinds
                // the rows, so each listener gets the new positions.
                list_itemArrayList.remove(position);
                SharedPreference sharedPreference = new SharedPreference();
                sharedPreference.removeWifiData(context,"saveData", list_itemArrayList);
                notifyDataSetChanged();
            }
        });

        return  convertView;
    }
}

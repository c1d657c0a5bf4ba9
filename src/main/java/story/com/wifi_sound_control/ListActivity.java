/*
 * Shows the networks saved under "saveData" in list_saved_wifi, read once when the activity is
 * created and handed to WifiSavedListAdapter.
 */
package story.com.wifi_sound_control;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/** The saved networks under "saveData", each with its delete button. */
public class ListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        SharedPreference sharedPreference = new SharedPreference();
        ListView listView = findViewById(R.id.list_saved_wifi);
        // getSavedWifiList returns null, not an empty list, when nothing was ever stored under
        // "saveData".
        listView.setAdapter(new WifiSavedListAdapter(this, sharedPreference.getSavedWifiList(this, "saveData")));
    }
}

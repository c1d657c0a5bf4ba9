/*
 * Lets the user name a chosen Wi-Fi network, pick a sound mode for it and save it to preferences.
 * MainActivity builds the dialog with the item to save and shows it. The radio buttons write the
 * mode straight onto that item. Save checks the inputs and appends the item under the "saveData"
 * key, where the background service later looks it up by BSSID.
 */
package story.com.wifi_sound_control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

public class CustomSaveDialog extends Dialog {
    private ImageView mDialogSave, mDialogClose;
    private RadioGroup mRdoGroup;
    private wifi_list_item mSaveWifiItem;
    EditText wifiPlaceNm;
    public static EditText mDialogName;

    public CustomSaveDialog(Context context) {
        super(context);
    }


    public CustomSaveDialog(Context context, wifi_list_item SaveWifiItem) {
        // Uses a translucent theme with no title bar, so only the custom layout and the dimmed
        // activity behind it show.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mSaveWifiItem = SaveWifiItem;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window attributes, dimming what is behind the dialog
        // to 80% darkness.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.custom_save_dialog);

        mDialogSave = findViewById(R.id.dialog_btn_confirm);
        mDialogClose = findViewById(R.id.dialog_btn_cancel);

        mRdoGroup = findViewById(R.id.rdo_group);


        // The three listeners are field initializers, which run while the dialog is constructed,
        // so they are set by the time onCreate binds them.
        if (mSaveClickListener != null
                && mCloseClickListener != null
                && mRdoGrpCheckedChangeListener != null) {
            mDialogSave.setOnClickListener(mSaveClickListener);
            mDialogClose.setOnClickListener(mCloseClickListener);
            mRdoGroup.setOnCheckedChangeListener(mRdoGrpCheckedChangeListener);
        }
    }

    /**
     * Maps the checked button to a mode code: silent "1", vibration "2", sound "3", any other id
     * "0". It writes onto the item passed in, so the caller's object changes even if the dialog is
     * then closed without saving.
     */
    private RadioGroup.OnCheckedChangeListener mRdoGrpCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
            if (id == R.id.rdo_silent) {
                mSaveWifiItem.setMode("1");
            } else if (id == R.id.rdo_vibration) {
                mSaveWifiItem.setMode("2");
            } else if (id == R.id.rdo_sound) {
                mSaveWifiItem.setMode("3");
            } else {
                mSaveWifiItem.setMode("0");
            }
        }
    };


    /**
     * Checks run in order: an empty place name stops first, then a null mode. Only when both pass
     * is the name stored and the item saved.
     */
    private View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            wifiPlaceNm = findViewById(R.id.wifi_place_nm);
            if (wifiPlaceNm.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), "명칭을 입력하세요", Toast.LENGTH_SHORT).show();
            } else if(mSaveWifiItem.getMode() == null){
                Toast.makeText(getContext(), "소리모드를 선택하세요", Toast.LENGTH_SHORT).show();
            }  else {
                mSaveWifiItem.setPlace_nm(wifiPlaceNm.getText().toString());
                SharedPreference sharedPreference = new SharedPreference();
                // "saveData" is the same key MainActivity reads for its duplicate check and
                // SoundControlService reads on every timer tick.
                sharedPreference.addWifiData(getContext(), "saveData", mSaveWifiItem);
                dismiss();
                Toast.makeText(getContext(), "등록되었습니다", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes without writing to preferences.
            dismiss();
        }
    };

}

/*
 * Shows three on/off preferences stored through SpUtils, plus an entry to the saved-address
 * screen. initData reads each stored flag into a field and into the matching toggle, and only then
 * does setListeners attach the handlers. Because of that order, the initial setChecked calls run
 * before any listener exists, so loading writes nothing back. Each toggle's listener saves a
 * change under its key and updates its field, and tapping the address row sends WHAT_SHOW_SETADDRS
 * to the activity.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.mivarex.utils.data.SpUtils;

public class SettingMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent to the activity by onClick when the address row is tapped.
     */
    public static final int WHAT_SHOW_SETADDRS = 400;

    private LinearLayout ll_dizhibu;
    private ToggleButton tg_sound;
    private ToggleButton tg_gps;
    private ToggleButton tg_ordernotfinish;
    private Button bt_clear;

    /**
     * Values loaded in initData; the listeners compare against these and keep them up to date.
     */
    private boolean voiceSwitch;
    private boolean gpsCheckSwitch;
    private boolean orderNotFinishSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.frg_settting_main;
    }

    @Override
    protected void initViews(View view) {
        ll_dizhibu = (LinearLayout) view.findViewById(R.id.setting_dizhibu);

        tg_sound = (ToggleButton) view.findViewById(R.id.setting_sound_toggle);
        tg_gps = (ToggleButton) view.findViewById(R.id.setting_gps_toggle);
        tg_ordernotfinish = (ToggleButton) view.findViewById(R.id.setting_orderfinish_toggle);

        bt_clear = (Button) view.findViewById(R.id.setting_clear_cache);

        initData();
        setListeners();
    }

    private void initData(){
        // Defaults when nothing is stored are voice off, GPS on and order check on; the cast
        // expects the stored value to be a Boolean.
        voiceSwitch = (Boolean) SpUtils.getParam(getActivity(),"voice_switch",false);
        tg_sound.setChecked(voiceSwitch);

        gpsCheckSwitch = (Boolean) SpUtils.getParam(getActivity(),"gps_switch",true);
        tg_gps.setChecked(gpsCheckSwitch);

        orderNotFinishSwitch = (Boolean) SpUtils.getParam(getActivity(),"order_check",true);
        tg_ordernotfinish.setChecked(orderNotFinishSwitch);
    }

    private void setListeners(){
        ll_dizhibu.setOnClickListener(this);
        bt_clear.setOnClickListener(this);

        tg_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes only when the new state differs from the stored value.
                if(!isChecked == voiceSwitch){
                    // Example: stored false and the user turns it on, so isChecked true differs,
                    // true is saved and voiceSwitch becomes true; a repeated callback with true
                    // then writes nothing.
                    SpUtils.setParam(getActivity(),"voice_switch",isChecked);
                    voiceSwitch = isChecked;
                }
            }
        });

        tg_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as the voice toggle, under key gps_switch.
                if(!isChecked == gpsCheckSwitch){
                    SpUtils.setParam(getActivity(),"gps_switch",isChecked);
                    gpsCheckSwitch = isChecked;
                }
            }
        });

        tg_ordernotfinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule again, under key order_check.
                if(!isChecked == orderNotFinishSwitch){
                    SpUtils.setParam(getActivity(),"order_check",isChecked);
                    orderNotFinishSwitch = isChecked;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_dizhibu:
                sendMsgToActivity(WHAT_SHOW_SETADDRS);
                break;
            case R.id.setting_clear_cache:
                break;
        }
    }
}

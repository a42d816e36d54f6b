/*
 * Hosts the settings screens in one container. A FragmentStackManger, created first in init,
 * places the main settings fragment, and later adds the address-book fragment when a handler
 * message asks for it. The title bar text is switched for each fragment, and the back button goes
 * through onBack.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.fragment.SettingMainFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.SettingSetAddressFragment;
import com.mivarex.utils.system.FragmentStackManger;

/**
 * 设置中心Activity，管理Fragment切换
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;

	@Override public int getLayoutId() {
		return R.layout.aty_app_setting;
	}

	@Override public void init() {
		// Must be created before showMainFragment runs, because that method adds and shows
		// fragments through this manager.
		fragmentStackManger = new FragmentStackManger(R.id.setting_content,getFragmentManager());
		initViews();
		showMainFragment();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.title);
		findViewById(R.id.title_left).setOnClickListener(this);
		// Also stores the title view in the inherited title_tv field.
		title_tv=tv_title;
	}

	/**
	 * 统一处理handler消息
	 * @param msg
	 */
	@Override protected void handMsg(Message msg) {
		super.handMsg(msg);
		switch (msg.what){
		// Message code 400, received through the base handler, opens the address book.
		case 400://显示地址簿界面
			showDizhibuFragment();
			break;
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()){
		case R.id.title_left:
			onBack();
			break;
		}
	}

	private void showMainFragment(){
		tv_title.setText(getString(R.string.setting)); 
		SettingMainFragment settingMainFragment = new SettingMainFragment();
		registerFragementListener(settingMainFragment);
		fragmentStackManger.addFragment(settingMainFragment);
		// The main screen uses showFragmentByReplace, whereas the address book below uses
		// showFragment.
		fragmentStackManger.showFragmentByReplace(settingMainFragment);
	}
/**
 * 地址簿界面
 */
	private void showDizhibuFragment(){
		tv_title.setText(getString(R.string.dizhibu)); 
		SettingSetAddressFragment settingSetAddressFragment = new SettingSetAddressFragment();
		registerFragementListener(settingSetAddressFragment);
		fragmentStackManger.addFragment(settingSetAddressFragment);
		fragmentStackManger.showFragment(settingSetAddressFragment);
	}
}

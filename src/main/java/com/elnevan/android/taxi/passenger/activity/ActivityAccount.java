/*
 * Edits the passenger's name, phone, sex and age through preferences loaded from a resource. Each
 * change listener validates the new value, writes it into MyApp's account data, updates the
 * summary itself and returns false, so the preference framework does not store the value. Changes
 * set bChangedFlag. The confirm button starts TaskUpdateUser on a new thread only when that flag
 * is set, then closes; the back button just closes. updatePrefs fills the summaries from MyApp's
 * account array at start-up, and helpers mask passwords, shorten text, map sex codes and build an
 * image-crop intent.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;
import com.elnevan.android.taxi.passenger.util.TaskUpdateUser;

public class ActivityAccount extends PreferenceActivity implements Constant {

	 private Button btnReturn;
	 private Button btnOk;
	 private static final String ENTER_TO_UPDATE_PASSWORD = "点击修改密码";
	private MyApp myApp;
	// 单元选项
	private EditTextPreference etpName;
	private EditTextPreference etpPhone;
	private EditTextPreference etpLabel;
	private EditTextPreference etpAge;
	private ListPreference sexListPreference;
	private TextView tvTypeSummary;
	private      LinearLayout      typePreference;
	private      boolean           bChangedFlag  = false;
	
	private TextView tvTitle;
	
	String[] typeArray = null;
	private boolean bOldPasswordCorrect = false;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		// Preferences must be added before findViewsAndPreferences, because findPreference finds
		// nothing until then. The listeners and updatePrefs both depend on those references.
		addPreferencesFromResource(R.xml.prefs_account);
		myApp = (MyApp) getApplication();
		typeArray = getResources().getStringArray(R.array.passenger_type);
		findViewsAndPreferences();
		tvTitle.setText(getResources().getString(R.string.account));
		btnReturn.setText(getResources().getString(R.string.go_back));
		btnOk.setText("确认");
		setListeners();
		updatePrefs();

	}
	
	private void findViewsAndPreferences() {
		
		tvTitle = (TextView) findViewById(R.id.title);
		// The back action uses the view with id btnRight, and the confirm action uses the one with
		// id btnRefresh.
		btnReturn = (Button)findViewById(R.id.btnRight);
		btnOk = (Button)findViewById(R.id.btnRefresh);
		
		etpName     = (EditTextPreference)this.findPreference("contactName");
		etpPhone    = (EditTextPreference)this.findPreference("contactPhone");
		
		etpAge = (EditTextPreference)this.findPreference("age");
		sexListPreference = (ListPreference)findPreference("sexListPreference");
		
		tvTypeSummary = (TextView)this.findViewById(R.id.type_summary);
	}
	
	private void setListeners(){
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a change no update task starts. The screen closes either way, so the
				// task keeps running after the activity finishes.
				if(bChangedFlag){
					new Thread(new TaskUpdateUser(ActivityAccount.this)).start();
				}
				finish();
			}
		});
		
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	
    etpName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// A blank or whitespace-only name is rejected with a toast and leaves the account data
			// unchanged.
			if(newValue != null && !((String)newValue).trim().equals("")){
					// The flag is set only when the name differs from the stored one, but the
					// account is rewritten either way. Indices 1 to 3 are passed back unchanged.
					if(!((String)newValue).equals(myApp.getAccount()[0])){
						bChangedFlag = true;	//设置标志位
					}
					etpName.setSummary((String)newValue);
					myApp.setAccount((String)newValue, myApp.getAccount()[1],myApp.getAccount()[2],myApp.getAccount()[3]);
				}else{
				myApp.displayToast("请输入您的姓名！");
			}
			// Returning false keeps the framework from saving the value; the summary and MyApp
			// were already updated above. Each listener here follows this pattern.
			return false;
		}
	});
    
	etpPhone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if(newValue != null && !((String)newValue).trim().equals("")){
				// A non-blank phone number must also pass MyUtil.isValidatePhoneNum before it is
				// stored.
				if(!MyUtil.isValidatePhoneNum((String)newValue)){
					myApp.displayToast("手机号格式错误！");
				}else{
					if(!((String)newValue).equals(myApp.getAccount()[1])){
						bChangedFlag = true;	//设置标志位
					}
					etpPhone.setSummary((String)newValue);
					myApp.setAccount(myApp.getAccount()[0], (String)newValue, myApp.getAccount()[2],myApp.getAccount()[3]);
				}
			}else{
				myApp.displayToast("请输入您的手机号！");
			}
			return false;
		}
	});
	

sexListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The list value must parse as an int: 0 shows 女, 1 shows 男, and any other code gives a
		// null summary. setValue is called directly because the listener returns false. The flag
		// is set even when the same sex is chosen again.
		sexListPreference.setSummary(getSexCn(Integer.parseInt((String)newValue)));
		myApp.setAccount((String)newValue);
		bChangedFlag = true;	//设置标志位
		sexListPreference.setValue((String)newValue);
				
		return false;
	}
});

etpAge.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	// "09" 表示超级会员
	if((String)newValue == null || ((String)newValue).equals("09")){
		etpAge.setSummary((String)newValue);
		// The super-member code sets this flag but not bChangedFlag, so choosing it alone does not
		// start an update on confirm.
		myApp.isSuperMember = true;
		
	}else{
			// Any other age must pass MyUtil.isValidateAgeNum. A valid age is stored, marks the
			// account changed and clears the super-member flag.
			if(!MyUtil.isValidateAgeNum((String)newValue)){
					myApp.displayToast("年龄输入错误！");
				}else{
					etpAge.setSummary((String)newValue);
					myApp.setAccountAge((String)newValue);
					bChangedFlag = true;	//设置标志位
					myApp.isSuperMember = false;
				}
		}
		return false;
	}
});

	}
	/**
	 * Maps sex codes to display text: 0 is 女, 1 is 男, and any other code returns null.
	 */
	public static String getSexCn(int id){
		String s = null;
		switch(id){
		case 0:
			s = "女";
			break;
		case 1:
			s = "男";
			break;
		}
		return s;
	}
	protected void imageDialog(){
		new AlertDialog.Builder(ActivityAccount.this)
        .setMessage("建议选择分辨率超过150*150，长宽比为1：1，格式为jpg、jpeg或png的照片")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
        .show();
	}
	 
	

private LinearLayout accountImage;  
private ImageView accountImageView;


	
	/**
	 * @Title: echoPassword
	 * @Description: 用密码替换掉明文显示。
	 */
	protected String echoPassword(String value) {
		// A value equal to the password hint resource is returned as is. Any other value becomes
		// one dot per character, so "abc" becomes three dots.
		String passwordHint = getResources().getString(R.string.password_hint);
		if (!value.equals(passwordHint)) {
			String newStr = "";
			for (int i = 0; value != null && i < value.length(); i++) {
				newStr += "·";
			}
			value = newStr;
		}
		return value;
	}

	/**
	 * @Description: 文本太长时截取前10个字符，后面用一个省略号代替。
	 */
	private String keepShort(String text) {
		// A text of 11 or more characters keeps its first 10 plus an ellipsis, so a 12-character
		// text becomes 11 characters; 10 or fewer pass unchanged.
		if (text.length() >= 11) {
			text = text.substring(0, 10) + "…";
		}
		return text;
	}

	
	public void updatePrefs(){
		// Account indices used here are 0 for name, 1 for phone, 7 for the sex code and 8 for age.
		String[] account = myApp.getAccount();
		etpName.setSummary(account[0]);
		etpPhone.setSummary(account[1]);
		// The literal 性别 at index 7 marks an unset sex, so the summary keeps its default. Any
		// other value must parse as an int.
		if(!myApp.getAccount()[7].equals("性别")){
			String sexName = getSexCn(Integer.parseInt(myApp.getAccount()[7]));
			sexListPreference.setSummary(sexName);
			sexListPreference.setValue(myApp.getAccount()[7]);
		}
		// The literal 年龄 at index 8 likewise marks an unset age.
		if(!myApp.getAccount()[8].equals("年龄")){
			etpAge.setSummary(myApp.getAccount()[8]);
		}
		// This check runs last, so a super member's age summary shows 09 and overrides the stored
		// age.
		if(myApp.isSuperMember){
			etpAge.setSummary("09");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	
	public static Intent getImageClipIntent() {
		// Builds a picker intent for any image type. Its crop extras ask for a 1:1 crop scaled to
		// 200 by 200 and returned in the result data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

		intent.setType("image/*");

		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra("return-data", true);

		return intent;
	}
}

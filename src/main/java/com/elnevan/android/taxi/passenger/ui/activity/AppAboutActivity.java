/*
 * Shows the about screen: the installed version name, plus rows that open the version-information
 * web page, replay the guide, or ask the server for a newer release. A version check parses the
 * server reply into AppVersion and compares it with the installed version name. Depending on the
 * result, it opens an update dialog in forced or optional mode, or shows an already-latest
 * message. Accepting the dialog hands the download address to EngineUtils.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.AppVersion;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomeDialog;
import com.elnevan.android.taxi.passenger.utils.UIHelper;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.system.AppUtils;

public class AppAboutActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_version;
	private LinearLayout ll_versionmsg;//版本信息
	private LinearLayout ll_guid;//《使用指南》
	private LinearLayout ll_checkversion;//检测新版本


	@Override public int getLayoutId() {
		return R.layout.aty_app_about;
	}

	@Override public void init() {
		initViews();
	}

	private void initViews() {
		((TextView)findViewById(R.id.title)).setText(getString(R.string.about));
		findViewById(R.id.title_left).setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.appabout_versioncode);
		ll_versionmsg = (LinearLayout) findViewById(R.id.appabout_version);
		ll_guid = (LinearLayout) findViewById(R.id.appabout_guide);
		ll_checkversion = (LinearLayout) findViewById(R.id.appabout_check);

		// The label shows the installed version name, which is the same value checkAppUp later
		// compares against.
		tv_version.setText(AppUtils.getVersionName(this));
		ll_versionmsg.setOnClickListener(this);
		ll_guid.setOnClickListener(this);
		ll_checkversion.setOnClickListener(this);

	}

	@Override public void onClick(View v) {
		Intent intent ;
		switch (v.getId()){
		case R.id.title_left:
			finish();
			break;
		case R.id.appabout_version://版本信息
			intent = new Intent(this,AppShowHtmlActivity.class);
			intent.putExtra("title",getString(R.string.banbenxinxi));
			intent.putExtra("url","http://api.taxi-app.example:8061/APP_Infomation.htm");
			startActivity(intent);
			break;
		case R.id.appabout_guide://指南
			intent = new Intent(this,AppGuideActivity.class);
			// Passing true makes the guide's last page simply close and return here, instead of
			// starting HomeActivity.
			intent.putExtra("go_mainpage",true);
			startActivity(intent);
			break;
		case R.id.appabout_check:
			checkAppUp();
			break;

		}

	}

	private void checkAppUp() {
		PlatformApi.checkNewVersion(new Response.Listener<String>() {
			@Override public void onResponse(String response) {
				// An empty reply, or a null result from GsonUtils.getObj, ends the check with no
				// message to the user.
				if(!StringUtils.isEmpty(response.toString())){
					AppVersion version= GsonUtils.getObj(response.toString(),AppVersion.class);
					if(version!=null){
						// 2：强制更新，1：可选更新
						int ret=version.compareVersion(AppUtils.getVersionName(AppAboutActivity.this));
						// Any result other than 2 or 1, for example 0, falls through to the
						// already-latest message.
						if(ret==2){
							showUpAppDialog(version,true);
						}else if(ret == 1){
							showUpAppDialog(version,false);
						}else{
							displayShort(getString(R.string.yijingshizuixinbanben));
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				// A network or server failure only shows a short toast, and no retry is made.
				displayShort("请求失败");
			}
		});
	}

	/**
	 * isForce switches the title and keeps the dialog open: the cancel button then only shows a
	 * cannot-cancel message, and outside touches do not close it.
	 */
	private void showUpAppDialog(final AppVersion version, final boolean isForce) {
		String title = getString(R.string.zuixinbanben);
		if(isForce){
			title = getString(R.string.qiangzhigegnxin);
		}

		CustomeDialog customeDialog = UIHelper.getCustomeDialog(this, title, version.getIntroductions(), getString(R.string.ok), getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download address goes to the shared engine as command 1; this activity stays
				// open and does nothing further with it.
				EngineUtils.getInstance().doServiceCommond(1, version.getDownloadHttp());
			}
		}, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				if(isForce){
					displayShort(getString(R.string.bunengquxiao));
				}else{
					dialog.dismiss();
				}
			}
		});
		customeDialog.setCanceledOnTouchOutside(!isForce);
		customeDialog.show();
	}
}

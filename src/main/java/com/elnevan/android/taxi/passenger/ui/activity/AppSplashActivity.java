/*
 * Runs at start-up: asks EngineUtils to check for a remembered user, then sends a first launch to
 * the guide and otherwise asks AppInitEngine to check the server version. The engine's result
 * comes back as handler messages, and handMsg routes them to HomeActivity or to an update dialog.
 * An optional update hands the download to the engine service and moves on. A forced update
 * downloads the APK on a worker thread, reports progress to a dialog through the same handler, and
 * then starts installation.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.AppInitEngine;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.entity.api.AppVersion;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomeDialog;
import com.elnevan.android.taxi.passenger.utils.DownLoadUtils;
import com.elnevan.android.taxi.passenger.utils.ThreadManger;
import com.elnevan.android.taxi.passenger.utils.UIHelper;
import com.mivarex.utils.system.AppUtils;

import java.io.File;

/**
 * 闪屏activity，初始化，加载服务器上APP配置
 */
public class AppSplashActivity extends BaseActivity {
	private AppInitEngine engine;
	private ProgressDialog progressDialog;
	public static final int MSG_DOWNING =1;
	public static final int MSG_DOWN_SUCCESS  =2;
	public static final int MSG_DOWN_ERROR  =3;
	public static final int MSG_DOWN_START  =4;
	/**
	 * The percentage (0 to 100) and the file path are written by the download thread just before
	 * it posts a message; handMsg reads them on the handler's thread.
	 */
	private int dprogress ;
	private String apk_path;

	@Override public int getLayoutId() {
		return R.layout.aty_app_splash;
	}

	@Override public void init() {
		// Sets up the handler first, since both the engine callback and the download thread post
		// to it.
		initHandler();
		engine = new AppInitEngine(this);
		registerEngineCallback(engine);
		EngineUtils.getInstance().checkRemberUser();//是否自动登录
		if(!engine.checkhasLauched()){//首次启动，直接进入导航页面
			showGuidePage();
		}else{//检查服务器版本信息
			engine.checkAppVersion();
		}

	}

	@Override protected void handMsg(Message msg) {
		super.handMsg(msg);
		switch (msg.what){
		case 100://版本验证结果
			// msg.obj carries an Integer; a value other than 0, 1 or 2 leaves the splash screen
			// showing with nothing else happening.
			switch ((Integer) msg.obj){
			case 0://无需更新app，直接进入主界面
				goHomePage();
				break;
			case 1://可以按需更新app
				showUpAppDialog(false);
				break;
			case 2://强制更新app
				showUpAppDialog(true);
				break;
			}
			break;
		case 101://直接进入主界面
			goHomePage();
			break;

		case  MSG_DOWNING:
			progressDialog.setProgress(dprogress);
			break;

		case MSG_DOWN_SUCCESS:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The activity closes right after starting installation, without going to
			// HomeActivity.
			AppUtils.installApk(new File(apk_path),this);
			finish();
			break;

		case  MSG_DOWN_ERROR:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A failed forced download still lets the user into the app.
			goHomePage();
			break;

		case MSG_DOWN_START:
			showProgressDialog(engine.version.getFileSize());
			break;
		}

	}

	/**
	 * 展示版本升级提示dialog，用户选择后进入主界面
	 * @param b
	 */
	private void showUpAppDialog(final boolean b) {
		// In both modes outside touches are ignored; in forced mode the cancel button does
		// nothing.
		final AppVersion info = engine.version;
		String title = getResources().getString(R.string.upapp);
		if(b) {
			title = getResources().getString(R.string.upapp_force);
		}
		CustomeDialog dialog = UIHelper.getCustomeDialog(this,
				title,
				info.getIntroductions(),
				getString(R.string.update_now),
				getString(R.string.cancle_update), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						downApp(info,b);
					}
				}, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int i) {
						if(!b) {
							dialogInterface.dismiss();
							goHomePage();
						}
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 更新app，强制要求用户在此界面等待更新，非则交给service去后台下载
	 * @param info 版本信息，从服务器端获取
	 * @param isForce 更新方式，是否强制更新
     */
	private void downApp(final AppVersion info, final boolean isForce) {
		if(!isForce){
			EngineUtils.getInstance().doServiceCommond(1,info.getDownloadHttp());
			goHomePage();
		}else{
			// This message is queued before the thread starts, so the progress dialog exists
			// before any MSG_DOWNING message, which arrives later in the same queue.
			handler.sendEmptyMessage(MSG_DOWN_START);
			ThreadManger.getInstance().exec(new Runnable() {
				@Override public void run() {
					// The file is named update.apk, under the rrcx/tmp directory argument given to
					// DownLoadUtils.
					DownLoadUtils.downFile(info.getDownloadHttp(), "update.apk", "rrcx"+ File.separator+"tmp", new DownLoadUtils.DownLoadListener() {
						@Override public void downLoad(int total, int cur) {
							// Casting to long before multiplying avoids int overflow on large
							// files: cur 30,000,000 of total 60,000,000 gives 3,000,000,000 /
							// 60,000,000 = 50.
							dprogress = (int) ((long) cur * 100 / total);
							handler.sendEmptyMessage(MSG_DOWNING);
						}

						@Override public void downFinish(String path) {
							apk_path= path;
							handler.sendEmptyMessage(MSG_DOWN_SUCCESS);
						}

						@Override public void downError(String errmsg) {
							handler.sendEmptyMessage(MSG_DOWN_ERROR);
						}
					});
				}
			});
		}
	}

	public void showProgressDialog(String fileSize) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载最新apk:" + fileSize);
		// The maximum of 100 matches dprogress being a percentage.
		progressDialog.setMax(100);
		progressDialog.show();
	}

	/**
	 * 进入主页
	 */
	private void goHomePage() {
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 进入导航页
	 */
	private void showGuidePage() {
		Intent intent = new Intent(this,AppGuideActivity.class);
		startActivity(intent);
		finish();
	}

}

/*
 * Shows one nearby taxi's details, found by the phone number passed in the launching intent, and
 * lets the passenger request that taxi either through a destination dialog or through a recorded
 * voice message. onCreate binds the views, wires the listeners and builds a Handler whose callback
 * is this activity. Touch events on the record dialog's button post messages 6001 and 6002 to that
 * handler, so recording starts and stops in handleMessage on the main thread. Both request paths
 * open ActivityConfirmingCar with request code 2, and onActivityResult turns result codes 1 to 4
 * into either finishing with RESULT_OK or a toast. State is shared between fields here (selected
 * driver, recorder, audio file, dialogs) and the MyApp instance.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.im.AdapterMsg;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.TaskCallOrder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDriverDetail extends MyBaseActivity implements Handler.Callback, Constant {
	/**
	 * Phone number from the intent extra "driver_detail_phone_num". It is the key used to find the
	 * driver in the app's driver list, and it is the number that gets dialed.
	 */
	private String driverPhoneNum = null;
	private String driverName = null;
	private JSONObject obj = null;
	private int driverId;
	/**
	 * Driver whose tel matches driverPhoneNum. It stays null when nothing matches, and
	 * startConfirmCar stores it into the app either way.
	 */
	private Driver driver = null;
	/**
	 * Set in onCreate only when the app status is 3 and the app holds a driver. The call and
	 * add-contact buttons act only when it equals driverPhoneNum.
	 */
	private String currentOrderDriverPhoneNum = null;

	// Handler的作用：转发交易处理的返回结果到UI主进程
	// 当交易返回时，由我返回消息进入主进程
	private Handler handler;
	/**
	 * Recording-in-progress dialog, created by showDialogRecording and closed by
	 * closeDialgRecoding or when the countdown finishes.
	 */
	private Dialog dlg;
	private CountDownTimer countDownTimer;
	/**
	 * Created by showProgressDialog and dismissed and nulled by closeProgressDialog, so each close
	 * needs a preceding show.
	 */
	private ProgressDialog pb;

	private Button btnRecordRequest;

	private TextView tvTitle;
	private Button btnBack;
	private Button btnAddContacts;
	private Button btnCall;
	private TextView tvDriverName;
	private TextView tvCarNumber;
	private TextView tvDistance;
	private TextView tvSucOrderCount;
	private TextView tvGoodCount;
	private TextView tvBadCount;
	private TextView tvMissCount;

	private MyApp myApp;
	private AdapterMsg adapter;

	/**
	 * Returns null until onCreate has built the handler.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_detail);
		// myApp must be assigned before findViews, because findViews reads the app status to
		// decide whether the record button is clickable.
		myApp = (MyApp) getApplication();
		findViews();
		tvTitle.setText(getResources().getString(R.string.driver_info));

		setListeners();

		// The handler is built on the main thread with this activity as its callback, so messages
		// sent to it run handleMessage there.
		handler = new Handler(this);

		driverPhoneNum = this.getIntent().getStringExtra(
				"driver_detail_phone_num");
		if (driverPhoneNum == null) {
			// finish() only schedules the close, so the toast after it still shows.
			finish();
			myApp.displayToast("请指定司机！");
		} else {
			// Any failure while filling the driver views closes the activity with the same retry
			// toast, for example a null tel or a car code shorter than two characters.
			try {
				getAndSetDriverInfo();
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
				myApp.displayToast("获取司机信息出错，请稍候重试！");
				return;
			} catch (NullPointerException e) {
				e.printStackTrace();
				finish();
				myApp.displayToast("获取司机信息出错，请稍候重试！");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				finish();
				myApp.displayToast("获取司机信息出错，请稍候重试！");
				return;
			}
			if (myApp.getAppStatus() == 3
					&& myApp.getDriver() != null) {
				currentOrderDriverPhoneNum = myApp.getDriver().getTel();
			}
		}
	}

	private void getAndSetDriverInfo() throws JSONException,
			NullPointerException, Exception {
		// Linear scan for the first list entry whose tel equals driverPhoneNum. A null tel in the
		// list throws, and onCreate handles that.
		List<Driver> driverList = myApp.getDriverList();
		Driver driverTemp = null;
		if (driverList != null) {
			for (int i = 0; i < driverList.size(); i++) {
				driverTemp = driverList.get(i);
				if (driverTemp.getTel().equals(driverPhoneNum)) {
					driver = driverTemp;
					break;
				}
			}
		}
		// With no match the views keep the text from the layout.
		if (driver != null) {
			// Only the first two plate characters are shown, e.g. "AB12345" becomes "AB*****".
			// substring throws when the plate has fewer than two characters.
			tvCarNumber.setText(driver.getCarCode().substring(0, 2) + "*****");
			tvSucOrderCount.setText(driver.getCredibilityName());
			tvDistance.setText(driver.getDistance() + "");
		}
	}

	private void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnAddContacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The contact is added only for the driver on the current order, and only when the
				// number is not already in the contacts.
				if (currentOrderDriverPhoneNum != null
						&& currentOrderDriverPhoneNum.equals(driverPhoneNum)) {
					if (myApp.isExistInContacts(driverPhoneNum)) {
						myApp.displayToast("该号码已存在！");
					} else {
						myApp.addContact(driverPhoneNum, driverName);
					}
				} else {
					myApp.displayToast("只有该司机接单后才能获取其手机号");
				}
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dialing directly with ACTION_CALL needs the CALL_PHONE permission.
				if (currentOrderDriverPhoneNum != null
						&& currentOrderDriverPhoneNum.equals(driverPhoneNum)) {
					Log.d("TAXI_PASSENGER", "call:" + driverPhoneNum);

					Uri uri = Uri.parse("tel:" + driverPhoneNum);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				} else {
					myApp.displayToast("只有该司机接单后才能获取其手机号");
				}
			}
		});
		btnRecordRequest.setOnClickListener(btnRecordRequestClickListener);
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (Button) findViewById(R.id.btn);
		btnAddContacts = (Button) findViewById(R.id.btn_add_contacts);
		btnCall = (Button) findViewById(R.id.btn_call);
		btnRecordRequest = (Button) findViewById(R.id.btn_record_request);
		
		// Any status other than 1 makes the record button non-clickable. Its click listener also
		// refuses with a toast when the status is not 1.
		if(myApp.getAppStatus()!=1){
			btnRecordRequest.setClickable(false);
		}

		tvDriverName = (TextView) findViewById(R.id.driver_name);
		tvCarNumber = (TextView) findViewById(R.id.car_number);
		tvDistance = (TextView) findViewById(R.id.distance);
		tvSucOrderCount = (TextView) findViewById(R.id.suc_num);
		tvGoodCount = (TextView) findViewById(R.id.good_num);
		tvBadCount = (TextView) findViewById(R.id.bad_num);
		tvMissCount = (TextView) findViewById(R.id.miss_num);

	}

	/**
	 * 清除建议结果
	 */
	private void clearDesNotResultHint() {
		// Reverses showDesNoResultHint by clearing the no-result flag and hiding the hint.
		// tvDesResult is assigned only in showDestinationDialog, so that dialog must have been
		// built first.
		bDesNoResult = false;
		tvDesResult.setVisibility(View.GONE);
	}

	/**
	 * 使建议结果生效
	 */
	private void clearDesResult() {
		// Shows the suggestion list again and empties the hint text, after resetting the flag
		// through clearDesNotResultHint.
		System.out.println("clearDesResult===");
		clearDesNotResultHint();
		System.out.println("lvDesResult===" + lvDesResult);
		lvDesResult.setVisibility(View.VISIBLE);
		tvDesResult.setText("");
	}

	private TextView tvDesResult;
	private ListView lvDesResult;
	private EditText destination;
	private boolean destinationGetGps = false;
	private boolean selectedItem = false;
	private boolean bNoResult = false;
	private boolean bDesNoResult = false;
	private String suggestType = "to";
	private MediaRecorder iMediaRecorder;
	/**
	 * True when no recording is active. stopRecording acts only when this is false, so a second
	 * stop, or a stop after a failed start, does nothing.
	 */
	private boolean isStopRecord;
	/**
	 * Current recording, created by startRecording. The record dialog's OK sends it if the file
	 * still exists, and Cancel deletes it.
	 */
	private File iRecAudioFile;
	private File iRecAudioDir;
	/**
	 * App folder, its ChatLogs subfolder and the per-passenger subfolder, created parent first by
	 * startRecording.
	 */
	File dirFile1;
	File dirFile2;
	File dirFile3;
	private String iTempFileNameString;
	private boolean isSDCardExit;
	Drawable btnRecordDrawable;

	/**
	 * Checks run in order: status must be 1, the passenger id must be nonzero, the start place
	 * must be known, and at least one nearby driver must exist. Only then does the destination
	 * dialog open. An id of 0 sends the user to the login screen.
	 */
	View.OnClickListener btnPickUpMeHereClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (myApp.getAppStatus() != 1) {
				myApp.displayToast("叫车过程中不能重复叫车！");
				return;
			}
			if (myApp.getPassengerId() == 0) {
				myApp.displayToast("请登录！");
				Intent i = new Intent(ActivityDriverDetail.this,
						ActivityLogin.class);
				startActivity(i);
			} else {
				if (myApp.getStartPlace() == null) {
					myApp.displayToast(getResources().getString(
							R.string.quering_addr));
				} else if (myApp.getDriverList() == null
						|| myApp.getDriverList().size() == 0) {
					myApp.displayToast("周围没有等待接单的出租车，请稍候再试！");
				} else {
					showDestinationDialog();
				}
			}
		}
	};

	/**
	 * Same gate as the pick-up listener, except that an id of 0 opens the registration screen and
	 * success opens the record dialog.
	 */
	View.OnClickListener btnRecordRequestClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (myApp.getAppStatus() != 1) {
				myApp.displayToast("叫车过程中不能重复叫车！");
				return;
			}
			if (myApp.getPassengerId() == 0) {
				myApp.displayToast("请注册！");
				Intent i = new Intent(ActivityDriverDetail.this,
						ActivityRegister.class);
				startActivity(i);
			} else {
				if (myApp.getStartPlace() == null) {
					myApp.displayToast(getResources().getString(
							R.string.quering_addr));
				} else if (myApp.getDriverList() == null
						|| myApp.getDriverList().size() == 0) {
					myApp.displayToast("周围没有等待接单的出租车，请稍候再试！");
				} else {
					showRecordDialog();
				}
			}
		}
	};

	private void showDestinationDialog() {

		// When the start place equals the "nearby" string there is no real address, so no dialog
		// is built and a toast asks the user to pick a point on the map.
		if (myApp.getStartPlace().equals(getResources().getString(
				R.string.nearby))) {
			myApp.displayToast("当前无地址信息,请点地图获取！");
		} else {

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.point_destination_dialog,
					(ViewGroup) findViewById(R.id.dialog));

			LinearLayout start_place_layout = (LinearLayout) layout
					.findViewById(R.id.start_place_layout);

			// isNearby is cleared here and set only when the start place equals the "nearby"
			// string. The OK and Cancel handlers branch on it.
			myApp.isNearby = false;

			if (myApp.getStartPlace().equals(
					getResources().getString(R.string.nearby))) {
				start_place_layout.setVisibility(View.VISIBLE);
				myApp.isNearby = true;
			}

			final TextView tvTipMoney = (TextView) layout
					.findViewById(R.id.tip_money);
			final RadioGroup rg = (RadioGroup) layout
					.findViewById(R.id.radioGroup1);
			// Copies the chosen tip button into the tip label as 0, 5, 10 or 20. OK later parses
			// that label as the tip amount.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (rg.getCheckedRadioButtonId()) {
					case R.id.tip_0:
						tvTipMoney.setText("0");
						break;
					case R.id.tip_5:
						tvTipMoney.setText("5");
						break;
					case R.id.tip_10:
						tvTipMoney.setText("10");
						break;
					case R.id.tip_20:
						tvTipMoney.setText("20");
						break;
					}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					R.string.destination_dialog_title));
			builder.setView(layout);

			// These fields are the ones used later by showDesNoResultHint, clearDesNotResultHint
			// and clearDesResult.
			tvDesResult = (TextView) layout.findViewById(R.id.tv_des_result);
			destination = (EditText) layout.findViewById(R.id.destinationEditText);
			lvDesResult = (ListView) layout.findViewById(R.id.lv_des_result);
			final EditText start_place = (EditText) layout
					.findViewById(R.id.start_place);

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String des = destination.getText().toString();
							// An empty destination leaves whatever destination the app already
							// holds.
							if (des != null && !des.equals("")) {
								myApp.setDestination(des);
							}
							// Integer.parseInt needs the label to hold a plain integer, otherwise
							// it throws NumberFormatException.
							myApp.setTipMoney(Integer.parseInt(tvTipMoney
									.getText().toString()));
							if (myApp.isNearby) {

								// In nearby mode a typed start place is required. It replaces the
								// placeholder before the request goes ahead.
								if (start_place.getText() != null
										&& !start_place.getText().toString()
												.equals("")) {
									myApp.setStartPlace(start_place.getText()
											.toString());
									startConfirmCar();
									try {
										// AlertDialog buttons dismiss the dialog after their
										// listener returns. Putting Dialog's private mShowing back
										// to true makes this dismiss, and the automatic one,
										// really close the dialog after an earlier click had set
										// it false.
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										  field.setAccessible(true);
										   // 将mShowing变量设为true，使dismiss能关闭对话框
										   field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								} else {
									try {
										// Setting mShowing to false turns the dismissal that
										// follows the click into a no-op, so the dialog stays open
										// for the user to type a start place. If the reflection
										// fails, the exception is printed and the dialog closes as
										// usual.
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										  field.setAccessible(true);
										   // 将mShowing变量设为false，使对话框点击按钮后不关闭
										   field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
									myApp.displayToast("您当前所选位置没有地址信息，请手动输入");
								}
							} else {
								startConfirmCar();
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									  field.setAccessible(true);
									   // 将mShowing变量设为true，使dismiss能关闭对话框
									   field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// In nearby mode, Cancel puts the "nearby" string back as the start
							// place.
							if (myApp.isNearby) {
								myApp.setStartPlace(getResources().getString(
										R.string.nearby));
							}
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								  field.setAccessible(true);
								   // 将mShowing变量设为true，使dismiss能关闭对话框
								   field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});

			final AlertDialog dialog = builder.create();
			dialog.show();

		}
	}

	protected void startConfirmCar() {
		// The selected driver, which may be null, is stored in the app before the confirm screen
		// opens.
		myApp.setDriver(driver);
		if (driver != null) {
			Log.d("TAXI_PASSENGER", "driver code :" + driver.getCarCode());
		}
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ActivityConfirmingCar.class);
		i.putExtra("is_broadcast_type", "A");
		// Request code 2 is the code onActivityResult checks. The broadcast type "A" is passed
		// unchanged.
		startActivityForResult(i, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 passes success on to this activity's caller as RESULT_OK and closes this
		// screen. Results 1, 3 and 4 only show a toast (refused, no reply, send failure), so
		// another taxi can be chosen. Any other code is ignored.
		if (requestCode == 2) {
			if (resultCode == 2) {
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == 1) {
				myApp.displayToast("司机拒绝了您的请求！您可以选择其他车辆！");
			} else if (resultCode == 3) {
				myApp.displayToast("司机没有回复您的请求！请选择其他车辆！");
			} else if (resultCode == 4) {
				myApp.displayToast("叫车请求发送失败，请稍候再试！");
			}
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

	/**
	 * Builds the hold-to-record dialog. Holding the button records, OK sends the recording as a
	 * voice request, and Cancel discards it.
	 */
	private void showRecordDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.record_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		Button btnRecord = (Button) layout.findViewById(R.id.btn_record_call);
		btnRecordDrawable = btnRecord.getBackground();
		// Pressing tints the button orange and posts 6001 to start recording. Releasing tints it
		// grey and posts 6002 to stop. The same drawable object is tinted each time, and returning
		// true consumes every touch event, so normal click handling never runs.
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(
							Color.parseColor("#FFA300"), PorterDuff.Mode.MULTIPLY));
					v.setBackgroundDrawable(btnRecordDrawable);
					handler.sendEmptyMessage(6001);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(
							Color.parseColor("#E7E7E7"), PorterDuff.Mode.MULTIPLY));
					v.setBackgroundDrawable(btnRecordDrawable);
					handler.sendEmptyMessage(6002);
				}
				return true;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.record_dialog_title));
		builder.setView(layout);

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK sends only when a recording file exists. Otherwise the dialog is kept
						// open and the user is asked to record.
						if (iRecAudioFile != null && iRecAudioFile.exists()) {
							startBroadcastVoiceToConfirmCar(iRecAudioFile
									.getAbsolutePath());
							playSound();
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								  field.setAccessible(true);
								   // 将mShowing变量设为true，使dismiss能关闭对话框
								   field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						} else {
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								  field.setAccessible(true);
								   // 将mShowing变量设为false，使对话框点击按钮后不关闭
								   field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							myApp.displayToast("请录音");
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							  field.setAccessible(true);
							   // 将mShowing变量设为true，使dismiss能关闭对话框
							   field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						 dialog.dismiss();
						// Cancel also deletes any recording left on disk.
						if (iRecAudioFile != null && iRecAudioFile.exists()) {
							iRecAudioFile.delete();
						}
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Milliseconds elapsed in the current recording, derived from the countdown in
	 * showDialogRecording and read on release by handleMessage.
	 */
	long recordTimeLong;

	@Override
	public boolean handleMessage(Message msg) {
		// Codes 6001 and 6002 come from the record button's touch listener. Codes 6003 to 6006
		// each close the progress dialog, then show the call prompt or an account message.
		// Returning false also lets the Handler's own handleMessage run, which does nothing by
		// default.
		switch (msg.what) {

		case 6001:
			showDialogRecording();
			startRecording();
			break;

		case 6002:
			// recordTimeLong changes only once per tick. A release before the second tick
			// therefore reads about 0 and is rejected: the recorder is stopped and the file
			// deleted.
			if (recordTimeLong < 1000) {
				myApp.displayToast("录音时间过短");
				stopRecording(false);
			} else {
				stopRecording(true);
			}
			closeDialgRecoding();
			break;

		case 6003:
			closeProgressDialog();
			alertDialog4Phone();
			break;

		case 6004:
			closeProgressDialog();
			alertDialog("你的账号失约3次，已被屏蔽。");
			break;

		case 6005:
			closeProgressDialog();
			alertDialog("你的账号无效，已被屏蔽。");
			break;

		case 6006:
			closeProgressDialog();
			alertDialog("你的账号不存在。");
			break;

		default:
			break;
		}
		return false;
	}

	private void showDialogRecording() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.recording,
				(ViewGroup) findViewById(R.id.dialog));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		TextView tvETA = (TextView) layout.findViewById(R.id.tvETA);
		dlg = builder.create();
		dlg.show();
		// One-minute countdown with one-second ticks. Each tick stores 60000 minus the remaining
		// ms and shows the whole seconds left; e.g. 42500 ms remaining gives 17500 elapsed and
		// "42". onFinish only closes the dialog, and the recorder runs until the button is
		// released.
		countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				recordTimeLong = (long)1 * 60 * 1000-millisUntilFinished;
				tvETA.setText("" + millisUntilFinished / 1000);
			}

			public void onFinish() {
				dlg.cancel();
			}
		}.start();
	}

	public void closeDialgRecoding() {
		// Cancelling the timer stops further ticks from writing recordTimeLong. dlg is set by the
		// 6001 message that precedes this.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		dlg.cancel();
	}

	private void startRecording() {

		try {
			// When external storage is not mounted, folder creation is skipped and dirFile3 keeps
			// its previous value. File.createTempFile with a null directory uses the default
			// temporary directory.
			isSDCardExit = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (isSDCardExit) {
				iRecAudioDir = Environment.getExternalStorageDirectory();

				String path1 = File.separator
						+ "mnt"
						+ File.separator
						+ "sdcard"
						+ File.separator
						+ getResources().getString(R.string.app_name)
						+ File.separator;
				String path2 = path1 + "ChatLogs" + File.separator;
				String path3 = path2 + "p" + myApp.getPassengerId()
						+ File.separator;
				dirFile1 = new File(path1);
				dirFile2 = new File(path2);
				dirFile3 = new File(path3);
				// mkdir makes one level at a time, so the missing levels are created parent first,
				// starting from the highest one that is missing.
				if (!dirFile1.exists()) {
					dirFile1.mkdir();
					dirFile2.mkdir();
					dirFile3.mkdir();
				} else if (!dirFile2.exists()) {
					dirFile2.mkdir();
					dirFile3.mkdir();
				} else if (!dirFile3.exists()) {
					dirFile3.mkdir();
				}
			}
			// The prefix is the current time in ms plus "d". createTempFile adds its own random
			// digits and the ".amr" suffix, so each recording gets a new file.
			iTempFileNameString = new Date().getTime() + "d";
			iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr",
					dirFile3);

			// MediaRecorder needs this order: audio source, output format, encoder and output
			// file, then prepare and start.
			iMediaRecorder = new MediaRecorder();
			iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			iMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			iMediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());
			System.out.println("-------path:" + iRecAudioFile.getAbsolutePath());
			iMediaRecorder.prepare();
			iMediaRecorder.start();
			isStopRecord = false;
		} catch (IOException e) {
			// I/O failures and runtime errors from the recorder both lead to the same cleanup.
			abandonRecording(e);
		} catch (RuntimeException e) {
			abandonRecording(e);
		}
	}

	/**
	 * Releases a partly set-up recorder and marks recording as stopped, so a later stopRecording
	 * does nothing. A temp file that was already created stays on disk.
	 */
	private void abandonRecording(Exception e) {
		e.printStackTrace();
		if (iMediaRecorder != null) {
			iMediaRecorder.release();
			iMediaRecorder = null;
		}
		isStopRecord = true;
		myApp.displayToast("录音失败，请稍候重试！");
	}

	/**
	 * Acts only on an active recording. If stop() throws, as MediaRecorder does when no valid
	 * audio was captured, bUpload is forced false and the unusable file is deleted. With bUpload
	 * true the file is kept for the record dialog's OK.
	 */
	protected void stopRecording(boolean bUpload) {
		/* 录制完成 */
		if (iRecAudioFile != null && iMediaRecorder != null && !isStopRecord) {
			try {
				iMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				bUpload = false;
			}
			iMediaRecorder.release();
			iMediaRecorder = null;
			isStopRecord = true;
			if(!bUpload) iRecAudioFile.delete();
		}
	}

	protected void startBroadcastVoiceToConfirmCar(String voicePath) {
		// obj goes to the app as the driver JSON, and the voice path travels as the "voice_path"
		// extra. The outcome returns through onActivityResult under request code 2.
		myApp.setDriverJson(obj);
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ActivityConfirmingCar.class);
		i.putExtra("is_broadcast_type", "A");
		i.putExtra("voice_path", voicePath);
		startActivityForResult(i, 2);
	}
	
	public void playSound() {
		try {
			// Any failure while playing the sound is swallowed, so it never stops the voice
			// request that was just started.
			if (myApp.sound != null) {
				myApp.sound.play(myApp.oldBicycle, (float) 1.0, (float) 1.0, 0,
						0, (float) 1.0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showProgressDialog() {

		// Cancelling with back only dismisses the dialog, and pb stays non-null until
		// closeProgressDialog runs.
		pb = ProgressDialog.show(this, null, "处理中，请稍后…");
		pb.setCancelable(true);
		pb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				dialog.dismiss();
			}
		});

	}

	protected void closeProgressDialog() {

		// Must follow showProgressDialog, because pb is nulled here.
		pb.dismiss();
		pb = null;
	}

	/**
	 * Asks whether to call the driver. On confirm it starts TaskCallOrder on a new thread and
	 * dials at once, without waiting for that task.
	 */
	public void alertDialog4Phone() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + driverName + "司机？");
		builder.setTitle("提示");
		// The number and id are captured when the dialog is built, so later field changes do not
		// affect a pending confirmation.
		final String callPhoneNum = driverPhoneNum;
		final String callDriverId = driverId + "";
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(new TaskCallOrder(
								ActivityDriverDetail.this, 2, callDriverId))
								.start();
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + callPhoneNum));
						startActivity(intent);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void alertDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	private void initMKSearch() {
	}
	
	/**
	 * Shows the no-suggestion hint in place of the result list and sets bDesNoResult;
	 * clearDesNotResultHint reverses this.
	 */
	private void showDesNoResultHint() {
		bDesNoResult = true;
		String rs = "没有建议结果，请重新输入";

		tvDesResult.setVisibility(View.VISIBLE);
		lvDesResult.setVisibility(View.GONE);

		tvDesResult.setText(rs);
		Log.i("TAXI_PASSENGER", rs);
	}

}

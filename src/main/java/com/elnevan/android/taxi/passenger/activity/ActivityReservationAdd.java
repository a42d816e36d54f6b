/*
 * Runs a taxi reservation form inside an alert dialog that the activity shows on creation, then
 * stores the finished order on the application object and finishes. The form holds a use date
 * (today, tomorrow or the day after), a use time, a departure picked from Baidu map keyword
 * suggestions, a destination, a share flag and a tip. reservationUseTime is shared state: the date
 * options, the time picker and reNewTime each rewrite part of it, and the date options and time
 * picker check the result against a window of 15 minutes to 48 hours from now. Departure
 * coordinates count as set only when nonzero. They are zeroed whenever the text is typed, cleared
 * or gets no suggestions, so after any such edit only a tapped suggestion can supply them again.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.List;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterEndPlaceSuggestionAddress;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

public class ActivityReservationAdd extends MyBaseActivity implements
		Constant {
	private static final int DATE_DIALOG = 101;
	private static final int TIME_DIALOG = 102;
	private EditText etUseTime;
	private EditText fromAddr;
	private EditText destination;
	private ListView lvResult;
	private TextView tvResult;
	private ListView lvDesResult;
	private TextView tvDesResult;
	private String suggestType;
	/**
	 * Set just before a suggestion's text is written into the departure field, so the text watcher
	 * skips the new search and the coordinate reset for that one change; the watcher clears it
	 * again.
	 */
	private boolean isAutoAddr = false;
	/**
	 * Set when a departure search returns nothing; the next focus change then empties the field,
	 * and any edit clears the flag again through clearResult.
	 */
	private boolean bNoResult = false;
	private boolean bDesNoResult = false;
	private MyApp myApp;
	private boolean selectedItem = false;
	private Dialog dlg;
	private boolean isForm = false;
	private TextView tvTipMoney;
	private RadioGroup radioGroup;
	private AlertDialog.Builder builder;
	private LayoutInflater inflater;
	private View layout;
	private CheckBox chkShare;
	private RadioGroup dateGroup;
	/**
	 * Chosen pickup moment; each update changes either the date fields or the hour and minute,
	 * keeping the other part.
	 */
	private Time reservationUseTime;
	/**
	 * Departure latitude and longitude; 0 in either one makes the confirm button reject the
	 * departure.
	 */
	private double fromAddrLati;
	private double fromAddrLongi;
	private SharedPreferences prefs;
	private SuggestionSearch suggestionSearch;
	/**
	 * Latest suggestion list, indexed by the clicked row position of lvResult.
	 */
	private List<SuggestionResult.SuggestionInfo> suggestions;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_layout);
		myApp = ((MyApp) getApplication());
		reservationUseTime = new Time();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// findViews must run before autoFillForm, which checks a date option and writes the time
		// field, and autoFillForm before setListeners so that initial check does not fire the date
		// listener.
		findViews();
		autoFillForm();
		// Seeds the departure coordinates from the app's latest place, element 1 as latitude and
		// element 0 as longitude; otherwise they stay 0 until a suggestion is picked.
		if (myApp.getLastestPlace() != null) {
			fromAddrLati = myApp.getLastestPlace()[1];
			fromAddrLongi = myApp.getLastestPlace()[0];
		}
		setListeners();
		showNewOrderForm();
	}

	private void autoFillForm() {
		Time time = new Time();
		Time now = new Time();
		now.setToNow();
		long millis = now.toMillis(false);
		// Default use time is now plus 15 minutes (900,000 ms). If that passes midnight, yearDay
		// changes and "tomorrow" is checked instead of "today".
		time.set(millis + (15 * 60 * 1000));
		reservationUseTime = time;
		dateGroup.check(R.id.use_date_today);
		// For example, at 23:50 the default is 00:05, whose yearDay differs from now's.
		if (time.yearDay != now.yearDay) {
			dateGroup.check(R.id.use_date_tomorrow);
		}
		etUseTime.setText(time.format("%H:%M"));
	}

	private void findViews() {
		inflater = getLayoutInflater();
		// Every form widget is looked up on this inflated layout, which showNewOrderForm later
		// hands to the alert dialog.
		layout = inflater.inflate(R.layout.new_order_form_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		dateGroup = (RadioGroup) layout.findViewById(R.id.et_use_date);
		etUseTime = (EditText) layout.findViewById(R.id.et_use_time);
		fromAddr = (EditText) layout.findViewById(R.id.et_from_addr);
		destination = (EditText) layout.findViewById(R.id.et_destination);
		tvResult = (TextView) layout.findViewById(R.id.tv_result);
		lvResult = (ListView) layout.findViewById(R.id.lv_result);
		tvDesResult = (TextView) layout.findViewById(R.id.tv_des_result);
		lvDesResult = (ListView) layout.findViewById(R.id.lv_des_result);
		tvTipMoney = (TextView) layout.findViewById(R.id.tip_money);
		radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup1);
		chkShare = (CheckBox) layout.findViewById(R.id.chk_share);
	}

	private void setListeners() {
		// 出发地联想：选中一条建议才带上它的经纬度
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null response or a null list counts as no result: the hint is shown and the
				// departure coordinates are zeroed.
				if (res == null || res.getAllSuggestions() == null) {
					showNoResultHint();
				} else {
					suggestions = res.getAllSuggestions();
					lvResult.setAdapter(new AdapterEndPlaceSuggestionAddress(ActivityReservationAdd.this, suggestions));
				}
			}
		});
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isAutoAddr is set before setText so the watcher neither searches again nor zeros
				// the coordinates; the coordinates are written after setText, and the list is
				// hidden last because the watcher's beforeTextChanged made it visible again.
				SuggestionResult.SuggestionInfo info = suggestions.get(position);
				isAutoAddr = true;
				fromAddr.setText(info.key);
				fromAddrLati = info.pt.latitude;
				fromAddrLongi = info.pt.longitude;
				lvResult.setVisibility(ListView.GONE);
			}
		});
		dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	Time time = new Time();
            	time.setToNow();
            	int day_plus = 0;
            	if(checkedId == R.id.use_date_tomorrow) {
            		day_plus = 1;
            	}
            	if(checkedId == R.id.use_date_the_day_after_tomorrow) {
            		day_plus = 2;
            	}
        		// Only the date of now shifted by day_plus days is kept; hour, minute and second
        		// stay as chosen. The day span 86,400,000 times at most 2 still fits in an int.
        		long theNextDay = time.toMillis(false) + (1 * 24 * 60 * 60 * 1000 * day_plus);
        		time.set(theNextDay);
        		reservationUseTime.set(reservationUseTime.second, reservationUseTime.minute, reservationUseTime.hour, time.monthDay, time.month, time.year);
        		Time now = new Time();
        		now.setToNow();
        		// A time already past, or more than 48 hours ahead, falls back to now plus 15 minutes.
        		if (reservationUseTime.before(now)
        				|| reservationUseTime.toMillis(false) - now.toMillis(false) > (48 * 60 * 60 * 1000)) {
					// For example, at 10:00 with a use time of 11:00, picking the day after
					// tomorrow lands 49 hours ahead, and picking today with 09:00 lands in the
					// past; both are reset.
					myApp.displayToast("用车时间只能在现在起15分钟后，48小时内");
					reNewTime();
				}
            }
        });
		etUseTime.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The input type is switched to TYPE_NULL around showDialog and restored
				// afterwards; returning true consumes the touch.
				int inType = etUseTime.getInputType();
				etUseTime.setInputType(InputType.TYPE_NULL);
				// showDialog uses the activity's managed dialogs, so onCreateDialog builds the
				// picker once and later touches show that same instance.
				showDialog(TIME_DIALOG);
				etUseTime.setInputType(inType);
				return true;
			}
		});
		radioGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取当前选择的单选项
				switch (group.getCheckedRadioButtonId()) {
					// The tip text set here is read back as the last element of the order detail;
					// any other id leaves it unchanged.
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
					default:
						break;
				}
			}
		});
		addTextChangeListener();
		fromAddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus; emptying the text fires
				// beforeTextChanged, whose clearResult resets bNoResult and hides the hint.
				if (bNoResult) {
					fromAddr.setText("");
				}
			}
		});
		destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same rule for the destination, with clearDesResult resetting bDesNoResult on the
				// edit.
				if (bDesNoResult) {
					destination.setText("");
				}
			}
		});
	}

	private void addTextChangeListener() {
		Log.d("TAXI_PASSENGER", "addTextChangeListener()----------------");
		fromAddr.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the list and drops the coordinates. Typed text also drops them
				// and starts a search; text written from a picked suggestion skips both.
				if (s.toString().trim().equals("")) {
					fromAddrLati = 0;
					fromAddrLongi = 0;
					lvResult.setVisibility(ListView.GONE);
				} else {
					if (!isAutoAddr) {
						fromAddrLati = 0;
						fromAddrLongi = 0;
						suggestType = "from";	
						// The search is keyed on the trimmed text within the app's location city;
						// its answer arrives in the listener set in setListeners.
						suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString().trim()).city(myApp.getLocationCity()));
					}
					isAutoAddr = false;
					isForm = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit, so any change clears the no-result hint and flag and
				// makes the list visible for fresh suggestions.
				clearResult();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		destination.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The destination starts no search here; only an empty value is handled, by hiding
				// its list.
				String str = s.toString().trim();
				if (str.equals("")) {
					lvDesResult.setVisibility(ListView.GONE);
				} else {
					suggestType = "to";
					isForm = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				clearDesResult();
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

		});
	}

	private void showNoResultHint() {
		// Besides showing the hint, zeros the coordinates so the confirm button rejects the
		// departure until a suggestion is picked.
		bNoResult = true;
		fromAddrLati = 0;
		fromAddrLongi = 0;
		String rs = "没有建议结果，请重新输入";
		tvResult.setVisibility(TextView.VISIBLE);
		lvResult.setVisibility(TextView.GONE);
		tvResult.setText(rs);
		Log.i("TAXI_PASSENGER", rs);
	}

	private void showDesNoResultHint() {
		bDesNoResult = true;
		String rs = "没有建议结果，请重新输入";
		tvDesResult.setVisibility(TextView.VISIBLE);
		lvDesResult.setVisibility(TextView.GONE);
		tvDesResult.setText(rs);
		Log.i("TAXI_PASSENGER", rs);
	}

	private void clearDesNotResultHint() {
		bDesNoResult = false;
		tvDesResult.setVisibility(TextView.GONE);
	}

	private void clearNotResultHint() {
		bNoResult = false;
		tvResult.setVisibility(TextView.GONE);
	}

	private void clearResult() {
		clearNotResultHint();
		lvResult.setVisibility(ListView.VISIBLE);
		tvResult.setText("");
	}

	private void clearDesResult() {
		clearDesNotResultHint();
		lvDesResult.setVisibility(ListView.VISIBLE);
		tvDesResult.setText("");
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		Log.d("TAXI_PASSENGER", "----------------onDestroy()");
		// Releases the suggestion search created in setListeners before the activity goes away.
		suggestionSearch.destroy();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On request code 11 with result code 12 this instance finishes and a fresh one starts,
		// rebuilding the form from scratch.
		if (requestCode == 11 && resultCode == 12) {
			finish();
			Intent intent = new Intent(this, ActivityReservationAdd.class);
			startActivity(intent);
		}
	}

	private void showNewOrderForm() {
		builder = new AlertDialog.Builder(this);
		builder.setTitle("发布新的约车");
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The departure fails if its text is blank or either coordinate is 0. The message
				// is chosen by later checks overriding earlier ones: a visible suggestion list
				// wins over missing coordinates, which win over empty text.
				if (fromAddr.getText() == null
						|| fromAddr.getText().toString().trim()
								.equals("")
						|| fromAddrLati == 0 || fromAddrLongi == 0) {
					String rs = "请输入出发地";
					if (fromAddrLati == 0 || fromAddrLongi == 0) {
						rs = "请重新输入出发地";
					}
					if (lvResult.getVisibility() == ListView.VISIBLE) {
						rs = "请选择出发地";
					}
					myApp.displayToast(rs);
					// setDialogVisible is called with true on each failed check and with false
					// before every dismiss.
					myApp.setDialogVisible(dialog, true);
				} else {
					// The destination only needs nonblank text and no pending no-result flag; it
					// carries no coordinates.
					if (destination.getText() == null
							|| destination.getText().toString().trim()
									.equals("") || bDesNoResult) {
						String rs = "请输入目的地";
						if (bDesNoResult) {
							rs = "请重新输入目的地";
						}
						if (lvDesResult.getVisibility() == ListView.VISIBLE) {
							rs = "请选择目的地";
						}
						myApp.displayToast(rs);
						myApp.setDialogVisible(dialog, true);
					} else {
						// Order detail by index: 0 use time in millis, 1 departure, 2 destination,
						// 3 share flag, 4 the code MyUtil gives for position 0, 5 latitude, 6
						// longitude, 7 tip.
						String[] reservOrderDetail = new String[]{
							     String.valueOf(reservationUseTime.toMillis(false)),
						       fromAddr.getText().toString().trim(),
						       destination.getText().toString().trim(),
						       String.valueOf(chkShare.isChecked()),
						       MyUtil.reverseTypeToCodeFromPostion(0),
						       String.valueOf(fromAddrLati),
						       String.valueOf(fromAddrLongi),
						       tvTipMoney.getText().toString().trim()};
							myApp.setReservationOrderDetail(reservOrderDetail);
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
						// Stores reservation_title as 1 in the default preferences before
						// returning RESULT_OK to the caller.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("reservation_title", 1);
						editor.commit();
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			}
		});
		// Cancel and the back key both close the dialog and finish, so the host activity never
		// stays open without its form.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				finish();
			}
		});
		
		dlg = builder.create();
		dlg.show();
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Time time = new Time();
		time.setToNow();
		long timeMillis = time.toMillis(false);
		// Both pickers open at now plus 15 minutes when first created.
		time.set(timeMillis + (15 * 60 * 1000));
		switch (id) {
			case DATE_DIALOG:
				dialog = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String formatMonth = String.valueOf(monthOfYear + 1);
							if(formatMonth.length() == 1) {
								formatMonth = "0" + formatMonth;
							}
							reservationUseTime.set(reservationUseTime.second, reservationUseTime.minute,
									reservationUseTime.hour, dayOfMonth, monthOfYear, year);
							Time today = new Time();
							today.setToNow();
							// today is cut to midnight so any time on the current date passes the
							// first test. The second rejects a day of month 3 or more past
							// today's, e.g. the 13th when today is the 10th, while the 12th
							// passes.
							today.set(0, 0, 0, today.monthDay, today.month, today.year);
							if (today.after(reservationUseTime)
									|| reservationUseTime.monthDay
											- today.monthDay >= 3) {
								myApp.displayToast("用车日期只能在当天起48小时内");
								// autoFillForm resets both the date option and the time to now
								// plus 15 minutes.
								autoFillForm();
							}
						}
						}, time.year, time.month, time.monthDay);
			break;
			case TIME_DIALOG:
				dialog = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							String formatHour = String.valueOf(hourOfDay);
							if(formatHour.length() == 1) {
								formatHour = "0" + formatHour;
							}
							String formatMinute = String.valueOf(minute);
							if(formatMinute.length() == 1) {
								formatMinute = "0" + formatMinute;
							}
							etUseTime.setText(formatHour + ":" + formatMinute);
							// Only hour and minute change; the date stays as the date options set
							// it.
							reservationUseTime.set(reservationUseTime.second, minute, hourOfDay,
									reservationUseTime.monthDay, reservationUseTime.month, reservationUseTime.year);
							Time now = new Time();
							now.setToNow();
							// For example, at 10:00 with today chosen, 10:10 is under 15 minutes
							// and 09:00 is past, so both reset to 10:15; 10:20 is kept.
							if (now.after(reservationUseTime)
									|| reservationUseTime.toMillis(false)
											- now.toMillis(false) > (48 * 60 * 60 * 1000)
									|| reservationUseTime.toMillis(false)
											- now.toMillis(false) < (15 * 60 * 1000)) {
								myApp.displayToast("用车时间只能在现在起15分钟后，48小时内");
								reNewTime();
							}
						}
		
				}, time.hour, time.minute, true);
				break;
			}
		return dialog;
	}
	
	/**
	 * Sets date, hour and minute to now plus 15 minutes and checks the matching date option.
	 * The seconds are kept.
	 */
	protected void reNewTime() {
		Time now = new Time();
		now.setToNow();
		long millis = now.toMillis(false);
		now.set(millis + (15 * 60 * 1000));
		String formatHour = String.valueOf(now.hour);
		if(formatHour.length() == 1) {
			formatHour = "0" + formatHour;
		}
		String formatMinute = String.valueOf(now.minute);
		if(formatMinute.length() == 1) {
			formatMinute = "0" + formatMinute;
		}
		etUseTime.setText(formatHour + ":" + formatMinute);
		reservationUseTime.set(reservationUseTime.second, now.minute, now.hour,
				now.monthDay, now.month, now.year);
		Time today = new Time();
		today.setToNow();
		// check fires the date listener only when the option actually changes; that listener then
		// re-applies the chosen day to this new time of day.
		dateGroup.check(now.yearDay != today.yearDay ? R.id.use_date_tomorrow : R.id.use_date_today);
	}
}

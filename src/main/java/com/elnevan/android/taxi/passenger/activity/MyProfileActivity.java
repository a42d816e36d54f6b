/*
 * Lets the passenger view and edit their profile. The screen is filled from the application's
 * current passenger. Edits to name, age, address and gender set a change flag, and submit checks
 * the fields, shows a progress dialog and starts an UpdateUserInfoTask on a background thread.
 * Gender is picked from a drop-down PopupWindow under the gender row that offers only the other
 * value and swaps it on tap, keeping the sex field and the gender label in step. Result codes come
 * back as messages through the handler to handleMessage, which closes the dialog and shows a
 * toast; on success it finishes and starts GetClientDetailTask to reload the details.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.task.UpdateUserInfoTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class MyProfileActivity extends MyBaseActivity implements Constant,
		Handler.Callback {

	private TextView tvTitle;
	private Button backBtn;
	private LinearLayout backLayout;
	private LinearLayout logoutLayout;

	private MyApp myApp;
	private Handler handler;

	private TextView phoneNumText, genderText;
	private ClearEditText nameEdit, ageEdit, addressEdit;
	private Button submitBtn;

	private LinearLayout profileLayout, sexLayout;
	private ImageView arrowImageView;
	
	InputMethodManager manager;

	/**
	 * Gender drop-down, built on the first tap of the gender row and reused after that; it is null
	 * until then, which is why every dismiss checks it first.
	 */
	PopupWindow pop;

	View view;

	/**
	 * Sex code sent with the update: "0" is shown as 男 and any other value as 女; it stays "0" when
	 * the stored passenger has no sex.
	 */
	private String sex = "0";
	
	/**
	 * Set true by any text change in the three edit fields or the gender label after setup; while
	 * false, submitting only shows a toast and closes the screen.
	 */
	private boolean valueChange = false;

	public void setValueChange(boolean valueChange) {
		this.valueChange = valueChange;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Worker for the latest update request; a new submit interrupts it, if it is still alive,
	 * before starting another.
	 */
	Thread thread;
	ProgressDialog dialog = null;

	/**
	 * Returns the handler whose callback is this activity, so messages sent through it reach
	 * handleMessage on the main thread.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		myApp = (MyApp) getApplication();
		// Created in onCreate on the main thread, so the handler is bound to the main looper and
		// handleMessage can touch views.
		handler = new Handler(this);
		// findViews must run before setListeners: it fills the fields with setText, and watchers
		// attached earlier would mark the profile as changed before the user edits anything.
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		logoutLayout = (LinearLayout) findViewById(R.id.logoutLayout);

		profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
		sexLayout = (LinearLayout) findViewById(R.id.sexLayout);

		tvTitle.setText(getResources().getString(R.string.my_account_title));

		phoneNumText = (TextView) findViewById(R.id.phoneNumText);
		nameEdit = (ClearEditText) findViewById(R.id.nameEdit);
		genderText = (TextView) findViewById(R.id.genderText);
		ageEdit = (ClearEditText) findViewById(R.id.ageEdit);
		addressEdit = (ClearEditText) findViewById(R.id.addressEdit);

		submitBtn = (Button) findViewById(R.id.submitBtn);

		arrowImageView = (ImageView) findViewById(R.id.arrowImageView);
		
		manager= (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);


		// 初始化界面值
		Passenger curPassenger = myApp.getCurPassenger();
		// With no current passenger, every field keeps its layout default and sex stays "0".
		if (curPassenger != null) {
			if (curPassenger.getPhoneNum() != null) {
				phoneNumText.setText(curPassenger.getPhoneNum());
			}

			if (curPassenger.getName() != null) {
				nameEdit.setText(curPassenger.getName());
			}
			if (curPassenger.getAge() != null) {
				ageEdit.setText(curPassenger.getAge());
			}
			if (curPassenger.getAddress() != null) {
				addressEdit.setText(curPassenger.getAddress());
			}

			if (curPassenger.getSex() != null) {
				setSex(curPassenger.getSex());
				// Only "0" shows 男; every other non-null value, such as "1", shows 女.
				if (curPassenger.getSex().equals("0")) {
					genderText.setText("男");
				} else {
					genderText.setText("女");
				}
			}
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before finishing so it is not left attached to a closing
				// window.
				if (pop != null) {
					arrowImageView.setImageResource(R.drawable.arrow_down);
					pop.dismiss();
				}
				finish();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});

		sexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 让3个可编辑控件失去焦点
				nameEdit.clearFocus();
				// Clearing focus from the edits also fires their focus listeners, which close a
				// popup that is already open before it is shown again.
				ageEdit.clearFocus();
				addressEdit.clearFocus();

				// 关闭软键盘
				if (getCurrentFocus() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// The up arrow marks the popup as open; every path that dismisses it switches back
				// to arrow_down.
				arrowImageView.setImageResource(R.drawable.arrow_up);
				// initPopupWindow builds the popup only once, so its width is the gender row's
				// width at the first tap, and later taps reuse the same window.
				initPopupWindow();

				// 弹出框从按钮下面显示出来
				pop.showAsDropDown(v, 0, 0);
			}

		});
		
		nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Any edit counts as a change, even typing and then deleting back to the old text.
            	setValueChange(true);
            }
        });
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText text = (EditText) v;
				// Focus moving into or out of any edit field closes the gender popup.
				if (pop != null) {
					arrowImageView.setImageResource(R.drawable.arrow_down);
					pop.dismiss();
				}
			}
		});
		
		ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	setValueChange(true);
            }
        });
		ageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText text = (EditText) v;
				if (pop != null) {
					arrowImageView.setImageResource(R.drawable.arrow_down);
					pop.dismiss();
				}
			}
		});
		
		addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	setValueChange(true);
            }
        });
		addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText text = (EditText) v;
				if (pop != null) {
					arrowImageView.setImageResource(R.drawable.arrow_down);
					pop.dismiss();
				}
			}
		});
		
		genderText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Fires when the popup changes the gender label, so a change to gender alone still
            	// counts.
            	setValueChange(true);
            }
        });
		
		// 屏蔽详细地址输入框的回车键
		addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                        // Consumes Enter key events so the address field gets no new line; editor
                        // actions without a key event, such as an IME action button, return false
                        // and keep their default handling.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {  
                            return true;  
                        } else  
                            return false;  
                    }  
                });
	}

	/**
	 * Submits the profile: with no change it shows a toast and finishes; with no network it shows
	 * a toast and stays; otherwise it checks age and address, shows the progress dialog and starts
	 * the update on a new thread.
	 */
	public void updateUserInfo() {
		
		if(!valueChange){
			myApp.displayToast("未做任何修改");
			finish();
		} else {
			if (!myApp.isNetworkAvailable()) {
				myApp.displayToast(getResources().getString(R.string.no_network));
			} else {
				
				// 姓名 name
				String name = null;
				// 年龄 age
				String age = null;
				// 详细地址 address
				String address = null;
				
				// 判断name和age的输入内容
				if (!TextUtils.isEmpty(nameEdit.getText())) {
					// Empty fields stay null, so the request gets null rather than an empty string
					// for name, age and address.
					name = nameEdit.getText().toString();
				}
				if (!TextUtils.isEmpty(ageEdit.getText())) {
					age = ageEdit.getText().toString();
				}
				
				// 判断输入的年龄是否合适，如果age为空则说明这次修改不涉及Age，直接手机端判断。
				if (!CommMethod.isEmpty(age)) {
					int ageInt;
					try {
						// Non-numeric input becomes -1 so it fails the range check below; for
						// example "abc" and "12" are both rejected, while "30" passes.
						ageInt = Integer.parseInt(age);
					} catch (NumberFormatException e) {
						ageInt = -1;
					}
					// The allowed range is 14 to 70 inclusive; a failing value returns before any
					// dialog or thread starts.
					if (ageInt < 14 || ageInt > 70) {
						myApp.displayToast("年龄必须是14~70的正整数");
						return;
					}
				}
				
				// 判断输入的详细地址长度是否超过请求的数据格式要求，超过则toast提示，不发送请求。
				if (!TextUtils.isEmpty(addressEdit.getText())) {
					address = addressEdit.getText().toString();
					// Length is counted in Java chars; 51 or more is rejected without sending.
					if (address.length() > 50) {
						myApp.displayToast("详细地址长度不能大于50字符");
						return;
					}
				}
				
				// Shown before the thread starts; handleMessage closes it for every result code.
				showProgressDialog();
				
				// 初始化线程
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				
				// Sex is always sent, either the last popup choice or the stored value, even when
				// only other fields changed.
				thread = new Thread(new UpdateUserInfoTask(this, name, sex, age, address));
				thread.start();
			}
		}
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(MyProfileActivity.this, null, "正在发送，请稍后…");
		// Cancelling with back only dismisses the dialog; the request thread is not stopped, and
		// its result still reaches handleMessage.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog is open, and clears the field so repeated calls do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every branch closes the progress dialog first; 10000 takes its toast text from
		// SMresultEnum, 30006 is the success code, and any other code is looked up in
		// USresultEnum.
		switch (msg.what) {
		case 10000:
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		case 30006:
			closeProgressDialog();
			myApp.displayToast("修改成功");
			finish();
			// 重新获取数据
			new Thread(new GetClientDetailTask(this)).start();
			break;
		default:
			closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg(msg.what));
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
		// defines.
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Builds the popup once and wires its single option; later calls do nothing and keep the
	 * existing listener and label.
	 */
	private void initPopupWindow() {
		if (pop == null) {
			view = getLayoutInflater().inflate(R.layout.popup_window, null);
			System.out.println("---sexLayout.getWidth():" + sexLayout.getWidth());
			// View对象、宽度、高度
			pop = new PopupWindow(view, sexLayout.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A touch outside the popup dismisses it.
			pop.setOutsideTouchable(true);
		
			LinearLayout manLayout = (LinearLayout) view
					.findViewById(R.id.manLayout);
			final TextView sexTypeText = (TextView) view
					.findViewById(R.id.sexTypeText);

			// The option shows the gender that is not selected; for example, with 男 shown it
			// offers 女.
			if (genderText.getText().equals("男")) {
				sexTypeText.setText("女");
			} else {
				sexTypeText.setText("男");
			}

			manLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 将要修改的sex值
					if (sexTypeText.getText().equals("男")) {
						setSex("0");
						genderText.setText("男");
						sexTypeText.setText("女");
					} else {
						setSex("1");
						genderText.setText("女");
						sexTypeText.setText("男");
					}
					arrowImageView.setImageResource(R.drawable.arrow_down);
					pop.dismiss();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself, outside any view that handles them, hide the
		// keyboard and close the popup on finger down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null){
				if (getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
			if(pop != null){
				arrowImageView.setImageResource(R.drawable.arrow_down);
				pop.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}
}

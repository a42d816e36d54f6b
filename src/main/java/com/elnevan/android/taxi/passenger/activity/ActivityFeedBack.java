/*
 * Collects free-text feedback and passes it to a separate uploading screen, then reports the
 * outcome. The submit button rejects blank text. Otherwise it passes the text as the "message"
 * extra and starts the uploader for a result with request code 400. onActivityResult closes the
 * screen with a success toast on RESULT_OK. On any other result it shows a failure toast and keeps
 * the screen open so the same text can be sent again.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class ActivityFeedBack extends MyBaseActivity implements Constant {
	MyApp myApp;
	TextView tvTilte;
	EditText etMessage;
	Button btn;
	Button btnRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		myApp = (MyApp) getApplication();
		findView();
		setListener();
	}

	void findView() {
		tvTilte = (TextView) findViewById(R.id.title);
		tvTilte.setText("意见反馈");
		etMessage = (EditText) findViewById(R.id.feedback);

		// The view with id btnRight becomes the back button, and the one with id btnRefresh
		// becomes the submit button.
		btn = (Button) findViewById(R.id.btnRight);
		btn.setText("返回");

		btnRight = (Button) findViewById(R.id.btnRefresh);
		btnRight.setText("提交");
	}

	void setListener() {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input such as "   " trims to "" and is rejected the same way as
				// empty text.
				if (etMessage.getText() == null || etMessage.getText().toString().trim().equals("")) {
					myApp.displayToast("您还没有填写意见或反馈");
				} else {
					Intent intent = new Intent(ActivityFeedBack.this, ActivityFeedBackUploading.class);
					intent.putExtra("message", etMessage.getText().toString());
					startActivityForResult(intent, 400);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 400) {
			if (resultCode == RESULT_OK) {
				myApp.displayToast("提交成功，非常感谢您对我们的支持");
				finish();
			} else {
				myApp.displayToast("很抱歉，提交失败，请稍候再试");
			}
		}
	}
}

/*
 * Keyword-search screen whose live behaviour is a single text watcher. Each edit first resets the
 * result area, then logs the trimmed keyword when the application holds a latest place, or logs
 * that the place is missing. The lifecycle overrides only log before delegating.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class ActivitySuggestionTest extends MyBaseActivity implements Constant {

	private EditText etKeyword;
	private TextView tvResult;
	private ListView lvResult;
	private MyApp myApp;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_test);
		this.myApp = (MyApp) getApplication();

		findViews();

		setListeners();
	}

	private void setListeners() {
		this.etKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Runs before every edit, so stale results or a no-result message are hidden as soon
			// as the text starts changing.
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				clearResult();
			}

			public void afterTextChanged(Editable s) {
				// Trimming makes whitespace-only input empty, so it is ignored like an empty
				// field.
				String keyword = s.toString().trim();
				if (!keyword.equals("")) {
					if (myApp.getLastestPlace() != null) {
						Log.d("TAXI_PASSENGER", "---------开始检索:" + keyword);

					} else {
						Log.i("TAXI_PASSENGER", "myApp.getLastestPlace()为null");
					}
				}

			}
		});

	}

	private void findViews() {
		this.etKeyword = (EditText) findViewById(R.id.et_keyword);
		this.tvResult = (TextView) findViewById(R.id.tv_result);
		this.lvResult = (ListView) findViewById(R.id.lv_result);
	}

	/**
	 * Swaps the list for a text message. clearResult reverses both visibility changes and empties
	 * the text.
	 */
	private void showNoResult() {
		String rs = "没有结果";
		this.tvResult.setVisibility(TextView.VISIBLE);
		this.lvResult.setVisibility(View.GONE);
		this.tvResult.setText(rs);
		Log.i("TAXI_PASSENGER", rs);

	}

	private void clearResult() {
		this.tvResult.setVisibility(TextView.GONE);
		this.lvResult.setVisibility(View.VISIBLE);
		this.tvResult.setText("");

	}

	@Override
	protected void onDestroy() {
		Log.d("TAXI_PASSENGER", "----------------onDestroy()");

		super.onDestroy();

	}

	@Override
	protected void onPause() {
		Log.d("TAXI_PASSENGER", "----------------onPause()");

		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "----------------onResume()");
		super.onResume();
	}

}

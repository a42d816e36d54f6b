/*
 * Lets the user rate a driver for an order with a level control and an optional comment, then
 * submits the rating to the server. The level is kept on the control's own scale and converted to
 * the server's scale by EngineAdapter, both when sending and when returning the result. On a
 * success code the comment and converted level go back to the calling activity with RESULT_OK, and
 * the screen finishes.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.Result;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomeEvaluation;
import com.elnevan.android.taxi.passenger.utils.EngineAdapter;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

/**
 * 评价司机页面
 * 
 * 
 */
public class DriverEvaluationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result extra keys the caller reads after RESULT_OK: the trimmed comment and the level on the
	 * server scale.
	 */
	public static final String RESULT_PJ = "pj_content";
	public static final String RESULT_PJ_LEVEL = "pj_level";
	/**
	 * Intent extra keys; both values must be non-empty, or submitting does nothing.
	 */
	public static final String EXTRAS_ORDERID = "orderid";
	public static final String EXTRAS_DRIVERID = "driverid";

	private String order_id;
	/** 被评价的司机的ID */
	private String driver_id;
	private Button bt_commit;
	private CustomeEvaluation eva;
	private TextView tv_leveldesc;
	private EditText et_content;
	@Override
	public int getLayoutId() {
		return R.layout.aty_driver_evaluation;
	}

	@Override
	public void init() {
		driver_id = getIntent().getStringExtra(EXTRAS_DRIVERID);
		order_id = getIntent().getStringExtra(EXTRAS_ORDERID);
		((TextView) findViewById(R.id.title)).setText(R.string.pingjia);
		findViewById(R.id.title_left).setOnClickListener(this);

		eva = (CustomeEvaluation) findViewById(R.id.evaluation_level);
		tv_leveldesc = (TextView) findViewById(R.id.evaluation_level_desc);
		et_content = (EditText) findViewById(R.id.evaluation_content);
		bt_commit = (Button) findViewById(R.id.evaluation_commit);
		// The change listener is installed before setDefault, so a change fired while setting the
		// default can reach the description label.
		setListeners();
		eva.setDefault();
		
	}

	/**
	 * 设置各种监听
	 */
	private void setListeners() {
		bt_commit.setOnClickListener(this);
		eva.setChangeListener(new CustomeEvaluation.ChangeListener() {
			@Override
			public void changed(int level) {
				// Runs on each level change and replaces the label with EngineAdapter's text for
				// that level.
				String levelDesc = EngineAdapter.getLevelDesc(level);
				tv_leveldesc.setText(levelDesc);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluation_commit:
			commitEvaluation();
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}

	/**
	 * 提交评价信息的网络请求
	 */
	private void commitEvaluation() {
		// 1.收集评价信息
		if (StringUtils.isEmpty(order_id) || StringUtils.isEmpty(driver_id) ) {
			// Returns with no message and no request.
			return;
		} else {
			// 评分的兼容问题
			int level = eva.level;
			// Converts the control's level to the server scale before sending; parseEvaResult
			// repeats the same conversion for the result extras.
			level = EngineAdapter.changeLocLevToServiceLevel(level);
			String contents = et_content.getText().toString().trim();
			// Checked after trimming: a 101-character comment is rejected, exactly 100 is
			// accepted.
			if (contents != null && contents.length() > 100) {
				displayShort(getString(R.string.neirongbunengchaoguo100zifu));
				return;
			}
			// 2.执行网络请求
			showWaittingDialog(getString(R.string.shujutijiaozhongqingshaohou), true);
			PlatformApi.evaluationAdd(order_id, BaseApplication.getInstance().user.getWorkNo(),
					driver_id, level, contents, new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							parseEvaResult(response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							parseEvaResult(null);
						}
					});
		}
	}

	/**
	 * 解析评价结果
	 */
	private void parseEvaResult(String jsonStr) {
		// Both listeners end here, the error path with null, so the dialog always closes.
		dismissWaittingDialog();
		if (StringUtils.isEmpty(jsonStr)) {
			displayShort(getString(R.string.pingjiashibai));
		} else {
			Result result = GsonUtils.getObj(jsonStr, Result.class);
			// Codes EL0001 and EL0002 both count as success and return the same result data; only
			// EL0001 also calls updateJinDou.
			if (result != null && "EL0001".equals(result.getResult())) {
				// 拿到金豆
				PlatformApi.updateJinDou(BaseApplication.getInstance().user.getWorkNo(), 50, "1", null, null);
				displayShort(getString(R.string.pingjiachenggong));
				Intent data = new Intent();
				// Comment and level are read again from the widgets when the response arrives, not
				// kept from the moment of submission.
				data.putExtra(RESULT_PJ, et_content.getText().toString().trim());
				data.putExtra(RESULT_PJ_LEVEL, EngineAdapter.changeLocLevToServiceLevel(eva.level));
				setResult(RESULT_OK, data);
				finish();
			} else if (result != null && "EL0002".equals(result.getResult())) {
				displayShort(getString(R.string.pingjiachenggong));
				Intent data = new Intent();
				data.putExtra(RESULT_PJ, et_content.getText().toString().trim());
				data.putExtra(RESULT_PJ_LEVEL, EngineAdapter.changeLocLevToServiceLevel(eva.level));
				setResult(RESULT_OK, data);
				finish();
			} else {
				// Covers a body that fails to parse and any result code other than the two success
				// codes.
				displayShort(getString(R.string.pingjiashibai));
			}
		}
	}
}

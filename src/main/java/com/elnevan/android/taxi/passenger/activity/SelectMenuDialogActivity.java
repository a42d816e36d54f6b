/*
 * Shows three buttons that each close the dialog with RESULT_OK and an "operate" extra naming the
 * chosen action, so the caller tells them apart by that string alone.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;

/**
 * 已下载离线城市的长按菜单：查看地图、删除、取消。
 * 返回 RESULT_OK，参数 "operate" 为 "view"、"delete" 或 "cancel"；返回键返回 RESULT_CANCELED。
 */
public class SelectMenuDialogActivity extends MyBaseActivity implements Constant {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_menu_dialog);

		setOperate((Button) findViewById(R.id.btn_menu_view), "view");
		setOperate((Button) findViewById(R.id.btn_menu_delete), "delete");
		setOperate((Button) findViewById(R.id.btn_menu_cancel), "cancel");
	}

	/**
	 * Gives the button a listener that returns its fixed operate string; the parameter is final
	 * because the anonymous listener captures it.
	 */
	private void setOperate(Button button, final String operate) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("operate", operate);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}

/*
 * Builds one full-screen ImageView per entry in GUIDE_IMAGES and pages through them with a
 * ViewPager. The start button is shown only on the last page. Pressing it opens HomeActivity only
 * when this page is the root of its task, and it always finishes the page.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.adapter.GuideVpAdapter;
import com.elnevan.android.taxi.passenger.util.Constant;

import java.util.ArrayList;

/**
 * 使用引导：左右滑动的几页图片，最后一页显示“开始使用”。
 * 首次启动时（由 ActivityLoad 打开，本页为任务中唯一的页面）结束后进入主页；
 * 从“关于”“帮助”打开时直接返回。
 */
public class ActivityGuide extends MyBaseActivity implements Constant {

	/**
	 * The array length sets both the number of pages and which position counts as last.
	 */
	private static final int[] GUIDE_IMAGES = { R.mipmap.def_guide_1, R.mipmap.def_guide_2, R.mipmap.def_guide_3 };

	private ViewPager vpGuide;
	private Button btnStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		btnStart = (Button) findViewById(R.id.btn_guide_start);

		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(GUIDE_IMAGES[i]);
			views.add(iv);
		}
		vpGuide.setAdapter(new GuideVpAdapter(views));
		vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With 3 images, the button shows only at position 2 and hides again when the user
				// swipes back. Before any swipe, its visibility comes from the layout.
				btnStart.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isTaskRoot() is true when no other activity lies below this one in the task. In
				// that case, finishing alone would leave the app with no screen.
				if (isTaskRoot()) {
					// 代替启动页进入主页，主页据此提示打开GPS
					Intent i = new Intent(ActivityGuide.this, HomeActivity.class);
					i.putExtra(SOURCE_ACTIVITY, ActivityLoad.class.getSimpleName());
					startActivity(i);
				}
				// Always runs, so when the page was opened from another screen it just returns
				// there.
				finish();
			}
		});
	}
}

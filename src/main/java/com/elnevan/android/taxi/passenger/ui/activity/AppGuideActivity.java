/*
 * Shows a swipeable guide: three full-screen images followed by a final page with a start button,
 * all handed to GuideVpAdapter, while four radio buttons mark the current page. When launched with
 * the go_mainpage extra set to true, the start button just closes the guide; otherwise it opens
 * HomeActivity and then closes the guide.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.adapter.GuideVpAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;

import java.util.ArrayList;

public class AppGuideActivity extends BaseActivity {
	public static final String EXTRA_ISGOMAINPAGE = "go_mainpage";
	private ViewPager vp_guide;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	private RadioButton rb_4;
	private ArrayList<View> views;
	/**
	 * Each id becomes one image page, and the final inflated page makes four pages in all, one per
	 * indicator button.
	 */
	private final int[] imgs = new int[]{
			R.mipmap.def_guide_1,
			R.mipmap.def_guide_2,
			R.mipmap.def_guide_3
	};
	/**
	 * Stays false when the extra is absent, so a launch without it, as from the splash screen,
	 * ends at HomeActivity.
	 */
	private boolean isJustShow=false;//仅仅是展示

	@Override public int getLayoutId() {
		return R.layout.aty_app_guide;
	}

	@Override public void init() {
		if(getIntent().hasExtra(EXTRA_ISGOMAINPAGE)){
			isJustShow = getIntent().getBooleanExtra(EXTRA_ISGOMAINPAGE,false);
		}
		initViews();
	}

	private void initViews() {
		vp_guide= (ViewPager) findViewById(R.id.guide_vp_show);
		rb_1= (RadioButton) findViewById(R.id.guid_point_1);
		rb_2= (RadioButton) findViewById(R.id.guid_point_2);
		rb_3= (RadioButton) findViewById(R.id.guid_point_3);
		rb_4= (RadioButton) findViewById(R.id.guid_point_4);

		views = new ArrayList<View>();
		//导航页
		for (int i = 0; i<imgs.length;i++){
			View iv = new ImageView(this);
			iv.setBackgroundResource(imgs[i]);
			views.add(iv);
		}
		//最后一个页面，触发进入主页面
		View lastview = View.inflate(this,R.layout.guide_last_item,null);
		lastview.findViewById(R.id.guide_last_bt_start)
				.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						if(isJustShow){
							finish();
						}else{
							Intent intent = new Intent(AppGuideActivity.this,HomeActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
		views.add(lastview);

		vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int i, float v, int i2) {

			}

			@Override public void onPageSelected(int i) {
				// Positions 0 to 3 map onto the four indicators. A position beyond 3 leaves the
				// checked one unchanged, so adding an image also needs another button.
				if(i==0){
					rb_1.setChecked(true);
				}else if(i==1){
					rb_2.setChecked(true);
				}else if(i==2){
					rb_3.setChecked(true);
				}else if(i == 3){
					rb_4.setChecked(true);
				}
			}

			@Override public void onPageScrollStateChanged(int i) {

			}
		});

		GuideVpAdapter adapter = new GuideVpAdapter(views);
		vp_guide.setAdapter(adapter);

	}


}

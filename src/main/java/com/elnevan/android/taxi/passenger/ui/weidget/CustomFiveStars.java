/*
 * Displays a star rating from one to five as five image views inflated from a layout. Both
 * constructors inflate the layout and cache the five views. show then resets every star to the
 * normal image and lights stars 1 through level.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnevan.android.taxi.passenger.R;

/**
 * 5个星星评定
 */
public class CustomFiveStars extends LinearLayout {

    public CustomFiveStars(Context context) {
        super(context);
        initView();
    }

    public CustomFiveStars(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * These are set by initView before either constructor returns, and show relies on that.
     */
    private ImageView iv_1, iv_2, iv_3, iv_4, iv_5;

    private void initView() {
        View.inflate(getContext(), R.layout.custome_fivestar_choose, this);
        iv_1 = (ImageView) findViewById(R.id.level1);
        iv_2 = (ImageView) findViewById(R.id.level2);
        iv_3 = (ImageView) findViewById(R.id.level3);
        iv_4 = (ImageView) findViewById(R.id.level4);
        iv_5 = (ImageView) findViewById(R.id.level5);
    }

    private void clearStars() {
        iv_1.setImageResource(R.mipmap.def_star_normal);
        iv_2.setImageResource(R.mipmap.def_star_normal);
        iv_3.setImageResource(R.mipmap.def_star_normal);
        iv_4.setImageResource(R.mipmap.def_star_normal);
        iv_5.setImageResource(R.mipmap.def_star_normal);
    }

    public void show(int level){
        // Clearing first lets a lower level follow a higher one: show(2) after show(5) leaves
        // stars 3 to 5 normal. A level outside 1 to 5 matches no case, so all five stars stay
        // normal.
        clearStars();
        switch (level){
            // 贯穿执行：点亮从 1 到 level 的所有星星
            case 5:iv_5.setImageResource(R.mipmap.def_star_seltcted);
            case 4:iv_4.setImageResource(R.mipmap.def_star_seltcted);
            case 3:iv_3.setImageResource(R.mipmap.def_star_seltcted);
            case 2:iv_2.setImageResource(R.mipmap.def_star_seltcted);
            case 1:iv_1.setImageResource(R.mipmap.def_star_seltcted);
                break;
        }
    }
}

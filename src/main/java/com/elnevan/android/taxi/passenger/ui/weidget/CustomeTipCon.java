/*
 * Offers a row of preset tip options and, once one is tapped, replaces the row with a single label
 * showing the choice. Tapping an option passes its trimmed text to tipSelected. tipSelected hides
 * the row, shows and fades in the label, and passes the result of RegexUtils.getNumStr on that
 * text to tipChangedLisener. Tapping the label calls chooseTip, which brings the row back with a
 * slide-in. The row and the label switch through INVISIBLE rather than GONE, so the view keeps its
 * size while switching.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.mivarex.utils.data.RegexUtils;
import com.mivarex.utils.data.StringUtils;

/**
 * 自定义小费选择 View
 */

public class CustomeTipCon extends RelativeLayout implements View.OnClickListener {

    public CustomeTipCon(Context context) {
        super(context);
        initView(context);
    }

    public CustomeTipCon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomeTipCon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private LinearLayout ll_tip_con;
    private TextView tv_show, tv_tip1, tv_tip2, tv_tip3, tv_tip4;
    private EditText et_input;
    /**
     * Optional: when it is unset, a selection still updates the label but nothing is reported.
     */
    private tipChangedLisener lisener;

    public void setLisener(tipChangedLisener lisener) {
        this.lisener = lisener;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custome_tip_choose, this);
        ll_tip_con = (LinearLayout) findViewById(R.id.tip_choose_con);
        tv_show = (TextView) findViewById(R.id.tip_choose_tip);
        tv_tip1 = (TextView) findViewById(R.id.tip_choose_tip1);
        tv_tip2 = (TextView) findViewById(R.id.tip_choose_tip2);
        tv_tip3 = (TextView) findViewById(R.id.tip_choose_tip3);
        tv_tip4 = (TextView) findViewById(R.id.tip_choose_tip4);
        et_input = (EditText) findViewById(R.id.tip_choose_tip_input);

        tv_show.setOnClickListener(this);
        tv_tip1.setOnClickListener(this);
        tv_tip2.setOnClickListener(this);
        tv_tip3.setOnClickListener(this);
        tv_tip4.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_choose_tip1:
                // The tip is read from the option's displayed text, so changing that text in the
                // layout changes the value that is reported.
                tipSelected(tv_tip1.getText().toString().trim());
                break;

            case R.id.tip_choose_tip2:
                tipSelected(tv_tip2.getText().toString().trim());
                break;

            case R.id.tip_choose_tip3:
                tipSelected(tv_tip3.getText().toString().trim());
                break;

            case R.id.tip_choose_tip4:
                tipSelected(tv_tip4.getText().toString().trim());
                break;

            case R.id.tip_choose_tip:
                // 重新选择小费点击事件
                    chooseTip();
                break;
        }
    }

    // 已选定小费
    private void tipSelected(String tip) {
        // INVISIBLE keeps the option row's space in the layout, so the label appears in place and
        // the view does not resize.
        ll_tip_con.setVisibility(INVISIBLE);
        tv_show.setVisibility(VISIBLE);
        tv_show.setText(tip);
        tv_show.setSelected(true);

        // Fades the label from half to full opacity over 800 ms.
        ObjectAnimator.ofFloat(tv_show, ALPHA, 0.5f, 1f).setDuration(800).start();

        if (tip != null) {
            String relTip = RegexUtils.getNumStr(tip);

            // The listener receives only the string returned by RegexUtils.getNumStr, and only
            // when that string is non-empty. An option for which it returns nothing is shown but
            // not reported.
            if (!StringUtils.isEmpty(relTip)) {
                if (lisener != null)
                    lisener.tipChanged(relTip);
            }
        }
    }

    // 重新选择小费
    private void chooseTip() {
        ll_tip_con.setVisibility(VISIBLE);
        tv_show.setVisibility(INVISIBLE);

        // Slides the row from 200 pixels right of its place back to its normal position over 800
        // ms, while the label is hidden at once with no animation.
        ObjectAnimator.ofFloat(ll_tip_con, TRANSLATION_X, 200, 0).setDuration(800).start();
    }

    public interface tipChangedLisener {
        void tipChanged(String tip);
    }
}

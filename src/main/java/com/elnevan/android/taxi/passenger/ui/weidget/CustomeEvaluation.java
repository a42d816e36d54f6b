/*
 * Lets the user pick a satisfaction level from one to five with five check boxes that fill from
 * the first. Every box sends its clicks to onClick. onClick stores the level in the public level
 * field, unchecks all boxes, checks the first level of them and then notifies the ChangeListener.
 * setDefault presets level 3 and reports it the same way a click would.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnevan.android.taxi.passenger.R;

/**
 *@descrip 自定满意度选择
 */

public class CustomeEvaluation extends LinearLayout implements View.OnClickListener{

    private CheckBox cb_1, cb_2, cb_3, cb_4, cb_5;
    /**
     * Stays 0, meaning nothing picked yet, until a box is clicked or setDefault runs.
     */
    public int level = 0;
    private ChangeListener changeListener;

    public CustomeEvaluation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void initView() {
        View.inflate(getContext(), R.layout.custome_evaluation_view, this);
        cb_1 = (CheckBox) findViewById(R.id.custome_evaluation_1);
        cb_2 = (CheckBox) findViewById(R.id.custome_evaluation_2);
        cb_3 = (CheckBox) findViewById(R.id.custome_evaluation_3);
        cb_4 = (CheckBox) findViewById(R.id.custome_evaluation_4);
        cb_5 = (CheckBox) findViewById(R.id.custome_evaluation_5);
        cb_1.setOnClickListener(this);
        cb_2.setOnClickListener(this);
        cb_3.setOnClickListener(this);
        cb_4.setOnClickListener(this);
        cb_5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles its own checked state before this handler runs, so clearing and
        // re-checking is what keeps the row filled in order. Clicking the highest checked box
        // again therefore leaves it checked instead of unchecking it.
        switch (v.getId()) {
            case R.id.custome_evaluation_1:
                level=1;
                clear();
                cb_1.setChecked(true);
                break;

            case R.id.custome_evaluation_2:
                level=2;
                clear();
                cb_1.setChecked(true);
                cb_2.setChecked(true);
                break;

            case R.id.custome_evaluation_3:
                level=3;
                clear();
                cb_1.setChecked(true);
                cb_2.setChecked(true);
                cb_3.setChecked(true);
                break;

            case R.id.custome_evaluation_4:
                level=4;
                clear();
                cb_1.setChecked(true);
                cb_2.setChecked(true);
                cb_3.setChecked(true);
                cb_4.setChecked(true);
                break;

            case R.id.custome_evaluation_5:
                level=5;
                clear();
                cb_1.setChecked(true);
                cb_2.setChecked(true);
                cb_3.setChecked(true);
                cb_4.setChecked(true);
                cb_5.setChecked(true);
                break;
        }

        // The listener is called on every click, including a click that repeats the current level.
        if (changeListener != null){
            changeListener.changed(level);
        }
    }

    /**
     * Checks boxes 1 to 3 and sets level to 3 without calling clear, then reports 3 to the
     * listener as a click would.
     */
    public void setDefault(){
        cb_1.setChecked(true);
        cb_2.setChecked(true);
        cb_3.setChecked(true);
        level = 3;
        if (changeListener != null){
            changeListener.changed(3);
        }
    }

    private void clear(){
        cb_1.setChecked(false);
        cb_2.setChecked(false);
        cb_3.setChecked(false);
        cb_4.setChecked(false);
        cb_5.setChecked(false);
    }


    public interface ChangeListener{
        void changed(int level);
    }
}

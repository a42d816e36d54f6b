/*
 * Dialog-style screen for choosing whose phone an order uses: the logged-in user's number (shown
 * from the application's user) or one typed in. Both choices finish with RESULT_OK and the value
 * under RETURN_VALUE; an empty string means the user's own number, otherwise the validated typed
 * number. Cancel finishes without setting a result.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.mivarex.utils.data.RegexUtils;
import com.mivarex.utils.data.StringUtils;

public class OrderAccountChooseActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_myPhone;
    private EditText et_phone;


    /**
     * Key of the returned extra; an empty value stands for the user's own account.
     */
    public static String RETURN_VALUE="value";//用于返回的键

    @Override
    public int getLayoutId() {
        return R.layout.atydlg_choose_account;
    }

    @Override
    public void init() {
        findViewById(R.id.choose_account_ok).setOnClickListener(this);
        findViewById(R.id.choose_account_cancle).setOnClickListener(this);
        findViewById(R.id.choose_account_myphone).setOnClickListener(this);
        tv_myPhone=(TextView)findViewById(R.id.choose_account_myphone);
        et_phone=(EditText)findViewById(R.id.choose_account_phone);
        tv_myPhone.setText(BaseApplication.getInstance().user.getPhone());
    }

    private void checkPhoneOk(){
        String phone=et_phone.getText().toString().trim();
        // Empty or pattern-failing input shows the hint and keeps the dialog open.
        if (StringUtils.isEmpty(phone)||!RegexUtils.isPhoneNo(phone)){
            displayShort(getString(R.string.phonedesc));
            return;
        }
        Intent data=new Intent();
        data.putExtra(RETURN_VALUE,phone);
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_account_ok:
                checkPhoneOk();
                break;
            case R.id.choose_account_cancle:
                finish();
                break;
            case R.id.choose_account_myphone:
                Intent data=new Intent();
                // The own number is signalled by an empty string rather than sent itself.
                data.putExtra(RETURN_VALUE,"");
                setResult(Activity.RESULT_OK,data);
                finish();
                break;
        }
    }
}

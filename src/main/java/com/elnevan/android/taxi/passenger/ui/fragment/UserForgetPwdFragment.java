/*
 * Resets a forgotten password in two steps that share one commit button. In step 1 the user
 * requests an SMS code for a phone, then commits the code for the engine to check. Message 110
 * moves to step 2, hiding the first section and showing the password field. In step 2, commit
 * sends a new password for the same phone, and message 120 shows a success text and sends 4 to the
 * activity.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.UserEngine;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.weidget.ClearEditText;
import com.mivarex.utils.data.RegexUtils;
import com.mivarex.utils.data.StringUtils;

/**
 * 忘记密码
 */
public class UserForgetPwdFragment extends BaseFragment implements View.OnClickListener {

    private UserEngine engine;

    private LinearLayout ll_frist;
    private ClearEditText et_phone;
    private ClearEditText et_code;
    private ClearEditText et_pwd;
    private TextView tv_getcode;
    private Button bt_commit;

    private String phone;
    /**
     * Blocks another code request from the moment one is sent until message 304 arrives.
     */
    private boolean counting;
    /**
     * 1 while the code is being checked and 2 once message 110 has arrived; only handMsg changes
     * it.
     */
    private int step = 1;

    @Override
    public int getLayoutId() {
        return R.layout.frg_user_forgetpwd;
    }

    @Override
    protected void initViews(View view) {
        initHandler();
        engine = new UserEngine();
        registerEngineCallback(engine);

        ll_frist = (LinearLayout) view.findViewById(R.id.user_forgetpwd_frist);
        et_phone = (ClearEditText) view.findViewById(R.id.user_forgetpwd_phone);
        et_code = (ClearEditText) view.findViewById(R.id.user_forgetpwd_code);
        et_pwd = (ClearEditText) view.findViewById(R.id.user_forgetpwd_pwd);
        tv_getcode = (TextView) view.findViewById(R.id.user_forgetpwd_getcode);
        bt_commit = (Button) view.findViewById(R.id.user_forgetpwd_commit);

        bt_commit.setOnClickListener(this);
        tv_getcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_forgetpwd_getcode:
                String input = et_phone.getText().toString();
                if (!counting && RegexUtils.isPhoneNo(input)) {
                    phone = input;
                    counting = true;
                    engine.getAuthCode(phone);
                    startAuthCode();
                }
                break;
            case R.id.user_forgetpwd_commit:
                if (step == 1) {
                    String code = et_code.getText().toString().trim();
                    // An empty code is ignored without any message.
                    if (!StringUtils.isEmpty(code)) {
                        // phone is set only by a successful get-code tap, so a code entered
                        // without one brings up the fill-everything-in prompt.
                        if (phone == null) {
                            displayShort(getString(R.string.qingtianxiewanzheng));
                        } else {
                            engine.authPhoneByCode(code, phone);
                            // The step advances, and the password field appears, only when message
                            // 110 (code right) arrives.
                        }
                    }
                } else if (step == 2) {
                    String pwd = et_pwd.getText().toString().trim();
                    if (StringUtils.isEmpty(pwd)) {
                        displayShort(getString(R.string.mimabunengweikong));
                    } else {
                        // Allowed lengths after trimming are 6 to 20: for example, 5 characters
                        // are refused, 6 and 20 are accepted and 21 is refused.
                        if (pwd.length() < 6 || pwd.length() > 20) {
                            displayShort(getString(R.string.mimaxianzhi));
                        } else {
                            // Uses the phone stored in step 1, not the current text of the phone
                            // field.
                            engine.resetPwd(phone, pwd);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case 303:
                // Remaining seconds of the countdown, shown before the afterrsend text.
                int second = (Integer) msg.obj;
                tv_getcode.setText(second + getString(R.string.afterrsend));
                break;
            case 304:
                counting = false;
                tv_getcode.setText(getActivity().getString(R.string.getCode));
                break;
            case 110:
                step = 2;
                ll_frist.setVisibility(View.GONE);
                et_pwd.setVisibility(View.VISIBLE);
                break;
            case 120:
                displayShort(getActivity().getString(R.string.gongxininxiugaichenggong));
                sendMsgToActivity(4);
                break;
        }
    }
}

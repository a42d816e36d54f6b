/*
 * Signs a user in with a phone number plus either a password or an SMS code, and passes the other
 * links to the activity. A radio group switches between the two modes by changing which inputs are
 * visible and setting currentLoginMode, which loginCommit reads to choose the engine call. handMsg
 * shows message 100's text, forwards 101 to the activity as message 0, and uses 303 and 304 for
 * the code countdown. An SMS listener registered in initViews fills the code field with each
 * message it receives.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.contentprovider.SmsContentResver;
import com.elnevan.android.taxi.passenger.engine.UserEngine;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;

public class UserLoginFragment extends BaseFragment implements View.OnClickListener {

    private UserEngine engine;
    /**
     * 0 means password login and 1 means SMS code; loginCommit does nothing for any other value.
     */
    private int currentLoginMode;

    private SmsContentResver.SmsListener smsListener;

    private RadioGroup rg_con;
    private RadioButton rb_pwd;
    private RadioButton rb_yzm;
    private EditText et_phone;
    private EditText et_pwd;
    private EditText et_yzm;
    private TextView tv_getyzm;
    private TextView tv_forgetpwd;
    private TextView tv_register;
    private Button bt_commit;
    private LinearLayout ll_yzm;
    private LinearLayout ll_qqlogin;

    @Override
    public int getLayoutId() {
        return R.layout.frg_user_login;
    }

    @Override
    protected void initViews(View view) {
        initHandler();
        engine = new UserEngine();
        registerEngineCallback(engine);

        rg_con = (RadioGroup) view.findViewById(R.id.login_pwd_conrg);
        rb_pwd = (RadioButton) view.findViewById(R.id.login_pwd_login);
        rb_yzm = (RadioButton) view.findViewById(R.id.login_pwd_yzm);
        tv_getyzm = (TextView) view.findViewById(R.id.login_yzm_desc);
        et_phone = (EditText) view.findViewById(R.id.login_phone_no);
        et_pwd = (EditText) view.findViewById(R.id.login_pwd);
        et_yzm = (EditText) view.findViewById(R.id.login_yzm_input);
        tv_forgetpwd = (TextView) view.findViewById(R.id.login_forget_pwd);
        tv_register = (TextView) view.findViewById(R.id.login_register_now);
        ll_yzm = (LinearLayout) view.findViewById(R.id.login_yzm);
        bt_commit = (Button) view.findViewById(R.id.login_comit);
        ll_qqlogin = (LinearLayout) view.findViewById(R.id.login_qqlogin);

        setListeners();
        // The whole text passed to smsReceived replaces the code field.
        smsListener = new SmsContentResver.SmsListener() {
            @Override
            public void smsReceived(String message) {
                et_yzm.setText(message);
            }
        };
        registerSmsListener(smsListener);

        // Called after setListeners so that, if this changes the selection, the group listener
        // applies the password layout; currentLoginMode already starts at 0.
        rb_pwd.setChecked(true);
    }

    private void setListeners() {
        tv_getyzm.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        ll_qqlogin.setOnClickListener(this);

        rg_con.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.login_pwd_login:
                        checkPwdLogin();
                        break;
                    case R.id.login_pwd_yzm:
                        checkYzmLogin();
                        break;
                }
            }
        });
    }

    public void checkPwdLogin() {
        et_pwd.setVisibility(View.VISIBLE);
        ll_yzm.setVisibility(View.GONE);
        tv_forgetpwd.setVisibility(View.VISIBLE);
        currentLoginMode = 0;
    }

    public void checkYzmLogin() {
        ll_yzm.setVisibility(View.VISIBLE);
        et_pwd.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the link's space in the layout.
        tv_forgetpwd.setVisibility(View.INVISIBLE);
        currentLoginMode = 1;
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case 100:
                // msg.obj must be non-null, and its text is shown as is.
                displayShort(msg.obj.toString());
                break;
            case 101:
                sendMsgToActivity(0);
                break;
            case 303:
                int second = (Integer) msg.obj;
                tv_getyzm.setText(second + getString(R.string.afterrsend));
                break;
            case 304:
                // Ends the countdown and re-enables the link that onClick disabled.
                tv_getyzm.setEnabled(true);
                tv_getyzm.setText(getString(R.string.getCode));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_yzm_desc:
                // Stays disabled until message 304 arrives, or until the phone is refused.
                tv_getyzm.setEnabled(false);
                sendAuthCode();
                break;
            case R.id.login_forget_pwd:
                // Each link only sends its own code to the activity: 3 for forgot password, 1 for
                // register and 5 for the login_qqlogin row.
                sendMsgToActivity(3);
                break;
            case R.id.login_register_now:
                sendMsgToActivity(1);
                break;
            case R.id.login_qqlogin:
                sendMsgToActivity(5);
                break;
            case R.id.login_comit:
                loginCommit();
                break;
        }
    }

    private void sendAuthCode() {
        String phone = et_phone.getText().toString();
        // A valid phone starts the countdown before the code is requested, but if isGetAuthCode is
        // already set nothing is sent and the link stays disabled until 304; an invalid phone
        // re-enables the link and shows an error.
        if (engine.checkPhone(phone)) {
            if (!isGetAuthCode) {
                startAuthCode();
                engine.getAuthCode(phone);
            }
        } else {
            tv_getyzm.setEnabled(true);
            displayShort(getActivity().getString(R.string.cuowushoujihaotishi));
        }
    }

    private void loginCommit() {
        String phoneno = et_phone.getText().toString();
        // The phone is checked first in both modes, so a bad number stops everything before the
        // password or code is looked at.
        if (!engine.checkPhone(phoneno)) {
            displayShort(getActivity().getString(R.string.cuowushoujihaotishi));
            return;
        }
        if (currentLoginMode == 0) {
            String pwd = et_pwd.getText().toString();
            // Example: in mode 0, a password that checkPwd rejects shows a prompt and sends no
            // request.
            if (engine.checkPwd(pwd)) {
                engine.login(phoneno, pwd);
            } else {
                displayShort(getActivity().getString(R.string.qingshuruzhegnquedemima));
            }
        } else if (currentLoginMode == 1) {
            String yzmCode = et_yzm.getText().toString();
            // A code that checkCode rejects is dropped without any message, unlike in the password
            // branch.
            if (engine.checkCode(yzmCode)) {
                if (isGetAuthCode) {
                    clearRefreshAuthCode();
                }
                engine.loginAuthCode(phoneno, yzmCode);
            }
        }
    }
}

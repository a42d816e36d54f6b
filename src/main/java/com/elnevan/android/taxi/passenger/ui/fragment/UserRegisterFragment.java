/*
 * Drives passenger sign-up in two stages: a phone number is first checked with the platform, and
 * only when that check returns the expected result code does the engine request an SMS code and
 * the countdown start. Countdown ticks and the register outcome arrive as handler messages in
 * handMsg, which updates the get-code label, shows a toast or forwards success to the host
 * activity. An SMS listener registered in initViews fills the code field with each incoming
 * message. Submitting checks the phone, code and password locally before the engine's doRegister
 * is called.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.contentprovider.SmsContentResver;
import com.elnevan.android.taxi.passenger.engine.UserEngine;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.Result;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.RegexUtils;
import com.mivarex.utils.data.StringUtils;

/**
 * 用户注册Fragment
 */

public class UserRegisterFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_getcode;
    private EditText et_code;
    private EditText et_phone;
    private EditText et_pwd;
    private Button bt_commit;

    private UserEngine engine;

    private SmsContentResver.SmsListener smsListener;

    @Override
    public int getLayoutId() {
        return R.layout.frg_user_register;
    }

    @Override
    protected void initViews(View view) {
        initHandler();
        engine=new UserEngine();
        registerEngineCallback(engine);
        tv_getcode = (TextView) view.findViewById(R.id.register_getcode);
        et_code = (EditText) view.findViewById(R.id.register_code_input);
        et_pwd = (EditText) view.findViewById(R.id.register_pwd);
        et_phone = (EditText) view.findViewById(R.id.register_phone_no);
        bt_commit = (Button) view.findViewById(R.id.register_commit);
        setListeners();
        // Each message delivered to the listener replaces the whole code field text with the
        // string as received; no digits are picked out here.
        smsListener = new SmsContentResver.SmsListener() {
            @Override
            public void smsReceived(String message) {
                et_code.setText(message);
            }
        };
        registerSmsListener(smsListener);
    }

    private void setListeners(){
        tv_getcode.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        // Codes not listed below get only the base class handling from super.handMsg.
        switch (msg.what){
            // obj is null when the engine reports no reason (a wrong code, a network error).
            case 110://注册返回
                // A missing or blank reason falls back to the generic zhuceyichang string;
                // otherwise the engine's text is shown unchanged.
                displayShort(msg.obj == null || StringUtils.isEmpty(msg.obj.toString()) ? getActivity().getString(R.string.zhuceyichang)
                        : msg.obj.toString());
                break;

            case 111://注册
                // A successful registration is passed up to the host activity as code 2; this
                // fragment shows nothing itself.
                sendMsgToActivity(2);
                break;
            case 303://验证码倒计时
                // obj carries the remaining seconds as an Integer, so 45 makes the label read "45"
                // followed by the afterrsend string.
                int cTime=(Integer) msg.obj;
                tv_getcode.setText(cTime+getString(R.string.afterrsend));
                break;
            case 304://倒计时结束
                // The countdown end restores the original get-code text, so the label reads as a
                // button again.
                tv_getcode.setText(getString(R.string.getCode));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_getcode://获取验证码
                String phone=et_phone.getText().toString().trim();
                // The format is checked before any network call, so an invalid number never
                // reaches checkPhoneUnie.
                if(!RegexUtils.isPhoneNo(phone)){
                    displayShort(getString(R.string.pleaseinputphoneright));
                    return;
                }

                checkPhoneUnie(phone);

                break;
            case R.id.register_commit://提交注册
                register();
                break;
        }
    }

    /***
     * 检测手机号是否存在
     */
    private void checkPhoneUnie(final String phone){
        PlatformApi.checkPhoneUnie(phone, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // An empty body is ignored silently, with no toast and no code requested.
                if(StringUtils.isEmpty(response.toString()))
                    return;
                Result result=GsonUtils.getObj(response.toString(),Result.class);
                // Only an exact match with this result code lets the flow go on; a null parse
                // result or any other code shows the shoujihaoyibeizhuce message and sends no
                // code.
                if(result!=null&&"US0017".equals(result.getResult())){
                    // When isGetAuthCode is already true, both the request and the countdown are
                    // skipped, so repeat taps do not send a second code.
                    if(isGetAuthCode)
                        return;
                    engine.getAuthCode(phone);
                    startAuthCode();
                }else{
                    displayShort(getActivity().getString(R.string.shoujihaoyibeizhuce));
                    return;
                }

            }

        }, new Response.ErrorListener() {
            // On a network error a message is shown and no code is requested.
            @Override
            public void onErrorResponse(VolleyError error) {
                displayShort(getActivity().getString(R.string.zhuceyichang));
            }
        });
    }

    /**
     * 用户注册
     */
    private void register() {

        // All three values are trimmed, so spaces around the password are dropped before its
        // length is checked.
        String phone=et_phone.getText().toString().trim();
        String code=et_code.getText().toString().trim();
        String pwd=et_pwd.getText().toString().trim();

        if(!RegexUtils.isPhoneNo(phone)){
            displayShort(getString(R.string.pleaseinputphoneright));
            return;
        }
        // The checks run in order (code present, password present, password length), and only the
        // first failure's message is shown.
        if(code!=null&&!"".equals(code)){
            if(pwd!=null&&!"".equals(pwd)){
                // Length is counted after trimming and must be 6 to 20 inclusive: "abcde" (5) is
                // rejected and "abcdef" (6) passes.
                if(pwd.length()>=6&&pwd.length()<=20){
                    // This is the only branch that sends data. The outcome is not handled here but
                    // in handMsg.
                    engine.doRegister(phone,pwd,code);
                }else{
                    displayShort(getString(R.string.mimachagnduxianzhi));
                    return;
                }
            }else{
                displayShort(getString(R.string.pleaseinputpwdright));
                return;
            }
        }else{
            displayShort(getString(R.string.pleaseinputcode));
            return;
        }
    }
}

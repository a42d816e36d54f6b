/*
 * Binds a phone number to a third-party login identified by openId and access_token, which the
 * caller sets as public fields. The user first requests an SMS code, which stores the phone and
 * starts the countdown through startAuthCode, while handler messages 303 and 304 update and then
 * reset the label. Commit logs in with phone and code through PlatformApi, and a reply parsed as
 * success builds a User, after which bindPhone sends the binding request. Only when that reply
 * also counts as success is the user logged in through EngineUtils and the activity sent message
 * 0.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.UserEngine;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.api.Result;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.weidget.ClearEditText;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.RegexUtils;
import com.mivarex.utils.data.StringUtils;

public class UserBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    public String openId;
    public String access_token;

    private UserEngine engine;

    private String phone;
    /**
     * True from a successful get-code tap until message 304 arrives; while it is set, further taps
     * request nothing.
     */
    private boolean counting;
    private String code;
    /**
     * Built in parseRgByCode and then read by bindPhone and parseThridLoginBang, so those two run
     * only after it is set.
     */
    private User user;

    private ClearEditText et_phone;
    private ClearEditText et_code;
    private TextView tv_getcode;
    private Button bt_commit;

    @Override
    public int getLayoutId() {
        return R.layout.frg_user_bindphone;
    }

    @Override
    protected void initViews(View view) {
        engine = new UserEngine();
        registerEngineCallback(engine);

        et_phone = (ClearEditText) view.findViewById(R.id.user_bindphone_phone);
        et_code = (ClearEditText) view.findViewById(R.id.user_bindphone_code);
        tv_getcode = (TextView) view.findViewById(R.id.user_bindphone_getcode);
        bt_commit = (Button) view.findViewById(R.id.user_bindphone_commit);

        tv_getcode.setOnClickListener(this);
        bt_commit.setOnClickListener(this);

        initHandler();
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what){
            case 303:
                // msg.obj carries the remaining seconds, so 45 is shown as 45 followed by the
                // afterrsend text.
                int second = (Integer) msg.obj;
                tv_getcode.setText(second+getString(R.string.afterrsend));
                break;
            case 304:
                counting = false;
                tv_getcode.setText(getActivity().getString(R.string.getCode));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_bindphone_getcode:
                // The phone is stored here only when it passes the check. Commit uses this
                // stored value, not the field's current text, so commit needs a prior tap on
                // get-code.
                String input = et_phone.getText().toString();
                if(!counting && RegexUtils.isPhoneNo(input)){
                    phone = input;
                    counting = true;
                    engine.getAuthCode(phone);
                    startAuthCode();
                }
                break;
            case R.id.user_bindphone_commit:
                code = et_code.getText().toString().trim();
                // Both the stored phone and the trimmed code must be non-empty; otherwise a prompt
                // asks to fill everything in.
                if(!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(code)){
                    PlatformApi.loginByAuthCode(phone, code, "0", new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            parseRgByCode(response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error shows a short message; nothing further happens.
                            displayShort("请求失败");
                            parseRgByCode(null);
                        }
                    });
                }else{
                    displayShort(getActivity().getString(R.string.qingtianxiewanzheng));
                }
                break;
        }
    }

    /**
     * Parses the login reply. A result starting with "SM" is ignored, and any other result must
     * split on commas into exactly three parts. Example: "A,B,C" gives work number A, while the
     * phone stays the one entered earlier and B is used only when that phone is empty. Null or
     * empty input does nothing.
     */
    private void parseRgByCode(String str) {
        if (!StringUtils.isEmpty(str)) {
            Result result = GsonUtils.getObj(str, Result.class);
            if (result.getResult().indexOf("SM") != 0) {
                String[] resuts = result.getResult().split(",");
                if (resuts.length == 3) {
                    user = new User();
                    if (StringUtils.isEmpty(phone)) {
                        user.setPhone(resuts[1]);
                    } else {
                        user.setPhone(phone);
                    }
                    user.setWorkNo(resuts[0]);
                    bindPhone();
                }
            }
        }
    }

    private void bindPhone(){
        // Sends the work number, phone, openId and access_token; the reply goes to
        // parseThridLoginBang, and a network error shows a short message.
        PlatformApi.thirdLoginBang(user.getWorkNo(), phone, openId, "1", access_token, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseThridLoginBang(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                displayShort("请求失败");
                parseThridLoginBang(null);
            }
        });
    }

    private void parseThridLoginBang(String str){
        // Null or empty input, as passed after a network error, does nothing.
        if(!StringUtils.isEmpty(str)){
            Result result = GsonUtils.getObj(str,Result.class);
            // A result not starting with "US" counts as success. The built user is logged in like
            // any other (remembered, TCP and profile started) and the activity gets message 0. Any
            // other result is ignored silently.
            if(result.getResult().indexOf("US") != 0){
                EngineUtils.getInstance().loginSuccess(user);
                sendMsgToActivity(0);
            }
        }
    }
}

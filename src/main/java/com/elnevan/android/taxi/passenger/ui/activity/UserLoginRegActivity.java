/*
 * Hosts the whole sign-in flow in one activity. init builds a fragment stack on login_content,
 * registers a UserEngine and shows the login fragment first. After that, navigation is driven by
 * Message codes handled in handMsg, which pushes the register, forgot-password or bind-phone
 * fragment, or sets RESULT_OK and finishes on success. QQ login runs an OAuth request through
 * UMShareAPI and keeps the returned openid and access_token in fields, so the bind-phone fragment
 * can be handed them when code 102 arrives. onActivityResult forwards results to that same
 * UMShareAPI instance.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.UserEngine;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.fragment.UserBindPhoneFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.UserForgetPwdFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.UserLoginFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.UserRegisterFragment;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.system.FragmentStackManger;

import java.util.Map;

/**
 * 个人登录注册Activity
 */
public class UserLoginRegActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The WHAT_* values are the msg.what codes that handMsg switches on; the literals 101 and 102
     * are handled there as well.
     */
    public static final int WHAT_LOGIN_SUCCESS = 0;     //登录注册成功，退出当前Activity

    public static final int WHAT_SHOW_REGISTER = 1; //显示注册Fragment
    public static final int WHAT_REGISTER_SUCCESS = 2;     //注册成功，退出当前Activity
    public static final int WHAT_SHOW_FORGETPWD = 3;        //显示忘记/重置密码
    public static final int WHAT_RESETPWD_SUCCESS = 4;  //重置密码/忘记密码成功,退回登录页面

    public static final int WHAT_LOGIN_BYQQ = 5;     //QQ第三方登录


    private UMShareAPI mShareAPI;
    /**
     * Filled only by the QQ OAuth callback; openId and access_token are later copied into the
     * bind-phone fragment.
     */
    private String uid, openId, access_token;

    private TextView tv_title;
    /**
     * Kept as a field so WHAT_RESETPWD_SUCCESS can show this same instance again instead of
     * building a new one.
     */
    private UserLoginFragment loginFragment;
    private UserEngine engine;


    @Override
    public int getLayoutId() {
        return R.layout.aty_user_login;
    }


    @Override
    public void init() {
        // Order matters: the fragment stack and tv_title must exist before showLoginFragment runs,
        // since it adds to the stack and sets the title text.
        initHandler();
        fragmentStackManger = new FragmentStackManger(R.id.login_content, getFragmentManager());
        engine = new UserEngine();
        registerEngineCallback(engine);
        initViews();
        showLoginFragment();
    }


    private void initViews() {
        tv_title = (TextView) findViewById(R.id.title);
        findViewById(R.id.title_left).setOnClickListener(this);
        // Shares the title view with the base class through the inherited title_tv field.
        title_tv = tv_title;
    }


    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case WHAT_SHOW_REGISTER:
                showRegisterFragment();
                break;
            case WHAT_LOGIN_SUCCESS:
            // Code 101 takes the same path as a normal login: a short toast, then RESULT_OK and
            // finish, so a caller started for a result sees success. Registration success finishes
            // without the toast.
            case 101: // 第三方登录成功
                displayShort(getString(R.string.dengluchenggong));
                setResult(RESULT_OK);
                finish();
                break;
            case WHAT_LOGIN_BYQQ:
                loginByQQ();
                break;
            case WHAT_REGISTER_SUCCESS:
                setResult(RESULT_OK);
                finish();
                break;
            case WHAT_SHOW_FORGETPWD:
                showForgetPwdFragment();
                break;
            case WHAT_RESETPWD_SUCCESS:
                // Replaces the current content with the stored login fragment and restores the
                // login title.
                fragmentStackManger.showFragmentByReplace(loginFragment);
                tv_title.setText(getString(R.string.login));
                break;
            // The bind-phone fragment reads openId and access_token at creation, so these are null
            // unless a QQ OAuth has completed first.
            case 102: // 需要绑定手机号
                showBangPhoneFragment();
                break;

        }
    }


    /**
     * 显示忘记密码Fragment
     */
    private void showForgetPwdFragment() {
        UserForgetPwdFragment forgetPwdFragment = new UserForgetPwdFragment();
        registerFragementListener(forgetPwdFragment);
        forgetPwdFragment.setTitleDesc(getString(R.string.zhaohuimima));
        // Each call creates a new fragment, adds it to the stack and shows it. The title bar gets
        // the same string as the fragment's title description.
        fragmentStackManger.addFragment(forgetPwdFragment);
        fragmentStackManger.showFragment(forgetPwdFragment);
        tv_title.setText(getString(R.string.zhaohuimima));
    }


    /**
     * 显示登录Fragment
     */
    private void showLoginFragment() {
        loginFragment = new UserLoginFragment();
        registerFragementListener(loginFragment);
        loginFragment.setTitleDesc(getString(R.string.login));
        fragmentStackManger.addFragment(loginFragment);
        fragmentStackManger.showFragment(loginFragment);
        tv_title.setText(getString(R.string.login));
    }


    /**
     * 显示注册Fragment
     */
    private void showRegisterFragment() {
        UserRegisterFragment registerFragment = new UserRegisterFragment();
        registerFragementListener(registerFragment);
        registerFragment.setTitleDesc(getString(R.string.zhuce));
        fragmentStackManger.addFragment(registerFragment);
        fragmentStackManger.showFragment(registerFragment);
        tv_title.setText(getString(R.string.zhuce));
    }


    /**
     * 显示绑定手机号Fragment
     */
    private void showBangPhoneFragment() {
        UserBindPhoneFragment userBindPhoneFragment = new UserBindPhoneFragment();
        registerFragementListener(userBindPhoneFragment);
        userBindPhoneFragment.setTitleDesc(getString(R.string.bangdingshoujihao));
        // Copied once at creation, so later QQ logins do not update a fragment that already
        // exists.
        userBindPhoneFragment.openId = openId;
        userBindPhoneFragment.access_token = access_token;
        fragmentStackManger.addFragment(userBindPhoneFragment);
        fragmentStackManger.showFragment(userBindPhoneFragment);
        tv_title.setText(getString(R.string.bangdingshoujihao));
    }


    public void loginByQQ() {
        // Assigned here only, so onActivityResult forwards results only after a QQ login has been
        // started.
        mShareAPI = UMShareAPI.get(this);
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The engine is called only when uid is non-empty and both openid and access_token
                // are non-null. Otherwise, and on error or cancel, nothing happens and the screen
                // stays as it is.
                uid = data.get("uid");
                if (!StringUtils.isEmpty(uid)) {
                    openId = data.get("openid");
                    access_token = data.get("access_token");
                    if (openId != null && access_token != null) {
                        engine.thridLoginTocken(openId, 1);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mShareAPI stays null until loginByQQ runs, hence the check.
        if (mShareAPI != null)
            mShareAPI.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title button delegates to the inherited onBack.
            case R.id.title_left: // 标题栏左侧按钮点击
                onBack();
                break;
        }
    }

}

/*
 * Edits the profile held in BaseApplication's user. init takes that object, and initViews fills
 * the phone, name, address, age and sex views from it; listeners then mark isChanged on any edit.
 * The commit button copies the edited text into the same user object and posts it with
 * PlatformApi.updateUserInfo, but only when isChanged is true; otherwise it shows a short notice.
 * Sex is changed through a small popup below the sex row rather than typed.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.utils.HttpParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑界面
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

    // 电话，性别，名称，地址，年龄，确定按钮
    private TextView tv_phone;
    private LinearLayout ll_sex;
    private TextView tv_sex;
    private EditText et_name, et_addr, et_age;
    private Button bt_commit;


    // 若信息改变，则进行网络请求
    private boolean isChanged = false;
    // 用户全部数据
    private User user;

    @Override
    public int getLayoutId() {
        return R.layout.aty_user_details;
    }

    @Override
    public void init() {
        // 初始化用户信息
        user = BaseApplication.getInstance().user;
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.wodezhanghu);
        findViewById(R.id.title_left).setOnClickListener(this);
        tv_phone = (TextView) findViewById(R.id.user_details_phone);
        ll_sex = (LinearLayout) findViewById(R.id.user_details_sex);
        tv_sex = (TextView) findViewById(R.id.user_details_sex_desc);
        et_name = (EditText) findViewById(R.id.user_details_name);
        et_addr = (EditText) findViewById(R.id.user_details_addrdetails);
        et_age = (EditText) findViewById(R.id.user_details_age);
        bt_commit = (Button) findViewById(R.id.user_details_commit);
        // init users
        if (user != null) {
            initUserViews();
        }
        // Watchers are added after initUserViews, so the prefilled setText calls do not count as
        // edits; any later change, even back to the old text, sets isChanged.
        setListeners();
    }

    private void initUserViews() {
        tv_phone.setText(user.getPhone() == null ? "" : user.getPhone());
        et_name.setText(user.getName() == null ? "" : user.getName());
        et_addr.setText(user.getPostAddress() == null ? "" : user.getPostAddress());
        et_age.setText(user.getAge() == null ? "" : user.getAge());
        // 性别字符串转换
        if (user.getSex() != null) {
            // Sex "0" shows the woman label and any other non-null value shows man; a null sex
            // leaves the label untouched.
            tv_sex.setText("0".equals(user.getSex()) ? getString(R.string.woman) : getString(R.string.man));
        }
    }

    private void setListeners() {
        bt_commit.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        TextWatcher etChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
            }
        };
        // 年龄、地址、名字
        et_age.addTextChangedListener(etChangeListener);
        et_addr.addTextChangedListener(etChangeListener);
        et_name.addTextChangedListener(etChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_details_sex:
                showSexPopWin();
                break;
            case R.id.user_details_commit:
                // A commit without edits shows a notice and sends nothing.
                if (isChanged) {
                    postUpdate();
                } else {
                    displayShort(getString(R.string.weizuoxiugai));
                }
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * 更新用户信息
     */
    private void postUpdate() {
        String age = et_age.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        String address = et_addr.getText().toString().trim();

        // These setters change the shared user object before the request, so the new values stay
        // in memory even if the update fails.
        user.setAge(age);
        user.setName(name);
        user.setPostAddress(address);

        PlatformApi.updateUserInfo(user, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = response.toString();
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply without a Result key shows nothing and keeps the screen open.
                    if (object.has("Result")) {
                        // A null code is treated as success, which shows a toast and closes the
                        // screen; any other value is shown as the message.
                        String msgcode = HttpParseUtils.parseResultCode(object.getString("Result"));
                        if (msgcode == null) {
                            displayShort("更新成功");
                            finish();
                        } else {
                            displayShort(msgcode);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show a failure toast; the values already set on user
                // are not rolled back.
                displayShort("更新失败");
            }
        });
    }


    private PopupWindow showSexPopWin;
    private TextView popTvSex;

    /**
     * The popup is built once and reused; its width is taken from ll_sex at the first show, so
     * later size changes of the row do not resize it.
     */
    private void showSexPopWin() {
        if (showSexPopWin == null) {
            popTvSex = new TextView(this);
            popTvSex.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                    .WRAP_CONTENT);
            popTvSex.setGravity(Gravity.CENTER);
            popTvSex.setLayoutParams(params);
            popTvSex.setTextSize(16);
            popTvSex.setClickable(true);
            popTvSex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showSexPopWin != null && showSexPopWin.isShowing()) {
                        showSexPopWin.dismiss();
                    }
                    // The tapped text is the label that was offered, so choosing it flips the sex:
                    // the woman label stores "0" and anything else "1", and isChanged lets commit
                    // send it.
                    String sex = popTvSex.getText().toString().trim();
                    tv_sex.setText(sex);
                    isChanged = true;
                    if (user != null) {
                        user.setSex(getString(R.string.woman).equals(sex) ? "0" : "1");
                    }
                }
            });
            showSexPopWin = new PopupWindow(popTvSex, ll_sex.getWidth(), LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            showSexPopWin.setOutsideTouchable(true);
            showSexPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .selector_btn_gray));
            showSexPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        // The popup offers the opposite of the current label. Example: tv_sex shows the man label,
        // so the popup offers woman; an empty label, as when sex was null, also offers woman.
        popTvSex.setText(getString(R.string.woman).equals(tv_sex.getText().toString().trim()) ?
                getString(R.string.man) : getString(R.string.woman));
        showSexPopWin.showAsDropDown(ll_sex);
    }
}

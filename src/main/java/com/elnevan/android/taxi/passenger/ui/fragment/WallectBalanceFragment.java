/*
 * Shows the cached user's balance and lets the user choose a recharge amount, then hands that
 * amount to the payment screen. Two listeners feed one field. The radio group stores a preset in
 * both money and checkedMoney. The free-text box overrides money whenever it holds non-blank text
 * and falls back to the preset when it is cleared. The submit button packs the current money into
 * a PayInfo and starts PayActivity with request code 503. The description link opens an HTML page,
 * and the history link is forwarded to the host activity.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.PayInfo;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.ui.activity.AppShowHtmlActivity;
import com.elnevan.android.taxi.passenger.ui.activity.PayActivity;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.weidget.ClearEditText;
import com.mivarex.utils.data.StringUtils;

/**
 * 我的钱包-》 我的余额
 */

public class WallectBalanceFragment extends BaseFragment implements View.OnClickListener{

    private TextView tv_money;//拥有余额
    private TextView tv_usedesc;//余额使用说明
    private TextView tv_history;//充值明细
    private RadioGroup rg_price;//可充值选项
    private ClearEditText et_price;//其他充值金额编辑框
    private Button bt_commit;//提交充值

    private User currentUser;
    private String money;//已选金额
    private String checkedMoney;//选中金额

    @Override
    public int getLayoutId() {
        return R.layout.frg_wallect_balance;
    }

    @Override
    protected void initViews(View view) {
        // The balance comes from the application-wide user object at view creation, so it shows
        // whatever was last stored there.
        currentUser= BaseApplication.getInstance().user;
        tv_money = (TextView) view.findViewById(R.id.wallect_balance_money);
        tv_usedesc = (TextView) view.findViewById(R.id.wallect_balance_usedesc);
        tv_history = (TextView) view.findViewById(R.id.wallect_balance_chognzhimingxi);
        rg_price = (RadioGroup) view.findViewById(R.id.wallect_balance_price);
        et_price = (ClearEditText) view.findViewById(R.id.wallect_balance_otherprice);
        bt_commit = (Button) view.findViewById(R.id.wallect_balance_quchognzhi);
        setListeners();

        // The value is prefixed with the yuan sign, so a stored "12.5" is shown as "¥12.5".
        tv_money.setText("¥"+currentUser.getRMBMoney());
    }

    private void setListeners(){
        tv_usedesc.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        rg_price.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed below leaves money unchanged, and the line after the switch
                // then copies that unchanged value into checkedMoney.
                switch (checkedId){
                    case R.id.wallect_balance_price30:
                        money="30";
                        break;
                    case R.id.wallect_balance_price50:
                        money="50";
                        break;
                    case R.id.wallect_balance_price100:
                        money="100";
                        break;
                }
                // checkedMoney remembers the preset so that clearing the custom box can restore
                // it.
                checkedMoney=money;
            }
        });

        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so " 80 " sets money to "80". Clearing the box with 50
                // selected sets money back to "50".
                String tmp=s.toString().trim();
                if(StringUtils.isEmpty(tmp)){
                    money=checkedMoney;
                }else{
                    money=tmp;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wallect_balance_usedesc://余额使用说明
                Intent intent =new Intent(getActivity(), AppShowHtmlActivity.class);
                // The page is shown by AppShowHtmlActivity, which reads the title and url extras.
                intent.putExtra("title",getString(R.string.yueshiyongshuoming));
                intent.putExtra("url","http://api.taxi.example:8061/BalanceIntroductions.htm");
                startActivity(intent);
                break;
            case R.id.wallect_balance_chognzhimingxi://充值明细
                // The recharge history screen is not opened here; the host activity receives code
                // 200 and decides.
                sendMsgToActivity(200);
                break;
            case R.id.wallect_balance_quchognzhi://去充值
                Intent intent2=new Intent(getActivity(), PayActivity.class);
                PayInfo payInfo=new PayInfo(1);
                // The amount is passed as the string money holds at the moment of the click.
                payInfo.setPay_price(money);
                intent2.putExtra("pay_info",payInfo);
                // Request code 503 must match the case in onActivityResult for the result to be
                // recognised.
                startActivityForResult(intent2,503);
                break;
        }
    }

    /***
     * 支付返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart only by request code; only 503, the code used for PayActivity, is
        // recognised.
        switch (requestCode){
            case 503:
                break;
        }
    }
}

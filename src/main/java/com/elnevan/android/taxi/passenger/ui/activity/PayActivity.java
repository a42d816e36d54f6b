/*
 * Entry activity for paying an order. It hosts a PayMainFragment and an optional coupon-picker
 * fragment in a fragment stack, and shows the outcome in PayResultActivity started for a result.
 * The fragments drive the flow through handMsg codes: opening coupons, returning a chosen coupon,
 * showing or closing the result, and a wallet recharge. onFinish sets RESULT_OK only on success
 * and always finishes.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.PayInfo;
import com.elnevan.android.taxi.passenger.entity.api.Coupons;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.PayMainFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.WallectCouponsFragment;
import com.mivarex.utils.system.FragmentStackManger;

/**
 * 描述: 进入支付流程入口Activity
 * <p>
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRAS_PAYINFO = "pay_info";

    /**
     * Message codes handled in handMsg to move between the payment steps.
     */
    public static final int WHAT_SHOWCOUPONSLISTFRAGMENT = 202;
    public static final int WHAT_COUPONS_SELECTED = 203;
    public static final int WHAT_PAYRESULT_CLOSED = 204;
    public static final int WHAT_PAYRESULT_SHOW = 205;
    public static final int WHAT_RECHAEGE_SUCCESS = 206;  // 钱包充值返回
    /**
     * Request code used to match the PayResultActivity reply in onActivityResult.
     */
    private final static int INTENT_CODE_PAYRESULT = 500;

    private PayInfo payInfo;
    private TextView tv_title;

    private PayMainFragment payMainFragment;
    private WallectCouponsFragment couponsFragment;

    /**
     * Copied from payMainFragment when the result is shown; it decides whether closing reports
     * RESULT_OK.
     */
    private boolean isPaySuccess = false;
    private String money;


    @Override
    public int getLayoutId() {
        return R.layout.aty_pay;
    }

    @Override
    public void init() {
        // The inherited stack manager must exist before any fragment is added to pay_content.
        fragmentStackManger = new FragmentStackManger(R.id.pay_content, getFragmentManager());
        payInfo = (PayInfo) getIntent().getSerializableExtra(EXTRAS_PAYINFO);
        initViews();
        showPayMainFragment();
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.title);

        findViewById(R.id.title_left).setOnClickListener(this);
        // The inherited title view is later used in handMsg to restore the title of the fragment
        // that comes back after popping.
        title_tv = tv_title;
    }

    private void showPayMainFragment() {
        payMainFragment = new PayMainFragment();
        payMainFragment.setTitleDesc(getString(R.string.zhifu));
        // The order details and the host activity are assigned directly on the fragment before it
        // is shown.
        payMainFragment.payInfo = payInfo;
        payMainFragment.activity = this;
        registerFragementListener(payMainFragment);
        fragmentStackManger.addFragment(payMainFragment);
        fragmentStackManger.showFragment(payMainFragment);
        tv_title.setText(getString(R.string.zhifu));
    }

    private void showCouponsFragment(Coupons bestCoupons) {
        couponsFragment = new WallectCouponsFragment();
        couponsFragment.setTitleDesc(getString(R.string.dachequan));
        registerFragementListener(couponsFragment);
        // Opens the coupon list in choose mode for the order's type, with the main fragment's best
        // coupon preselected.
        couponsFragment.isChoose = true;
        couponsFragment.coupons_type = payInfo.getOrderType();
        couponsFragment.selectCoupons = bestCoupons;
        fragmentStackManger.addFragment(couponsFragment);
        fragmentStackManger.showFragment(couponsFragment);
        tv_title.setText(getString(R.string.dachequan));
    }

    private void showPayResultFragment() {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("orderSerno", payInfo.getOrderSerno());
        intent.putExtra("isPaySuccess", isPaySuccess);
        intent.putExtra("money", money);
        startActivityForResult(intent, INTENT_CODE_PAYRESULT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply from the result screen closes payment; any other reply leaves this
        // activity open.
        if (requestCode == INTENT_CODE_PAYRESULT && resultCode == RESULT_OK) {
            onFinish(isPaySuccess);
        }
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case WHAT_SHOWCOUPONSLISTFRAGMENT:
                showCouponsFragment(payMainFragment.bestCoupons);
                break;

            case WHAT_COUPONS_SELECTED:
                // The chosen coupon is handed to the main fragment, and the coupon fragment is
                // popped by replace. The title then comes from whichever fragment is now current.
                payMainFragment.couponSeltcted(couponsFragment.selectCoupons);
                fragmentStackManger.showPreFragmentByReplace();
                BaseFragment currentFragment = (BaseFragment) fragmentStackManger.getCurrentFragment();
                String titleDesc = currentFragment.getTitleDesc();
                if (title_tv != null) {
                    title_tv.setText(titleDesc);
                }
                break;

            case WHAT_PAYRESULT_CLOSED:
                onFinish(isPaySuccess);
                break;

            case WHAT_PAYRESULT_SHOW:
                // The outcome and amount are copied before the result screen starts, because its
                // intent carries them.
                isPaySuccess = payMainFragment.payResult;
                money = payMainFragment.inputMoney;
                showPayResultFragment();
                break;
            case WHAT_RECHAEGE_SUCCESS:
                // A wallet recharge is always reported as success.
                onFinish(true);
                break;
        }
    }

    private void onFinish(boolean isPaySuccess) {
        if (isPaySuccess) {
            setResult(RESULT_OK);
        }
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // After a successful payment, back returns RESULT_OK; otherwise the inherited
                // onBack handles it.
                if (isPaySuccess) {
                    onFinish(isPaySuccess);
                } else {
                    onBack();
                }
                break;
        }
    }

}

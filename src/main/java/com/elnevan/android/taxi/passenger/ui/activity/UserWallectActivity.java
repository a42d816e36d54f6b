/*
 * Hosts the passenger wallet screens in one activity, with the title bar kept in step with the
 * visible fragment. init creates a fragment stack on wallect_content, wires the title bar and
 * shows WallectFragment as the first screen. handMsg maps the codes 200 to 204 to methods that
 * each build a fresh fragment, register it, push it onto the stack and show it. Each method gives
 * the fragment's title description and the title bar the same string resource, so the two always
 * match.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.fragment.WallectBalanceFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.WallectCouponsFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.WallectFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.WallectJinDouFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.WallectJinDouHistoryFragment;
import com.elnevan.android.taxi.passenger.ui.fragment.WallectRechargeHistoryFragment;
import com.mivarex.utils.system.FragmentStackManger;

/**
 * 个人钱包界面
 */
public class UserWallectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are msg.what codes routed through handMsg. The values 200–204 do not overlap the 0–5,
     * 101 and 102 used by the login activity.
     */
    public static final int WHAT_SHOWBALANCE = 201;          //显示钱包余额Fragment


    public static final int WHAT_SHOWRECHARGE = 200;          //显示充值明细Fragment
    public static final int WHAT_SHOWJINDOU = 202;          //显示金豆Fragment
    public static final int WHAT_SHOWCOUPONS = 203;          //显示大车券Fragment
    public static final int WHAT_SHOWJINDOU_HISTORY = 204;          //显示金豆历史


    private TextView tv_title;


    @Override
    public int getLayoutId() {
        return R.layout.aty_user_wallect;
    }


    @Override
    public void init() {
        // The stack must exist before showMainFragment adds to it, and initViews must run first
        // because showMainFragment sets tv_title.
        fragmentStackManger = new FragmentStackManger(R.id.wallect_content, getFragmentManager());
        initViews();
        showMainFragment();
    }


    private void initViews() {
        tv_title = (TextView) findViewById(R.id.title);
        findViewById(R.id.title_left).setOnClickListener(this);
        // Exposes the same title view to the base class through the inherited title_tv field.
        title_tv = tv_title;
    }


    @Override
    protected void handMsg(Message msg) {
        // The base handler runs first; codes not listed below get no handling in this class.
        super.handMsg(msg);
        switch (msg.what) {
            case WHAT_SHOWBALANCE: // 显示个人钱包余额Fragment
                showWallectBalaceFragment();
                break;
            case WHAT_SHOWRECHARGE: // 显示充值明细
                showRechargeFragment();
                break;
            case WHAT_SHOWJINDOU: // 显示金豆Fragment
                showJinDouFragment();
                break;
            case WHAT_SHOWCOUPONS: // 显示大车券Fragment
                showCouponsFragment();
                break;
            case WHAT_SHOWJINDOU_HISTORY:
                showJindouHistoryFragment();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left: // 标题栏左侧按钮点击
                // The left title button delegates to the inherited onBack, which decides what
                // going back means for the fragment stack.
                onBack();
                break;
        }
    }


    /**
     * 显示默认Fragment
     */
    private void showMainFragment() {
        WallectFragment wallectFragment = new WallectFragment();
        // The same resource is used for the fragment's title description and the title bar, so the
        // two agree.
        wallectFragment.setTitleDesc(getString(R.string.dacheqianbao));
        registerFragementListener(wallectFragment);
        // A new instance is added on every call; nothing here checks whether one is already on the
        // stack.
        fragmentStackManger.addFragment(wallectFragment);
        fragmentStackManger.showFragment(wallectFragment);
        tv_title.setText(getString(R.string.dacheqianbao));
    }


    /**
     * 显示个人钱包余额Fragment
     */
    private void showWallectBalaceFragment() {
        // Reached by WHAT_SHOWBALANCE (201). It follows the same build, register, add, show and
        // retitle steps as the main screen.
        WallectBalanceFragment wallectBalanceFragment = new WallectBalanceFragment();
        wallectBalanceFragment.setTitleDesc(getString(R.string.qianbaoyue));
        registerFragementListener(wallectBalanceFragment);
        fragmentStackManger.addFragment(wallectBalanceFragment);
        fragmentStackManger.showFragment(wallectBalanceFragment);
        tv_title.setText(getString(R.string.qianbaoyue));
    }


    /**
     * 显示充值明细Fragment
     */
    private void showRechargeFragment() {
        // Reached by WHAT_SHOWRECHARGE (200) and titled with the recharge-details string.
        WallectRechargeHistoryFragment rechargeDetailsFragment = new WallectRechargeHistoryFragment();
        rechargeDetailsFragment.setTitleDesc(getString(R.string.chongzhimingxi));
        registerFragementListener(rechargeDetailsFragment);
        fragmentStackManger.addFragment(rechargeDetailsFragment);
        fragmentStackManger.showFragment(rechargeDetailsFragment);
        tv_title.setText(getString(R.string.chongzhimingxi));
    }


    /**
     * 显示金豆Fragment
     */
    private void showJinDouFragment() {
        // Reached by WHAT_SHOWJINDOU (202).
        WallectJinDouFragment jinDouFragment = new WallectJinDouFragment();
        jinDouFragment.setTitleDesc(getString(R.string.wodejindou));
        registerFragementListener(jinDouFragment);
        fragmentStackManger.addFragment(jinDouFragment);
        fragmentStackManger.showFragment(jinDouFragment);
        tv_title.setText(getString(R.string.wodejindou));
    }

    /**
     * Reached by WHAT_SHOWCOUPONS (203). It pushes the coupon list screen, titled with the
     * dachequan string.
     */
    private void showCouponsFragment() {
        WallectCouponsFragment couponsFragment = new WallectCouponsFragment();
        couponsFragment.setTitleDesc(getString(R.string.dachequan));
        registerFragementListener(couponsFragment);
        fragmentStackManger.addFragment(couponsFragment);
        fragmentStackManger.showFragment(couponsFragment);
        tv_title.setText(getString(R.string.dachequan));
    }

    /**
     * 显示金豆历史记录的界面
     */
    private void showJindouHistoryFragment() {
        // Reached by WHAT_SHOWJINDOU_HISTORY (204). It pushes the history screen, titled with the
        // jindoumingxi string.
        WallectJinDouHistoryFragment jinDouHistoryFragment = new WallectJinDouHistoryFragment();
        jinDouHistoryFragment.setTitleDesc(getString(R.string.jindoumingxi));
        registerFragementListener(jinDouHistoryFragment);
        fragmentStackManger.addFragment(jinDouHistoryFragment);
        fragmentStackManger.showFragment(jinDouHistoryFragment);
        tv_title.setText(getString(R.string.jindoumingxi));
    }

}

/*
 * Lets the user pick a home, a company and one other address, and keeps them in the AddressDao
 * database. initViews shows the stored name for each kind. A row tap then records which kind is
 * being chosen and opens PlaceChooseActivity for a result. When that activity returns OK,
 * onActivityResult shows the picked place's name under the chosen kind, sets its type and adds it
 * to the database. Types are 1 for home, 2 for company and 3 for other.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.db.dao.AddressDao;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.ui.activity.PlaceChooseActivity;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;

import java.util.List;

public class SettingSetAddressFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Three distinct request codes, one per row; onActivityResult reacts only to these.
     */
    private static final int REQUEST_CODE_HOME = 0x0190;
    private static final int REQUEST_CODE_COMPANY = 0x0191;
    private static final int REQUEST_CODE_OTHER = 0x0192;

    /**
     * Set by goChooseAddrPage just before the picker opens, and read by onActivityResult instead
     * of requestCode to decide which kind a result belongs to; it holds 0 until a row is tapped,
     * and 0 falls to the other branch.
     */
    private int currentRequeCode;

    private LinearLayout ll_home;
    private TextView tv_home_desc;
    private LinearLayout ll_company;
    private TextView tv_company_desc;
    private LinearLayout ll_other;
    private TextView tv_other_desc;

    @Override
    public int getLayoutId() {
        return R.layout.frg_setting_setaddr;
    }

    @Override
    protected void initViews(View view) {
        ll_home = (LinearLayout) view.findViewById(R.id.addr_used_home);
        tv_home_desc = (TextView) view.findViewById(R.id.addr_used_home_desc);

        ll_company = (LinearLayout) view.findViewById(R.id.addr_used_company);
        tv_company_desc = (TextView) view.findViewById(R.id.addr_used_company_desc);

        ll_other = (LinearLayout) view.findViewById(R.id.addr_used_other);
        tv_other_desc = (TextView) view.findViewById(R.id.addr_used_other_desc);

        refreshAddrsView();
        setListeners();
    }

    /**
     * Each kind shows only the first entry the DAO returns for its type, and an empty list leaves
     * that row's text as the layout set it.
     */
    private void refreshAddrsView() {
        AddressDao addressDao = new AddressDao(getActivity());

        List<AddressInfo> companys = addressDao.getAddrListByType(2);
        if (companys.size() > 0) {
            AddressInfo company = companys.get(0);
            tv_company_desc.setText(company.getName());
            companys.clear();
        }

        List<AddressInfo> homes = addressDao.getAddrListByType(1);
        if (homes.size() > 0) {
            AddressInfo home = homes.get(0);
            tv_home_desc.setText(home.getName());
            homes.clear();
        }

        List<AddressInfo> others = addressDao.getAddrListByType(3);
        if(others.size() > 0){
            AddressInfo other = others.get(0);
            tv_other_desc.setText(other.getName());
            others.clear();
        }
    }

    private void setListeners(){
        ll_home.setOnClickListener(this);
        ll_company.setOnClickListener(this);
        ll_other.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addr_used_home:
                goChooseAddrPage(REQUEST_CODE_HOME);
                break;
            case R.id.addr_used_company:
                goChooseAddrPage(REQUEST_CODE_COMPANY);
                break;
            case R.id.addr_used_other:
                goChooseAddrPage(REQUEST_CODE_OTHER);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case REQUEST_CODE_HOME:
            case REQUEST_CODE_COMPANY:
            case REQUEST_CODE_OTHER:
                // A cancelled pick or any other result code changes nothing.
                if(resultCode == getActivity().RESULT_OK){
                    AddressInfo addrInfo= (AddressInfo) data.getSerializableExtra(PlaceChooseActivity.INTENT_DATA_ADDR);
                    // Starts as other (3) and becomes 1 or 2 when the remembered row is home or
                    // company; for example, after a tap on the company row the name goes to
                    // tv_company_desc and the address is saved with type 2.
                    int newtype = 3;
                    if(currentRequeCode == REQUEST_CODE_HOME){
                        newtype = 1;
                        tv_home_desc.setText(addrInfo.getName());
                    }else if(currentRequeCode == REQUEST_CODE_COMPANY){
                        newtype = 2;
                        tv_company_desc.setText(addrInfo.getName());
                    }else{
                        tv_other_desc.setText(addrInfo.getName());
                    }
                    addrInfo.setType(newtype);

                    //添加到数据库
                    AddressDao addressDao = new AddressDao(getActivity());
                    // A new DAO is created for each write, as in refreshAddrsView.
                    addressDao.addNewAddress(addrInfo);
                }
                break;
        }
    }

    private void goChooseAddrPage(int code){
        currentRequeCode = code;
        Intent addrSearchIntent = new Intent(getActivity(), PlaceChooseActivity.class);
        startActivityForResult(addrSearchIntent, code);
    }
}

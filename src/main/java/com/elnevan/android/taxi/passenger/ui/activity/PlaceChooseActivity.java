/*
 * Lets the user pick an address and returns the choice under INTENT_DATA_ADDR after saving it
 * locally. The list starts with saved history, or with POIs around a passed-in point, and is
 * replaced by Baidu keyword suggestions as the user types. When showused is set it also shows
 * home, company and other slots read from AddressDao by type. A filled slot returns at once; an
 * empty one opens a nested PlaceChooseActivity, whose result is saved with the slot's type.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.db.dao.AddressDao;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.ui.adapter.PlaceListAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.view.SpaceItemDecoration;
import com.elnevan.android.taxi.passenger.ui.weidget.ClearEditText;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.List;

/**
 * 下单地点选择页面
 *
 */
public class PlaceChooseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: EXTRA_ADDR carries an AddressInfo starting point, and EXTRA_SHOWUSED a
     * boolean for the used-address slots.
     */
    public static String EXTRA_ADDR = "address";
    public static String EXTRA_SHOWUSED = "showused";

    /**
     * Key under which the chosen AddressInfo is put into the result intent; onActivityResult reads
     * it back from a nested chooser.
     */
    public static String INTENT_DATA_ADDR = "addr_selected";

    private RecyclerView rcy_suglist;

    private PlaceListAdapter adapter;
    private ClearEditText et_key;
    private String city;
    private AddressInfo currentAddr;

    private LinearLayout ll_home, ll_company, ll_other;
    private TextView tv_home, tv_company, tv_other;
    private ImageView iv_comedit, iv_homeedit, iv_otheredit;

    /**
     * Hold the first address of types 1, 2 and 3; set in showAddressUsedView and replaced in
     * onActivityResult.
     */
    private AddressInfo homeAddr, compayAddr, otherAddr;
    /**
     * Remembers which slot (home, company or other) the nested chooser was opened for.
     * onActivityResult picks the slot from requestCode, not from this.
     */
    private int currentAddCode;

    /**
     * 是否需要显示用户常用的地址，如家、公司、其他
     * 他默认为false，如果需要显示，需要手动设置为true
     */
    private boolean isShowUsed = false;
    @Override
    public int getLayoutId() {
        return R.layout.aty_palce_choose;
    }

    /**
     * Request codes for the nested chooser; onActivityResult maps 100, 101 and 102 to stored types
     * 1, 2 and 3.
     */
    public static final int CODE_HOME = 100;
    public static final int CODE_COMPANY = 101;
    public static final int CODE_OTHER = 102;


    @Override
    public void init() {
        initHandler();
        city = BaseApplication.getInstance().current_city;
        if (getIntent().hasExtra(EXTRA_ADDR)) {
            currentAddr = (AddressInfo) getIntent().getExtras().get(EXTRA_ADDR);
        }
        if (getIntent().hasExtra(EXTRA_SHOWUSED)) {
            isShowUsed = getIntent().getBooleanExtra(EXTRA_SHOWUSED, false);
        }
        // initBdmapUtils runs before the two listener setups and initViews, all of which call
        // bdMapUtils; the reverseGeoCode in initViews answers through the listener registered in
        // startGecoder.
        initBdmapUtils();
        startSuggestionResult();
        startGecoder();
        initViews();
    }

    protected void initViews() {
        // 标题
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.weizhixuanze);
        findViewById(R.id.title_left).setOnClickListener(this);
        // 列表RecyclerView
        rcy_suglist = (RecyclerView) findViewById(R.id.place_choose_list);
        // 关键字输入框
        et_key = (ClearEditText) findViewById(R.id.place_choose_key);


        //************* 常用地址***************
        ll_company = (LinearLayout) findViewById(R.id.addr_used_company);
        ll_home = (LinearLayout) findViewById(R.id.addr_used_home);
        ll_other = (LinearLayout) findViewById(R.id.addr_used_other);
        tv_home = (TextView) findViewById(R.id.addr_used_home_desc);
        tv_company = (TextView) findViewById(R.id.addr_used_company_desc);
        tv_other = (TextView) findViewById(R.id.addr_used_other_desc);
        iv_comedit = (ImageView) findViewById(R.id.addr_used_company_edit);
        iv_homeedit = (ImageView) findViewById(R.id.addr_used_home_edit);
        iv_otheredit = (ImageView) findViewById(R.id.addr_used_other_edit);

        // Slots stay hidden unless the caller passed showused=true; a nested chooser from
        // goChooseAddrPage gets no extras, so it never shows them.
        if (isShowUsed) {
            showAddressUsedView();
        }

        // 添加分隔线
        InitView.initVritalReclyView(this, rcy_suglist);
        rcy_suglist.addItemDecoration(new SpaceItemDecoration(0, 0, 0, 2));
        adapter = new PlaceListAdapter(this);
        rcy_suglist.setAdapter(adapter);
        // Listeners are attached before the data step below, so setText on et_key fires
        // afterTextChanged; that watcher skips the suggestion request because the key matches
        // currentAddr's name.
        setListeners();

        // 数据赋值
        if (currentAddr == null || currentAddr.getLatLng() == null) {
            // 初始化地址历史数据（类型0：历史）
            AddressDao dao = new AddressDao(this);
            List<AddressInfo> historyAddrs = dao.getAddrListByType(0);
            adapter.replace(historyAddrs);
        } else {
            // 根据相应地点找出底下的POI信息
            et_key.setText(currentAddr.getName());
            bdMapUtils.reverseGeoCode(currentAddr.getLatLng());
        }
    }

    private void showAddressUsedView() {
        ll_company.setVisibility(View.VISIBLE);
        ll_home.setVisibility(View.VISIBLE);
        ll_other.setVisibility(View.VISIBLE);
        AddressDao dao = new AddressDao(this);
        // 类型：1 家，2 公司，3 其他
        List<AddressInfo> list = dao.getAddrListByType(2);
        // Only the first entry of each type is used, and later entries of the same type are
        // ignored.
        if (list.size() > 0) {
            compayAddr = list.get(0);
            list.clear();
        }
        list = dao.getAddrListByType(1);
        if (list.size() > 0) {
            homeAddr = list.get(0);
            list.clear();
        }
        list = dao.getAddrListByType(3);
        if (list.size() > 0) {
            otherAddr = list.get(0);
            list.clear();
        }

        refreshUsedAddr();

    }

    /**
     * Sets the text for each slot that has an address and hides its edit icon; a null slot keeps
     * whatever the layout shows.
     */
    private void refreshUsedAddr() {
        if (compayAddr != null) {
            tv_company.setText(compayAddr.getName());
            iv_comedit.setVisibility(View.GONE);
        }
        if (homeAddr != null) {
            tv_home.setText(homeAddr.getName());
            iv_homeedit.setVisibility(View.GONE);
        }
        if (otherAddr != null) {
            tv_other.setText(otherAddr.getName());
            iv_otheredit.setVisibility(View.GONE);
        }
    }


    private void startSuggestionResult() {
        bdMapUtils.initSuggestionSearch(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // Each suggestion batch replaces the whole list, including any history or POI
                // entries shown before.
                List<AddressInfo> addressInfos = ModuleUtils.convertSugListToAddresList
                        (suggestionResult.getAllSuggestions());
                adapter.replace(addressInfos);
            }
        });
    }

    private void startGecoder() {
        bdMapUtils.initGeocoder(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Fires after the reverseGeoCode call in initViews; in that branch these POIs are
                // the list's first contents.
                adapter.replace(ModuleUtils.convertPoiListToAddresList(reverseGeoCodeResult.getPoiList()));
            }
        });
    }


    private void setListeners() {
        ll_company.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        ll_other.setOnClickListener(this);
        et_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                // 关键字与当前地址名称相同，则不请求suggestion
                if (!StringUtils.isEmpty(key) && (currentAddr == null || !key.equals(currentAddr.getName()))) {
                    bdMapUtils.requestSuggestion(key, city);
                }
            }
        });

        // adapter list item 监听
        adapter.setListener(new PlaceListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(AddressInfo info) {
                palceSelected(info);
            }
        });
    }


    /**
     * 地址选定回调
     */
    private void palceSelected(AddressInfo info) {
        // Only name, address, latitude and longitude are copied into a new object, so fields such
        // as the type are not carried into the saved entry or the result.
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.setName(info.getName());
        addressInfo.setAddr(info.getAddr());
        addressInfo.setLati(info.getLati());
        addressInfo.setLongi(info.getLongi());
        // 本地插入地址列表
        AddressDao dao = new AddressDao(this);
        // Every pick is stored through addNewAddress before returning, including a tap on a filled
        // home, company or other slot.
        dao.addNewAddress(addressInfo);
        // 返回前页
        Intent data = new Intent();
        data.putExtra(INTENT_DATA_ADDR, addressInfo);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * No extras are passed, so the nested chooser starts from history with no slots; its pick
     * comes back to onActivityResult under this request code.
     */
    private void goChooseAddrPage(int code) {
        currentAddCode = code;
        Intent intent = new Intent(this, PlaceChooseActivity.class);
        this.startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_HOME:
            case CODE_COMPANY:
            case CODE_OTHER:
                // A cancelled or failed pick is ignored, and the slot stays empty.
                if (resultCode != RESULT_OK) {
                } else {
                    // Example: code 100 with RESULT_OK sets type 1 and homeAddr. The nested
                    // chooser already stored its own copy, and this one is stored again with the
                    // type before refreshUsedAddr updates the home text.
                    AddressInfo info = (AddressInfo) data.getSerializableExtra(INTENT_DATA_ADDR);
                    int type;
                    if (requestCode == CODE_HOME) {
                        type = 1;
                        homeAddr = info;
                    } else if (requestCode == CODE_COMPANY) {
                        type = 2;
                        compayAddr = info;
                    } else {
                        type = 3;
                        otherAddr = info;
                    }
                    info.setType(type);
                    AddressDao dao = new AddressDao(this);
                    dao.addNewAddress(info);
                    refreshUsedAddr();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A filled slot returns its address right away; an empty one opens the nested chooser with
        // that slot's code.
        switch (v.getId()) {
            case R.id.addr_used_home:
                if (homeAddr != null) {
                    palceSelected(homeAddr);
                }else{
                    goChooseAddrPage(CODE_HOME);
                }
                break;
            case R.id.addr_used_company:
                if (compayAddr != null) {
                    palceSelected(compayAddr);
                }else{
                    goChooseAddrPage(CODE_COMPANY);
                }
                break;
            case R.id.addr_used_other:
                if (otherAddr != null) {
                    palceSelected(otherAddr);
                }else{
                    goChooseAddrPage(CODE_OTHER);
                }
                break;
            // The back arrow finishes without setting a result.
            case R.id.title_left:
                finish();
                break;
        }
    }
}

/*
 * Shows one driver's profile, fetched by the id in the launching intent, above a paged list with
 * two tabs: evaluations and trip photos. init reads the id, requests the driver details and checks
 * the evaluation tab. List requests only go out once driver is set, because refreshConten does
 * nothing until then; refreshDriverView then loads the current tab. Both tabs share one
 * RecyclerView, the currentContent flag, isRefresh, and per-tab page counters that start at 1 and
 * rise after each non-empty page. Completion handlers replace the list contents after a
 * pull-to-refresh and append otherwise.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.entity.api.Driver;
import com.elnevan.android.taxi.passenger.entity.api.DriverEvaResult;
import com.elnevan.android.taxi.passenger.entity.api.DriverEvaluation;
import com.elnevan.android.taxi.passenger.entity.api.DriverImgs;
import com.elnevan.android.taxi.passenger.ui.adapter.DriverEvaluaAdapter;
import com.elnevan.android.taxi.passenger.ui.adapter.DriverImgAdapter;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.elnevan.android.taxi.passenger.ui.view.SpaceItemDecoration;
import com.elnevan.android.taxi.passenger.ui.weidget.AutoLoadRecyclerView;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomFiveStars;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：司机信息
 **/
public class DriverInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Driver id read from the intent extra; the details and evaluation requests are keyed by it.
     */
    private String              extras_driverid;
    public static final String EXTRAS_DRIVERID = "driver_id";

    private Driver        driver;
    private CustomFiveStars level;
    private RadioGroup      rg_con;
    private RadioButton     rb_pl;
    private TextView        tv_driver;
    private TextView        tv_accept;
    private ImageView       iv_icon;
    private SwipeRefreshLayout swp_refresh;
    private AutoLoadRecyclerView rcy_list;
    private LinearLayout       ll_noncontent;

    /**
     * Chooses which request refreshConten issues and which page counter a pull-to-refresh resets.
     */
    private int currentContent = 0;//0评论，1出车照片

    /**
     * One shared instance, so the photo tab can remove it before adding it again and spacing never
     * stacks on repeated tab switches.
     */
    private final SpaceItemDecoration imgDecoration = new SpaceItemDecoration(2, 2, 2, 2);

    private List<DriverEvaluation> evaList;
    private DriverEvaluaAdapter evaluaAdapter;

    private DriverImgAdapter imgAdapter;
    private List<DriverImgs.ResultEntity> imgList;

    /**
     * Next page to request per tab; the value 1 also marks "first page", the only case where an
     * empty or failed result shows the no-content view.
     */
    private int plIndex=1;
    private int ckIndex=1;

    /**
     * Set by pull-to-refresh so the next non-empty page replaces the list instead of appending;
     * every completion path and the no-driver path clear it.
     */
    private boolean isRefresh=false;

    @Override
    public int getLayoutId() {
        return R.layout.aty_driver_info;
    }


    @Override
    public void init() {
        // Lists exist before the adapters are built, because plChecked and ckChecked hand these
        // same lists to setList.
        evaList=new ArrayList<DriverEvaluation>();
        imgList=new ArrayList<DriverImgs.ResultEntity>();
        extras_driverid=getIntent().getStringExtra(EXTRAS_DRIVERID);
        initViews();
        setListeners();
        // With no id no request is made, driver stays null, and neither tab ever loads.
        if (!StringUtils.isEmpty(extras_driverid)){
            getDriverInfo();
        }
        // Runs after setListeners so the change listener fires plChecked; its load is a no-op
        // until the driver arrives.
        rb_pl.setChecked(true);
    }

    /**
     * Called on success and on error (with null); only the first element of Result is used, and
     * any parse error is caught and printed, leaving driver null.
     */
    private void getDriverInfoComplete(String jsonStr){
        dismissWaittingDialog();
        if (!StringUtils.isEmpty(jsonStr)){
            try{
                JSONObject object=new JSONObject(jsonStr);
                if (object.has("Result")&&object.getJSONArray("Result").length()>0){
                    driver=(Driver) GsonUtils.fromJsonArray(object.getString("Result"), Driver.class).get(0);
                    refreshDriverView();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void refreshDriverView(){
        ImageLoader.getInstance().displayImage(driver.getHeadImg(), iv_icon, InitView.getDisplayOptions());
        tv_driver.setText("车牌:"+driver.getCarNo());
        tv_accept.setText("接单："+driver.getSuccess());
        // An empty service level shows 0 stars; a non-numeric one throws inside the caller's try
        // block, which catches it.
        level.show(Integer.parseInt(StringUtils.isEmpty(driver.getServiceLevel())?"0":driver.getServiceLevel()));
        // Loads the first page of whichever tab is selected now that the driver is known.
        refreshConten();
    }

    private void setListeners(){
        swp_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh=true;
                // Only the visible tab's counter returns to 1; the other tab keeps its pages.
                if (currentContent==0){
                    plIndex=1;
                }else{
                    ckIndex=1;
                }
                refreshConten();
            }
        });

        rg_con.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.driver_info_rb_pl:
                        plChecked();
                        break;
                    case R.id.driver_info_rb_ck:
                        ckChecked();
                        break;
                }
            }
        });

        rcy_list.setLoadMoreListener(new AutoLoadRecyclerView.LoadMoreListener() {
            @Override
            public void loadMore() {
                // Requests the current counter's page; isRefresh is false here, so results are
                // appended.
                refreshConten();
            }
        });
    }

    /**
     * Switches the shared list to a 2-column grid; the adapter is built once over imgList, and
     * data is fetched only when that list is empty, so switching tabs keeps loaded pages.
     */
    private void ckChecked(){
        showDataView(true);
        currentContent=1;
        InitView.initGridReclyView(this,2,rcy_list);
        if (imgAdapter==null){
            imgAdapter=new DriverImgAdapter(this);
            imgAdapter.setList(imgList);
        }
        rcy_list.setAdapter(imgAdapter);
        // Removing first keeps exactly one copy of the decoration attached.
        rcy_list.removeItemDecoration(imgDecoration);
        rcy_list.addItemDecoration(imgDecoration);
        if (imgList.size()==0){
            refreshConten();
        }
    }

    private void plChecked(){
        showDataView(true);
        currentContent=0;
        InitView.initVritalReclyView(this, rcy_list);
        // Evaluations use a vertical list without the photo spacing.
        rcy_list.removeItemDecoration(imgDecoration);
        if (evaluaAdapter==null){
            evaluaAdapter=new DriverEvaluaAdapter(this);
            evaluaAdapter.setList(evaList);
        }
        rcy_list.setAdapter(evaluaAdapter);
        if (evaList.size()==0){
            refreshConten();
        }
    }

    /**
     * Requests nothing until driver is loaded; the photo request needs the driver's car number.
     */
    private void refreshConten(){
        if (driver!=null){
            if (currentContent==0){
                getDriverPl();
            }else{
                getDriverImgs();
            }
        }else{
            // Clears the refresh state so a pull before the driver loads does not leave the
            // spinner running.
            isRefresh=false;
            swp_refresh.setRefreshing(false);
        }
    }

    private void getDriverInfo(){
        // Dismissed in getDriverInfoComplete on both the success and error paths.
        showWaittingDialog(null,true);
        PlatformApi.getDriverDetails(extras_driverid, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                getDriverInfoComplete(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDriverInfoComplete(null);
            }
        });
    }

    private void getDriverPl(){
        PlatformApi.getDriverEvaluationList(null,extras_driverid,plIndex,new Response.Listener(){

            @Override
            public void onResponse(Object response) {
                getPlComplete(response.toString());
            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                getPlComplete(null);
            }
        });
    }

    /**
     * Stops the spinner, then handles three outcomes: failure, empty page or data. Failure or an
     * empty page only shows the no-content view on page 1; for example, an empty page 3 leaves
     * plIndex at 3 and the list unchanged.
     */
    private void getPlComplete(String jsonResult){
        if (swp_refresh.isRefreshing()){
            swp_refresh.setRefreshing(false);
        }
        if (StringUtils.isEmpty(jsonResult)){
            isRefresh=false;
            if (plIndex==1){
                showDataView(false);
            }
        }else{
            DriverEvaResult driverEvaResult= GsonUtils.getObj(jsonResult,DriverEvaResult.class);
            if (driverEvaResult!=null&&driverEvaResult.getResult()!=null&&driverEvaResult.getResult().size()>0){
                showDataView(true);
                // The counter advances only after a non-empty page, so a failed page is asked for
                // again with the same number.
                plIndex++;
                if (isRefresh){
                    isRefresh=false;
                    evaluaAdapter.replace(driverEvaResult.getResult());
                }else{
                    evaluaAdapter.appendList(driverEvaResult.getResult());
                }
            }else{
                isRefresh=false;
                if (plIndex==1){
                    showDataView(false);
                }
            }
        }
    }

    /**
     * Swaps between the list container and the no-content layout; exactly one is visible.
     */
    private void showDataView(boolean isHasDat){
        if (isHasDat){
            ll_noncontent.setVisibility(View.GONE);
            swp_refresh.setVisibility(View.VISIBLE);
        }else{
            ll_noncontent.setVisibility(View.VISIBLE);
            swp_refresh.setVisibility(View.GONE);
        }
    }

    private void getDriverImgs(){
        // Photos are looked up by the driver's car number rather than the id, which is why this
        // needs driver to be loaded.
        PlatformApi.getDriverImgs(driver.getCarNo(),ckIndex,new Response.Listener(){

            @Override
            public void onResponse(Object response) {
                getDriverImgsComplete(response.toString());
            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                getDriverImgsComplete(null);
            }
        });
    }

    /**
     * Same flow as getPlComplete but with ckIndex and imgAdapter; it also dismisses the waiting
     * dialog.
     */
    private void getDriverImgsComplete(String jsonResult){
        dismissWaittingDialog();
        if (swp_refresh.isRefreshing()){
            swp_refresh.setRefreshing(false);
        }
        if (StringUtils.isEmpty(jsonResult)){
            isRefresh=false;
            if (ckIndex==1){
                showDataView(false);
            }
        }else{
            DriverImgs driverImgs= GsonUtils.getObj(jsonResult,DriverImgs.class);
            if (driverImgs!=null&&driverImgs.getResult()!=null&&driverImgs.getResult().size()>0){
                showDataView(true);
                ckIndex++;
                if (isRefresh){
                    isRefresh=false;
                    imgAdapter.replace(driverImgs.getResult());
                }else{
                    imgAdapter.appendList(driverImgs.getResult());
                }
            }else{
                isRefresh=false;
                if (ckIndex==1){
                    showDataView(false);
                }
            }
        }
    }

    /**
     * Must run before setListeners and before any request, since those use the views found here.
     */
    private void initViews(){
        ((TextView)findViewById(R.id.title)).setText(R.string.sijixinxi);
        findViewById(R.id.title_left).setOnClickListener(this);
        iv_icon=(ImageView)findViewById(R.id.driver_info_icon);
        tv_driver=(TextView)findViewById(R.id.driver_info_carno);
        tv_accept=(TextView)findViewById(R.id.driver_info_accept);
        level=(CustomFiveStars) findViewById(R.id.driver_info_level);
        rg_con=(RadioGroup)findViewById(R.id.driver_info_rg_con);
        rb_pl=(RadioButton)findViewById(R.id.driver_info_rb_pl);

        swp_refresh=(SwipeRefreshLayout)findViewById(R.id.driver_info_refresh);
        rcy_list=(AutoLoadRecyclerView) findViewById(R.id.driver_info_rcy_list);
        ll_noncontent=(LinearLayout)findViewById(R.id.nocontent);

        InitView.initSwipeRefreshLayout(swp_refresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
        }
    }
}

/*
 * Shows the cost breakdown of an ESpecarCost received as a serializable intent extra: the total
 * price on top and one label/value row per entry of its totalLists string. init needs the cost
 * extra to be present, since it is dereferenced directly. showEstimatedCost splits the string on
 * "&" into entries and each entry on "|" into label, value and an optional third field that
 * switches the row to the highlight color. The first entry is drawn last.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.ESpecarCost;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.mivarex.utils.system.DensityUtils;

/**
 * 描述：费用明细界面
 **/
public class OrderCostDetailsActivity extends BaseActivity implements View.OnClickListener {

    public static String EXTRAS_COST="cost";
    public static String EXTRAS_CARTYPE="cartype";//哪一种类型的车型

    /**
     * Defaults to the soft special-car type and is overridden when the intent carries
     * EXTRAS_CARTYPE.
     */
    private String cartype=Constants.CARTYPE_SPECAR_SOFT+"";
    private ESpecarCost cost;

    private TextView     tv_total;
    private TextView     tv_rule;
    private LinearLayout ll_desc;

    @Override
    public int getLayoutId() {
        return R.layout.aty_order_cost;
    }

    @Override
    public void init() {
        cost=(ESpecarCost)getIntent().getSerializableExtra(EXTRAS_COST);
        if (getIntent().hasExtra(EXTRAS_CARTYPE)){
            cartype=getIntent().getStringExtra(EXTRAS_CARTYPE);
        }
        initViews();
        tv_total.setText(""+cost.getReturnList().getTotalPrice());
        showEstimatedCost(cost.getReturnList().getTotalLists());
    }

    private void initViews(){
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.feiyongmingxi));
        findViewById(R.id.title_left).setOnClickListener(this);
        tv_total=(TextView)findViewById(R.id.order_cost_totalcost);
        tv_rule=(TextView)findViewById(R.id.order_cost_rule);
        ll_desc=(LinearLayout)findViewById(R.id.order_cost_desc);
        tv_rule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * 显示预估费用
     * @param str
     */
    private void showEstimatedCost(String str){
        // Clears old rows so calling this again does not duplicate them.
        ll_desc.removeAllViews();
        String list[]=str.split("&");
        int lineLen=list.length;
        if (lineLen>=1){
            // A last entry shorter than 3 characters is dropped by shrinking lineLen.
            if (list[lineLen-1].length()<3){
                lineLen=lineLen-1;
            }
            // Layout params are shared by all rows; label and value each take weight 1, splitting
            // the row width in half.
            LinearLayout.LayoutParams container_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container_params.gravity= Gravity.CENTER_VERTICAL;
            LinearLayout.LayoutParams label_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
            label_params.weight=1;
            int padding= DensityUtils.dip2px(this, 3);
            // Indices run 1..lineLen and index lineLen maps to entry 0, so entry 0 comes last. For
            // "Total|30|x&Base|10&Km|20" the rows are Base 10, Km 20, then Total 30 in highlight
            // color.
            for (int i=1;i<=lineLen;i++){
                LinearLayout ll_container=new LinearLayout(this);
                ll_container.setLayoutParams(container_params);
                ll_container.setOrientation(LinearLayout.HORIZONTAL);
                ll_container.setPadding(0,padding,0,padding);

                TextView tv_desc=new TextView(this);
                tv_desc.setLayoutParams(label_params);
                tv_desc.setGravity(Gravity.LEFT);
                tv_desc.setTextSize(14);

                TextView tv_content=new TextView(this);
                tv_content.setLayoutParams(label_params);
                tv_content.setGravity(Gravity.RIGHT);
                tv_content.setTextSize(14);

                int currlo=i;
                if (i==lineLen){
                    currlo=0;
                    tv_content.setId(0);
                }
                // Empty entries, such as one between two "&", produce no row.
                if (list[currlo]==null||"".equals(list[currlo])){
                    continue;
                }
                String contens[]=list[currlo].split("\\|");
                // Three or more fields mark the row as highlighted.
                if (contens.length>2){
                    tv_desc.setTextColor(getResources().getColor(R.color.label_show_extrude));
                    tv_content.setTextColor(getResources().getColor(R.color.label_show_extrude));
                }else{
                    tv_desc.setTextColor(getResources().getColor(R.color.label_normal));
                    tv_content.setTextColor(getResources().getColor(R.color.label_normal));
                }
                tv_desc.setText(contens[0]);
                tv_content.setText(contens[1]);
                ll_container.addView(tv_desc);
                ll_container.addView(tv_content);
                ll_desc.addView(ll_container);
            }
        }
    }
}

/*
 * Modal loading dialog that inflates a layout with a description label and an image whose
 * background is a frame animation. The animation starts when the dialog is shown and stops when it
 * is dismissed. The text comes from the constructor or from setDesc, and empty text is ignored so
 * the label keeps what it had.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.mivarex.utils.data.StringUtils;

public class CustomeWaittingDialog extends Dialog{
    private TextView tv_desc;
    /**
     * Default label text, kept when no non-empty description is passed.
     */
    private String desc = "数据加载中";
    private ImageView iv_loadding;
    private AnimationDrawable anim;

    public CustomeWaittingDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public CustomeWaittingDialog(Context context, String desc) {
        super(context, R.style.dlg_common);
        // Assigned before initView, because initView copies desc into the label only once.
        if(!StringUtils.isEmpty(desc)){
            this.desc=desc;
        }
        initView();
    }

    private void initView(){
        View view= View.inflate(getContext(), R.layout.dlg_custome_waitting,null);
        tv_desc=(TextView)view.findViewById(R.id.custome_waitting_dialog_tv_desc);
        tv_desc.setText(desc);
        iv_loadding=(ImageView)view.findViewById(R.id.custome_waitting_dialog_iv);
        setContentView(view);
    }

    public void setDesc(String desc){
        if(!StringUtils.isEmpty(desc)){
            tv_desc.setText(desc);
        }
    }



    @Override
    public void show() {
        super.show();
        // Read after super.show(), so the layout's ImageView background must be an
        // AnimationDrawable or this cast fails.
        anim = (AnimationDrawable) iv_loadding.getBackground();
        anim.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        anim = (AnimationDrawable) iv_loadding.getBackground();
        anim.stop();
    }
}

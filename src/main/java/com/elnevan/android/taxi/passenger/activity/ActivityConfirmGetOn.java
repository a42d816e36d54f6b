/*
 * Records that the passenger has boarded as soon as it is created. onCreate calls confirmYes,
 * which resets app-wide flags in MyApp and starts a ConfirmGetOnTask with true. It then shows a
 * toast and finishes. The class also contains a confirmation dialog path: findViews inflates the
 * dialog layout, and showDialog shows it with a countdown that treats no answer as a yes. This
 * path needs findViews to have run first, so that layout and the countdown label exist.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.ConfirmGetOnTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class ActivityConfirmGetOn extends MyBaseActivity implements Constant {

    MyApp myApp = null;
    AlertDialog dlg;
    LayoutInflater inflater;
    View layout;
    CountDownTimer countDownTimer;
    private TextView tvAutoCancelETA ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_layout);

        myApp = (MyApp) getApplication();

        confirmYes();
        myApp.displayToast("司机确认您已上车");

        finish();
    }

   /*
    * Find Views
    */
    private void findViews(){
        // Fills layout and tvAutoCancelETA, which showDialog and the countdown ticks depend on.
        inflater = getLayoutInflater();
        layout = inflater.inflate(R.layout.confirm_get_on_dialog, (ViewGroup) findViewById(R.id.dialog));
        tvAutoCancelETA = (TextView)layout.findViewById(R.id.auto_confirm_eta);
    }
    
    //用户确认已上车
    protected void confirmYes(){
        // Location uploading stops and the app status becomes 1 before the result is sent.
        myApp.setbUploadLocationInfo(false);
        myApp.setAppStatus(1);
        myApp.setAutoCreatedAndVabrated(false);
        uploadConfirmResult(true);
    }
    
    private void startCountDown(){
    	
		// Counts down from 30 seconds, updating the label once a second (29, 28, …). If the
		// passenger has not answered when it ends, it closes the dialog and confirms boarding.
		countDownTimer = new CountDownTimer(30000, 1000) {
			
		     public void onTick(long millisUntilFinished) {
		    	if(tvAutoCancelETA != null){
		    		tvAutoCancelETA.setText(String.valueOf(millisUntilFinished / 1000));
		    	}
		     }
		     
		     public void onFinish() {
		    	if(dlg != null){
		    		dlg.dismiss();
		    	}
		        confirmYes();
		        finish();
		     }
		  }.start();
    }
    
    protected void uploadConfirmResult(boolean bConfrimed){
    	// Each call starts its own thread, so the upload continues after finish.
    	new Thread(new ConfirmGetOnTask(this, bConfrimed)).start();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Pressing back reports "not on board" before the activity closes.
    		uploadConfirmResult(false);
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Cancelling here stops a pending onFinish from confirming boarding after the screen is
    	// gone.
    	if(countDownTimer != null){
    		countDownTimer.cancel();
    	}
    }
    
   /*
    * 显示用户确认对话框
    */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请确认上车");
        builder.setView(layout);
        builder.setPositiveButton("已上车", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
                confirmYes();
                finish();
            }

        });
        builder.setNegativeButton("未上车", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                confirmNo();
                finish();
            }
        });
    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                confirmNo();
                finish();
            }
        });
    	dlg = builder.create();
    	dlg.show();
    	startCountDown();
    }
    
    //用户确认未上车
    protected void confirmNo(){
        myApp.setbUploadLocationInfo(false);
    	myApp.setAppStatus(1);

        uploadConfirmResult(false);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
}

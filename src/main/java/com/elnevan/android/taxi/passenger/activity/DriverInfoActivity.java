/*
 * Shows a driver's profile and the list of passenger comments about that driver. The driver id
 * comes from the launching Intent. GetDriverInfoDataTask fetches the profile on a background
 * thread and posts 710 or 703 to the handler. On the main thread, 710 fills the header through
 * setData and then calls refresh. refresh starts GetDataTask, which appends comments to the shared
 * list and posts 701 or 703. The fields driver, list and pageList are written in the background
 * and read on the main thread, and the handler message is the only hand-off between the two.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterComment;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.Comment;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Material;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.task.DeleteCollectTask;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CircularImage;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DriverInfoActivity extends Activity implements Handler.Callback, Constant{
	
	MyApp myApp;
	
	/**
	 * Holds the open wait dialog, or null when none is showing. closeWaitDialog relies on this
	 * null check.
	 */
	private ProgressDialog dialog=null;
	Handler handler;	
    
	private Button moreBtn;//更多按钮
	private ListView listView;
	private LinearLayout nonContentLayout;//无内容时显示的布局
	/**
	 * Built in findViews from the row_per_page resource. Its current page and rows per page go
	 * into the comment request, and showMoreBtn compares the current page with the total page
	 * count.
	 */
	private PageList pageList;//分页对象
	/**
	 * Created on first use inside a background task and then appended to. Message 4001 sets it
	 * back to null so that the next fetch starts a new list.
	 */
	private List<Comment> list;//司机评价列表
	private AdapterComment AdapterComment;
	private LinearLayout backLayout;//返回上级
	private LinearLayout jindouInfoLayout;//如何赚取金豆
	private LinearLayout jindouHistoryLayout;//金豆历史
	private ProgressBar morePb;/**进度条**/
	private View moreView;
	
	private GifView loadingGif;
	
	Thread thread;
	
	private Driver driver;
	
	TextView tvTitle;
	
	TextView acceptNumTv;//接单数
	TextView carCodeTv;//车牌号码
	TextView creditTv;
	
	private CircularImage driverImage;/**司机头像**/
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	
	public ImageView  ImageLevel1;
	public ImageView  ImageLevel2;
	public ImageView  ImageLevel3;
	public ImageView  ImageLevel4;
	public ImageView  ImageLevel5;
	
	Button leftBtn;
	
    private String driverTel;/**司机电话**/
    String driverId;/*司机ID*/
      
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_info);
		myApp = (MyApp)getApplication();
		
		// The handler is created in onCreate on the main thread, so messages sent from the
		// background tasks are processed by handleMessage on the main thread.
		handler = new Handler(this);
		driverId = getIntent().getStringExtra("driverId");
		findViews();
		setListeners();
		//获取获取司机的基本信息
		if(driverId!=null){
			loadDriverInfo();
		}
		
	}
	//获取司机的基本信息
	private void loadDriverInfo(){
		// 检查网络状态
					if (!myApp.isNetworkAvailable()) {
						// With no network the user only gets a toast; there is no retry or later
						// reload.
						myApp.displayToast(getResources().getString(
								R.string.no_network));
						
					} else {
						new GetDriverInfoDataTask().execute();
					}
	}
	
	private class GetDriverInfoDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... clipMusicFileTimer) {
			if(list==null)
			{
				list= new ArrayList<Comment>();
			}
			System.out.println("list2=="+String.valueOf(list));
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url=getResources().getString(R.string.api_http_url);
			getResources().getString(R.string.companyid);
			url += "&module=Driver&action=GetDriverDetailToCustomer&driverID="+driverId+"&companyid="+
					"";
			Log.d("TAXI_PASSENGER", "url:"+url);
			HttpGet request = new HttpGet(url);
			Message msg=new Message();
			// The message starts as failure (703). It becomes 710 only after the response is
			// parsed, so an exception or a null response reports failure.
			msg.what=703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:"+response);
				
				if(response !=null){
					response=response.trim();
					
					JSONObject object = new JSONObject(response);
					
					JSONArray materialArray = object.getJSONArray("Result"); 
					
					// 只取第一条司机信息
					int i = 0;
					// Since i is always 0, this condition only requires a non-empty array. On an
					// empty array, driver keeps its earlier value (null on first load), yet 710 is
					// still sent.
					if (materialArray!= null && materialArray.length() > 0
							&& i < materialArray.length()) {

						JSONObject obj = (JSONObject) materialArray.opt(i);
						// Assigned on the background thread and read by setData on the main thread
						// only after the 710 message arrives.
						driver = new Driver(obj);
						System.out.println("driver=="+ String.valueOf(driver));
						
					}			
					msg.what=710;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				// Because the send is in finally, each run posts exactly one message whatever the
				// outcome.
				handler.sendMessage(msg);
			}
			
			// The result travels through the driver field and the handler message, not through
			// onPostExecute.
			return null;
		}
		
	}
	
	//装载数据
  public void setData(){
	   if(driver!=null){
		   acceptNumTv.setText("接单"+driver.getSuccess());
		   carCodeTv.setText(driver.getCarNo());
		 
		   // The placeholder drawable is shown until the head image loads, and also if loading
		   // fails.
		   loadImage(driverImage, driver.getHeadImg(), R.drawable.btn_orange_2_disabled);
		   tvTitle.setText(driver.getName());
		  
		   // getServiceLevel must return a decimal integer string, otherwise parseInt throws here
		   // on the main thread.
		   int levelInt =Integer.parseInt(driver.getServiceLevel()) ;
	        // A level from 0 to 5 lights that many of the five stars. For example, 3 gives
	        // credit_show on stars 1 to 3 and credit_no on stars 4 and 5. Any other value leaves
	        // the star images unchanged.
	        if (levelInt==0)
	        {
	
	               ImageLevel1.setImageResource(R.drawable.credit_no);
	               ImageLevel2.setImageResource(R.drawable.credit_no);
	               ImageLevel3.setImageResource(R.drawable.credit_no);
	               ImageLevel4.setImageResource(R.drawable.credit_no);
	               ImageLevel5.setImageResource(R.drawable.credit_no);
	         
	          
	        }else if (levelInt==1)
	        {
	
	               ImageLevel1.setImageResource(R.drawable.credit_show);
	               ImageLevel2.setImageResource(R.drawable.credit_no);
	               ImageLevel3.setImageResource(R.drawable.credit_no);
	               ImageLevel4.setImageResource(R.drawable.credit_no);
	               ImageLevel5.setImageResource(R.drawable.credit_no);
	         
	          
	        }else if (levelInt==2)
	        {
	
	               ImageLevel1.setImageResource(R.drawable.credit_show);
	               ImageLevel2.setImageResource(R.drawable.credit_show);
	               ImageLevel3.setImageResource(R.drawable.credit_no);
	               ImageLevel4.setImageResource(R.drawable.credit_no);
	               ImageLevel5.setImageResource(R.drawable.credit_no);
	         
	        }else if (levelInt==3)
	        {
	
	               ImageLevel1.setImageResource(R.drawable.credit_show);
	               ImageLevel2.setImageResource(R.drawable.credit_show);
	               ImageLevel3.setImageResource(R.drawable.credit_show);
	               ImageLevel4.setImageResource(R.drawable.credit_no);
	               ImageLevel5.setImageResource(R.drawable.credit_no);
	         
	        }else if (levelInt==4)
	        {
	
	               ImageLevel1.setImageResource(R.drawable.credit_show);
	               ImageLevel2.setImageResource(R.drawable.credit_show);
	               ImageLevel3.setImageResource(R.drawable.credit_show);
	               ImageLevel4.setImageResource(R.drawable.credit_show);
	               ImageLevel5.setImageResource(R.drawable.credit_no);
	         
	        }else if (levelInt==5)
	        {
	
	               ImageLevel1.setImageResource(R.drawable.credit_show);
	               ImageLevel2.setImageResource(R.drawable.credit_show);
	               ImageLevel3.setImageResource(R.drawable.credit_show);
	               ImageLevel4.setImageResource(R.drawable.credit_show);
	               ImageLevel5.setImageResource(R.drawable.credit_show);
	        }
	
	}
	   
   }
	
	
	//加载评价数据
	private void refresh() {
		
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// The dialog opened here is closed by the 701 or 703 message that GetDataTask always
			// posts.
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
			
		}
	}
	private void findViews() {
		
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		creditTv= (TextView) findViewById(R.id.credit);
		acceptNumTv = (TextView) findViewById(R.id.acceptNumTv);
		carCodeTv = (TextView) findViewById(R.id.carCodeTv);		
		driverImage = (CircularImage) findViewById(R.id.driverProfileImage);
		ImageLevel1 = (ImageView) findViewById(R.id.level1);//星级
		ImageLevel2 = (ImageView) findViewById(R.id.level2);
		ImageLevel3 = (ImageView) findViewById(R.id.level3);
		ImageLevel4 = (ImageView) findViewById(R.id.level4);
		ImageLevel5 = (ImageView)  findViewById(R.id.level5);
		listView = (ListView) findViewById(R.id.listview);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);	
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
		jindouInfoLayout = (LinearLayout) findViewById(R.id.jindouInfoLayout);
		jindouHistoryLayout = (LinearLayout) findViewById(R.id.jindouHistoryLayout);
		// The footer holds the "more" button and its progress bar. It is inflated without a
		// parent, and showMoreBtn toggles or removes it.
		moreView = (View) getLayoutInflater().inflate(R.layout.more_data, null);//更多按钮
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);//菊花样式
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
        // row_per_page must parse as an integer, or onCreate fails at this point.
        pageList = new PageList(Integer.parseInt(rowPerPageStr));//分页工具类
	
	}
	@SuppressWarnings({ "unused", "unchecked" })
	private void processData() {
		// A null or empty list shows nonContentLayout in place of the list.
		if (list != null && list.size() > 0) {
			
			// A new adapter is built over the whole list each time, so comments added to list
			// since the last call appear after this rebind.
			this.AdapterComment = new AdapterComment(this,list, listView);
			listView.setAdapter(this.AdapterComment);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					
				}
				});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DriverInfoActivity.this.finish();
				
			}
		});
	
	}

	
	
	@Override
	public boolean handleMessage(Message msg) {
		// 701 and 703 come from GetDataTask, and 710 or 703 from GetDriverInfoDataTask. The
		// remaining codes are not posted by the tasks in this class; they are handled here for
		// whatever sends to getHandler().
		switch (msg.what) {
		case 701://获取数据成功
			processData();
			closeWaitDialog();
			break;
		case 703://加载数据失败
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 4001: //清空列表并重新加载
			closeWaitDialog();
			// Clearing the list before refresh makes GetDataTask allocate a fresh list, so the
			// comments reload from scratch instead of being appended.
			list = null;
			refresh();
			break;
		case 708://更多数据
			processData();
			closeWaitDialog();
			showMoreBtn();
			break;
		
		case 201://取消订单
			myApp.displayToast("取消成功！");
			processData();
			closeWaitDialog();
			break;
		case 203:
			myApp.displayToast("取消失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		// The header is filled before the comment load starts. An empty driver result also arrives
		// here, and the comments are still loaded.
		case 710://获取司机信息
			setData();
			refresh();		
			break;
		default:
			break;
		}
		
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	
	public void showMoreBtn() {//更多按钮
		// The footer is removed on the last page or when there are no pages; for example, page 2
		// of 2 removes it. Otherwise the spinner is hidden and the button is shown.
		if (pageList.getCurPage() == pageList.getTotalPage()
				|| pageList.getTotalPage() == 0) {
			listView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		} else {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}
	protected void showWaitDialog(String msg) {//显示进度条
		loadingGif.setVisibility(View.VISIBLE);

		dialog = ProgressDialog.show(this, null, msg);
		// Because the dialog is cancelable, the back key cancels it, and the cancel listener then
		// finishes the whole activity, not just the dialog.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				DriverInfoActivity.this.finish();
			}

		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		
		// The null check and reset mean that a second call leaves the dialog alone and only hides
		// the GIF again.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1376 matches the request code used by lookDetail. On RESULT_OK with a logged-in
		// passenger, the credit text is refreshed from the current passenger.
		if (requestCode == 1376 && resultCode == RESULT_OK
				) {
			if(myApp.isLogin()){
				creditTv.setText(myApp.getCurPassenger().getCredits());
			}
		}
	}
		public void lookDetail(Material material) {
		Intent intent = new Intent(this,MaterialDetailActivity.class);
		Bundle b=new Bundle(); 
	    // The Material is passed as a Serializable extra under the key "material".
	    b.putSerializable("material", material); 
	    intent.putExtras(b);
		startActivityForResult(intent,1376);
	}

		public void deleteCollect(Car car) {
		// 检查网络状态
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在提交，请稍后..");
			// Only one delete thread is tracked. A running one is interrupted before its
			// replacement starts.
			if(thread!=null && thread.isAlive()){
				thread.interrupt();
			}			
			// DeleteCollectTask receives this activity along with the Car.
			thread = new Thread(new DeleteCollectTask(this, car));
			thread.start();
		}
	}
		
	@Override
	public void onResume(){
		super.onResume();
	}
		 	 
	    /** 
	     * 加载需要的图片
	     */
	    private void loadImage(final ImageView imageView,String imageUrl,final int id) {
	    	try {
				imageView.setTag(imageUrl);
				// A cached drawable is returned at once and shown below. Otherwise the placeholder
				// is shown, and the callback later sets either the loaded drawable or the
				// placeholder again.
				Drawable cacheImage = loader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);								
								} else {
									imageView.setImageResource(id);								
								}
							}
						});
				if (cacheImage != null) {
					imageView.setImageDrawable(cacheImage);
				} else {
					imageView.setImageResource(id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... clipMusicFileTimer) {
			if(list==null)
			{
				list= new ArrayList<Comment>();
			}
			System.out.println("list2=="+String.valueOf(list));
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url=getResources().getString(R.string.api_http_url);
			// The request sends the driver id, the current page index and the page size taken from
			// pageList.
			url += "&module=Evaluation&action=GetEvalustionList&driverCounts="+
					"&driverId="+driverId+"&pageIndex="+pageList.getCurPage()+
					"&pageSize="+pageList.getRowPerPage();
			Log.d("TAXI_PASSENGER", "url:"+url);
			HttpGet request = new HttpGet(url);
			Message msg=new Message();
			msg.what=703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:"+response);				
				if(response !=null){
					response=response.trim();
					JSONObject object = new JSONObject(response);
					JSONArray materialArray = object.getJSONArray("Result"); 					
					// Each element of the array is appended in order; an empty array adds nothing.
					for (int i = 0; materialArray!= null && materialArray.length() > 0
							&& i < materialArray.length(); i++) {						
						JSONObject obj = (JSONObject) materialArray.opt(i);
						Comment comment = new Comment(obj);
						System.out.println("comment=="+ String.valueOf(comment));
						System.out.println("list=="+ String.valueOf(list));
						list.add(comment);					
					}			
					// 701 is sent even when zero comments were added, and processData then shows
					// the empty layout.
					msg.what=701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				// Exactly one message is posted per run, so the wait dialog opened by refresh
				// always gets closed.
				handler.sendMessage(msg);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			
			super.onPostExecute(result);
		}
	}
	

	
	
}

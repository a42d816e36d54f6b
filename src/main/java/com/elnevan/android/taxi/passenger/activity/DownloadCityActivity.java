/*
 * Lets the user browse, search, download, pause, view and delete Baidu offline city maps through
 * one MKOfflineMap that onCreate creates and onDestroy destroys. The screen has two tabs. The
 * downloaded tab splits the SDK's local update records into finished and in-progress lists. The
 * city tab holds current-location, hot, search-result and grouped all-city lists. Because the
 * activity registers itself as the offline-map listener, SDK progress callbacks reach updateView,
 * which rebuilds whichever tab is visible; a long press on a finished city opens a menu activity
 * whose result either shows that city on a map or deletes it after confirmation.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterCity;
import com.elnevan.android.taxi.passenger.adapter.AdapterDownloadedCity;
import com.elnevan.android.taxi.passenger.adapter.AdapterDownloadingCity;
import com.elnevan.android.taxi.passenger.adapter.TreeViewAdapter;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

public class DownloadCityActivity extends MyBaseActivity implements Constant,Handler.Callback,MKOfflineMapListener{
	private TextView tvTitle;
	ProgressDialog dialog = null;
	private Handler handler;
	private LinearLayout backLayout,topLayout;
	private LinearLayout downloadedLayout,cityListLayout,cityEditLayout;
	private Button downloadedBtn,cityListBtn;
	private ClearEditText cityEdit;
	private ListView downloadedList,downloadingList,hotCityList,allCitylist,curCityList;
	private ExpandableListView expandableList;
	private MyApp myApp;
	//下载管理实例
	private MKOfflineMap mOffline = null;
	private TreeViewAdapter expandAdapter;
	private AdapterCity curCityAdapter,searchAdapter,hotAdapter;
	private AdapterDownloadingCity doingAdapter;
	private AdapterDownloadedCity finishAdapter;
	InputMethodManager manager; 
	Thread thread;
	/**
	 * City id of the last download started through start; it stays 0 until start succeeds once.
	 */
	private int curDownloadCityId=0;
	/**
	 * The long-press handler in refreshDownloaded sets this and the element below;
	 * onActivityResult and the delete dialog read them later, so they hold the city chosen before
	 * the menu activity opened.
	 */
	private int longSelectCityId=0;
	private MKOLUpdateElement longSelectMKOLUpdateElemnt;
	private ArrayList<MKOLSearchRecord> allRecords;
	private List<MKOLSearchRecord> curCitySearchRecord;
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private ArrayList<MKOLSearchRecord> hotRecords;
	private ListView searchListView;
	private List<MKOLSearchRecord> searchList;
	private LinearLayout searchLayout;
	
	public int getCurDownloadCityId() {
		return curDownloadCityId;
	}
	public void setCurDownloadCityId(int curDownloadCityId) {
		this.curDownloadCityId = curDownloadCityId;
	}
	@Override
	public Handler getHandler() {
		return handler;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_city);
		myApp = (MyApp) getApplication();
		// The Handler is built on the UI thread with this activity as its callback, so messages
		// sent to getHandler are processed by handleMessage on that thread.
		handler = new Handler(this);
		// Must run before findViews, which asks mOffline for the hot, all-city and local lists
		// while building adapters; setListeners comes last because it needs the views findViews
		// looks up.
		initMOffline();
		findViews();
		setListeners();
	}
	private void initMOffline()  {
		mOffline = null ;
        mOffline = new MKOfflineMap();  
        // Passing this registers the activity as the MKOfflineMapListener, which is how download
        // progress reaches onGetOfflineMapState.
        mOffline.init(this);  
	}
	private void findViews() {
		topLayout = (LinearLayout)findViewById(R.id.topLayout);
		
		tvTitle = (TextView)findViewById(R.id.title);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.download_city_title));
		
		downloadedLayout = (LinearLayout)findViewById(R.id.downloadedLayout);
		cityListLayout = (LinearLayout)findViewById(R.id.cityListLayout);
		downloadedBtn = (Button)findViewById(R.id.downloadedBtn);
		cityListBtn = (Button)findViewById(R.id.cityListBtn);
		cityEdit = (ClearEditText)findViewById(R.id.cityEdit);
		hotCityList = (ListView)findViewById(R.id.hotcitylist);
		
		searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
		searchListView = (ListView)findViewById(R.id.searchListView);
		cityEditLayout = (LinearLayout)findViewById(R.id.cityEditLayout);
		manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		//热门城市
		System.out.println("===mOffline:"+mOffline);
		hotRecords = mOffline.getHotCityList() ;
		refreshHotCity();
		
		//当前城市
		curCityList = (ListView)findViewById(R.id.curCityList);
		allRecords = mOffline.getOfflineCityList();
		// The current-city list is filled only when a location with a city name is known;
		// otherwise curCitySearchRecord stays null and refreshCurCity leaves that list empty.
		if(myApp.curLocation!=null&&myApp.curLocation.getCity()!=null){
			curCitySearchRecord = mOffline.searchCity(myApp.curLocation.getCity());
			if(curCitySearchRecord!=null&&curCitySearchRecord.size()>0){
				refreshCurCity();
			}
		}
		
		//所有城市
		expandAdapter = new TreeViewAdapter(this,mOffline);
		//获得ExpandableListView对象
		expandableList = (ExpandableListView)findViewById(R.id.cityExpandable);
		initExpandableList();
		
		downloadedList = (ListView)findViewById(R.id.downloadedList);
		downloadingList = (ListView)findViewById(R.id.downloadingList);
		refreshDownloaded();
	}

	/**
	 * Builds a fresh adapter on every call instead of notifying the old one, then resizes the list
	 * so each hot city row is shown.
	 */
	public void refreshHotCity(){
		hotAdapter = new AdapterCity(this, hotRecords, mOffline);
		hotCityList.setAdapter(hotAdapter);
		hotCityList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
			}
			
		});
		setListViewHeightBasedOnChildren(hotCityList);
	}
	
	public void refreshCurCity(){
		if(curCitySearchRecord!=null){
			curCityAdapter = new AdapterCity(this, curCitySearchRecord, mOffline);
			curCityList.setAdapter(curCityAdapter);
			curCityList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
				}
				
			});
		}
		
	}
	
	/**
	 * Only notifies the existing adapter; the group and child tree is built once, in
	 * initExpandableList.
	 */
	public void refreshAllCity(){
		expandAdapter.notifyDataSetChanged();
	}
	/**
	 * Re-reads every local record from the SDK and sorts each into the finished list when its
	 * status equals 4 or its ratio reaches 100, and otherwise into the in-progress list; a null
	 * result from the SDK becomes an empty list.
	 */
	public void refreshDownloaded(){
		localMapList = mOffline.getAllUpdateInfo() ;
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>() ;
		}
		List<MKOLUpdateElement> finishList = new ArrayList<MKOLUpdateElement>();
		List<MKOLUpdateElement> doingList = new ArrayList<MKOLUpdateElement>();
		for(MKOLUpdateElement mk:localMapList){
			System.out.println(mk.cityName+" 已下载："+mk.status);
			if(mk.status==4||mk.ratio==100){
				finishList.add(mk);
			}else{
				doingList.add(mk);
			}
		}
		// The long-click handler indexes this final copy of finishList, so a list position maps to
		// the same element the adapter was built from.
		final List<MKOLUpdateElement> temp = finishList;
		finishAdapter = new AdapterDownloadedCity(this, finishList,downloadedList);
		downloadedList.setAdapter(finishAdapter);
		if(finishList!=null&&finishList.size()>0){
			setListViewHeightBasedOnChildren(downloadedList);
		}
		
		downloadedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MKOLUpdateElement element = temp.get(position);
				longSelectCityId = element.cityID;
				longSelectMKOLUpdateElemnt=element;
				Intent i = new Intent(DownloadCityActivity.this,SelectMenuDialogActivity.class);
				// Request code 1000 is the one onActivityResult checks to read the chosen menu
				// operation.
				startActivityForResult(i, 1000);
				return false;
			}
			
		});
		doingAdapter = new AdapterDownloadingCity(this, doingList,downloadingList);
		downloadingList.setAdapter(doingAdapter);
		// Heights are recomputed only for non-empty lists; an empty list keeps the height it had
		// before.
		if(doingList!=null&&doingList.size()>0){
			setListViewHeightBasedOnChildren(downloadingList);
		}
		
	}
	/**
	 * Turns each top-level offline record into one group whose children are its childCities; a
	 * record with null childCities becomes a group with no children.
	 */
	public void initExpandableList(){
		List<TreeViewAdapter.TreeNode> treeNode = expandAdapter.GetTreeNode();
		System.out.println("全部城市："+allRecords.size());
		for(int i=0;i<allRecords.size();i++){
			TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			node.parent=allRecords.get(i);
			if(allRecords.get(i).childCities!=null){
				for(int ii=0;ii<allRecords.get(i).childCities.size();ii++){
					node.childs.add(allRecords.get(i).childCities.get(ii));
				}
			}
			treeNode.add(node);
		}
		
		//更新列表
		expandAdapter.UpdateTreeNode(treeNode);
		expandableList.setAdapter(expandAdapter);
		//修改指示图标
		expandableList.setGroupIndicator(null);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int parent, int children, long arg4) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(arg1.getWindowToken(), 0);  
				
				return false;
			}
			
		});
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				
				List<TreeViewAdapter.TreeNode> treeNode = expandAdapter.GetTreeNode();
				TreeViewAdapter.TreeNode tree = treeNode.get(groupPosition); 
				// Grows the list by one row per child of the clicked group when expanding, and
				// shrinks it by as many when collapsing. Returning false keeps the default expand
				// and collapse.
				setListViewHeightBasedOnChildren(expandableList,parent.isGroupExpanded(groupPosition)?-tree.childs.size():tree.childs.size());
				return false;
			}
			
		});
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
			
		});
		// The height computed here covers the collapsed groups only; the group-click handler adds
		// or subtracts child rows as groups change.
		setListViewHeightBasedOnChildren(expandableList);
	}

	private void setListeners() {
		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
			}
		});
		cityListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadCityActivity.this.finish();
			}
		});
		
		// Shows the downloaded tab and hides the city list, search results and search box, then
		// reloads local records so progress made while the other tab was open is shown.
		downloadedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadedLayout.setVisibility(View.VISIBLE);
				downloadedBtn.setBackgroundResource(R.drawable.login_menu_select);
				downloadedBtn.setTextColor(getResources().getColor(R.color.normal));
				cityListLayout.setVisibility(View.GONE);
				cityListBtn.setBackgroundResource(R.drawable.login_menu);
				cityListBtn.setTextColor(getResources().getColor(R.color.gray_color));
				searchLayout.setVisibility(View.GONE);
				cityEditLayout.setVisibility(View.GONE);
				refreshDownloaded();
			}
		});
		
		cityListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadedLayout.setVisibility(View.GONE);
				downloadedBtn.setBackgroundResource(R.drawable.login_menu);
				downloadedBtn.setTextColor(getResources().getColor(R.color.gray_color));
				cityListLayout.setVisibility(View.VISIBLE);
				cityListBtn.setBackgroundResource(R.drawable.login_menu_select);
				cityListBtn.setTextColor(getResources().getColor(R.color.normal));
				// When the search box still holds text, the search results replace the city list,
				// matching what the text watcher would show.
				if(!TextUtils.isEmpty(cityEdit.getText())){
					searchLayout.setVisibility(View.VISIBLE);
					cityListLayout.setVisibility(View.GONE);
				}
				cityEditLayout.setVisibility(View.VISIBLE);
				refreshCurCity();
				refreshHotCity();
				refreshAllCity();
			}
		});
		
		cityEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// The keyword is trimmed, so text made only of spaces counts as empty and brings
				// back the full city list.
				String keywordStr = s.toString().trim();
				if(keywordStr.equals("")){
					searchLayout.setVisibility(View.GONE);
					cityListLayout.setVisibility(View.VISIBLE);
				}else{
					searchLayout.setVisibility(View.VISIBLE);
					cityListLayout.setVisibility(View.GONE);
					// Every non-empty edit runs a new SDK search, and refreshSearchCity rebuilds
					// the result list from it.
					searchList = mOffline.searchCity(keywordStr);
					refreshSearchCity();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
	}
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null,
				"正在发送，请稍后…");
		// The dialog can be cancelled with the back key; the cancel listener only dismisses it.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Setting dialog to null makes further calls no-ops, so handleMessage can call this more than
	 * once.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Returns the hint text unchanged; any other value becomes one dot per character, so "abc"
	 * gives three dots.
	 */
	protected String echoPassword (String value) {
		String passwordHint = getResources().getString(R.string.password_hint);
	
		if (!value.equals(passwordHint)) {
			String newStr = "";
			for (int i = 0; value != null && i < value.length(); i++) {
				newStr+="·";
			}
			value = newStr;
		}
		return value;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}

	@Override
	protected void onDestroy(){
		// Destroys the SDK instance before super.onDestroy and nulls it, so a second destroy is
		// never attempted on the same object.
		if(mOffline!=null){
			mOffline.destroy();
			mOffline = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1000&&resultCode==RESULT_OK){
			String operate = data.getStringExtra("operate");
			// The "view" branch imports offline data before viewMap opens the map; the "cancel"
			// branch does nothing.
			if(operate.equals("view")){
				int importCount = mOffline.importOfflineData();
				System.out.println("导入个数 importCount:"+importCount);
				viewMap();
			}else if(operate.equals("delete")){
				confirmDeleteDialog();
			}else if(operate.equals("cancel")){
				
			}
		}
	}

	public void confirmDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				// Removes the city remembered from the last long press, then refreshes so the
				// deleted row disappears from the visible tab.
				mOffline.remove(longSelectCityId);
				updateView();
			}
			
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}
	
	public void viewMap(){
		if(longSelectMKOLUpdateElemnt!=null){
			Intent intent = new Intent();	        
	        // Longitude is passed as "x" and latitude as "y"; nothing happens when no city has
	        // been long-pressed yet.
	        intent.putExtra("x", longSelectMKOLUpdateElemnt.geoPt.longitude);	        
	        intent.putExtra("y", longSelectMKOLUpdateElemnt.geoPt.latitude);	        
	        intent.setClass(DownloadCityActivity.this,com.elnevan.android.taxi.passenger.activity.BaseMapDemo.class);	     
	        startActivity(intent);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The progress dialog closes for every message before the switch; code 20002 finishes this
		// activity and brings HomeActivity forward with FLAG_ACTIVITY_CLEAR_TOP, and any unlisted
		// code shows the text SMresultEnum.getMsg gives for it.
		closeProgressDialog();
		switch (msg.what) {
			case 10002:
				myApp.displayToast("验证码已发送");
				break;
			case 20002:
				closeProgressDialog();
				this.finish();
				Intent i = new Intent(this,HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
			default:
				closeProgressDialog();
				myApp.displayToast(SMresultEnum.getMsg(msg.what));
				break;
			}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case 0: {
			// For this event type the state argument is a city id, which is used to fetch that
			// city's update record; a null record triggers no refresh.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null) {
				int ratio = update.ratio ;
				updateView() ;
				System.out.println("======:"+String.format("%s : %d%% 状态:%d",update.cityName, update.ratio,update.status));
			}
		}
			break;
		case 6:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the network first; without it only a toast appears and curDownloadCityId stays
	 * unchanged. The view is not refreshed here, so progress shows up through the SDK callbacks.
	 */
	public void start(int cityId){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			mOffline.start(cityId); 
			setCurDownloadCityId(cityId);
		}
		
	}
	
	/**
	 * Unlike start, stop refreshes immediately after pausing, so the paused state appears without
	 * waiting for a callback.
	 */
	public void stop(final int cityId){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			System.out.println("暂停下载离线地图. cityid: " + cityId);  
	        mOffline.pause(cityId); 
	        updateView();
		}
		
	}
	
	/**
	 * Refreshes the search results whenever the box has text, then rebuilds only the downloaded
	 * tab or only the city lists, depending on which tab is visible.
	 */
	public void updateView(){
		if(!TextUtils.isEmpty(cityEdit.getText())){
			refreshSearchCity();
		}
		if(downloadedLayout.getVisibility()==View.VISIBLE){
			refreshDownloaded();
		}else{
			refreshCurCity();
			refreshHotCity();
			refreshAllCity();
		}
	}
	
	/**
	 * Sets the list height to the sum of its rows measured at their natural size plus one divider
	 * between each pair. For example, 3 rows of 40 px with a 1 px divider give 120 + 2 = 122 px,
	 * so every row is laid out and the list itself does not scroll.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
		if(listView!=null){
	        ListAdapter listAdapter = listView.getAdapter();  
	        if (listAdapter == null) {  
	            return;  
	        }  
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  
	            View listItem = listAdapter.getView(i, null, listView);  
	            listItem.measure(0, 0);  
	            totalHeight += listItem.getMeasuredHeight();  
	        }  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	        listView.setLayoutParams(params);  
		} 
    }
	
	/**
	 * Same as the one-argument version, but adds childCount times the height of the last measured
	 * row; childCount may be negative to shrink the list. For example, 3 rows of 40 px, a 1 px
	 * divider and childCount 5 give 120 + 200 + 2 = 322 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,int childCount) { 
		if(listView!=null){
			int childHeight=0;
	        ListAdapter listAdapter = listView.getAdapter();  
	        if (listAdapter == null) {  
	            return;  
	        }  
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  
	            View listItem = listAdapter.getView(i, null, listView);  
	            listItem.measure(0, 0);  
	            childHeight = listItem.getMeasuredHeight();
	            totalHeight += listItem.getMeasuredHeight();  
	        }  
	        // reserve room for the expanded group's children, using the last measured item height
	        totalHeight += (childHeight)*childCount;
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	        listView.setLayoutParams(params);  
		} 
    }
	
	public void refreshSearchCity(){
		// A null or empty search result clears the list.
		if(searchList!=null&&searchList.size()>0){
			searchAdapter = new AdapterCity(this, searchList, mOffline);
			searchListView.setAdapter(searchAdapter);
			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
				}
				
			});
			setListViewHeightBasedOnChildren(searchListView);
		}else{
			// A null or empty result detaches the adapter, so no earlier results stay on screen.
			searchListView.setAdapter(null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("------ontuchevent------");
		// The activity only receives touches that no view consumed. On such a press the keyboard
		// for the focused view is hidden; HIDE_NOT_ALWAYS leaves it open when it was shown
		// explicitly.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}

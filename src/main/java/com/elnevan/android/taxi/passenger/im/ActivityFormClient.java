/*
 * Runs a one-to-one chat screen with another user over an XMPP chat, showing text and voice
 * messages from a message list held on the application object. onCreate reads the peer's identity
 * from intent extras and opens the chat on a background thread. It then loads the last page of
 * stored history from the local SQLite table and, on another thread, marks the peer's unread text
 * rows as read. Text goes out directly from the send button. Voice is recorded while the record
 * button is held, and the touch events are posted through the handler so recording starts and
 * stops on the main thread. A background task uploads each recording and reports back to the
 * handler with an index into voiceUploads; the handler then updates the message's status and, on
 * success, sends the returned text over the chat and saves it.
 */
package com.elnevan.android.taxi.passenger.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityCarFriendsDetail;
import com.elnevan.android.taxi.passenger.activity.ActivityDriverDetail2;
import com.elnevan.android.taxi.passenger.activity.MyBaseActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.TaskUploadVoice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

public class ActivityFormClient extends MyBaseActivity implements Constant {
	private static final String LOGTAG = LogUtil
			.makeLogTag(ActivityFormClient.class);
	/**
	 * Number of the most recent stored messages that showMessage loads; with 45 matching rows it
	 * reads from offset 25, giving rows 26 to 45.
	 */
	private static final int NUM_PER_PAGE = 20;
	/**
	 * Cap on myApp.listMsg after each send or upload result: entries are removed from index 0
	 * until at most 40 remain.
	 */
	private static final int MAX_CHAT_LIMIT = 40;
	/**
	 * Request code passed to startActivityForResult by both buttons that open ActivityMsgRecord.
	 */
	private static final int REQUEST_MSG_RECORD = 41;
	/**
	 * Handler codes posted by the record button's touch listener; they differ from the codes 2, 3,
	 * 4, 6, 8 and 9 handled in the same switch.
	 */
	private static final int START_RECORDING = 10;
	private static final int STOP_RECORDING = 11;
	private String	userName;
	/** 对方 用户 类型 */
	private String	userType;
	/**
	 * Set from userType ("1" gives "p", anything else "d") and appended to userName for the XMPP
	 * address and the per-peer recording directory.
	 */
	private String	userType2;
	private String	nickName;

	private Button	btnReturn;
	private Button	btnMore;
	private Button	btnMenuRecord;
	private Button	btnMenuDetail;
	private LinearLayout menuContainer;
	private TextView	tvTitle;
	private ListView	listview;
	private EditText	msgText;
	private Button		btnRecord;
	private Button		btsend;
	private Button		btnSwitch;
	private ProgressBar	pb;
	private AdapterMsg adapter;
	private BroadcastReceiver receiver;
	/**
	 * Own id from the "USERID" extra, used as the sender of outgoing text messages and forwarded
	 * to the history screen.
	 */
	private String pUSERID;
	/**
	 * Peer's numeric id, 0 if the extra is absent; used in the recording directory name and by
	 * both detail screens.
	 */
	private int THE_OTHER_USER_USERID;

	private boolean isSDCardExit;
	private File iRecAudioDir;
	File dirFile1;
	File dirFile2;
	File dirFile3;
	private String iTempFileNameString;
	private File iRecAudioFile;
	private ArrayList<String> iRecordFiles;
	private MediaRecorder iMediaRecorder;
	private ArrayAdapter<String> iAdapter;
	private File iPlayFile;
	public MediaPlayer mp;
	/**
	 * False from a successful startRecording until the first stopRecording, which checks it so the
	 * recorder is stopped only once; onDestroy reads it to tell whether a recording is still
	 * running.
	 */
	private boolean isStopRecord;
	/**
	 * Background of the record button, captured once in findViews; the same Drawable is re-tinted
	 * orange while pressed and grey on release or timeout.
	 */
	Drawable btnRecordDrawable;
	private Dialog dlg;
	private CountDownTimer countDownTimer;
	private CountDownTimer countDownHideMoreMenu;
	private MyApp myApp;
	private LinearLayout btnShowMsgRecordContainer;
	private Button btnShowMsgRecord;

	/**
	 * Assigned on the initChat thread, so newchat is null until that thread finishes; a send
	 * before then throws and takes the catch paths in the send button and handler case 8.
	 */
	ChatManager cm ;
	Chat newchat ;
	/**
	 * Elapsed recording time, updated only on each one-second timer tick; STOP_RECORDING discards
	 * recordings whose value is below 1000.
	 */
	long recordTimeLong;
	/**
	 * True only between onResume and onPause; onPause also releases mp.
	 */
	public boolean canPlay = false;
	/**
	 * Each upload takes the next sequence number as its key in voiceUploads; handler cases 8 and 9
	 * remove the entry, so a repeated or unknown index finds nothing and is ignored.
	 */
	private int voiceUploadSeq;
	private HashMap<Integer, Msg> voiceUploads = new HashMap<Integer, Msg>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: findViews must run before the header is added, and the adapter is set
		// only after the header is in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formclient);

		myApp = (MyApp) getApplication();
		
		nickName = getIntent().getStringExtra("THE_OTHER_USER_NICKNAME");
		userName = getIntent().getStringExtra("THE_OTHER_USER_USERNAME");// 用户登录名
		pUSERID = getIntent().getStringExtra("USERID");
		userType =  getIntent().getStringExtra("THE_OTHER_USER_USERTYPE");

		THE_OTHER_USER_USERID = getIntent().getIntExtra("THE_OTHER_USER_USERID", 0);
		// equals is called on userType, so the THE_OTHER_USER_USERTYPE extra must be present.
		userType2 =  userType.equals("1")?"p":"d";
		// listMsg lives on the application object and is shared across screens, so it is emptied
		// before this conversation's history is loaded into it.
		myApp.listMsg.clear();	// listMsg是全局变量，需要清空
		
		Drawable drawableInComing = myApp.getDrawableInComing();
		Drawable drawableOutGoing = myApp.getDrawableOutGoing();
		// When the peer's username contains the system chat phone and userType is "1", incoming
		// bubbles use the launcher icon.
		if(userName.contains(myApp.getSystemChatInfoPhone()) && userType.equals("1")){
			drawableInComing = getResources().getDrawable(R.drawable.ic_launcher);
		}
		
		initChat();
		findViews();
		
		// Older platform versions require header views to be added before setAdapter.
		listview.addHeaderView(btnShowMsgRecordContainer);
		
		// The adapter holds the same list reference, so every add or remove on myApp.listMsg
		// followed by notifyDataSetChanged shows up in the list.
		adapter = new AdapterMsg(this, myApp.listMsg, drawableInComing, drawableOutGoing);
		listview.setAdapter(adapter);
		
		btnReturn.setText("返回");
		btnMore.setText("……");
		tvTitle.setText(nickName);
		
		updateAllTxtRecordRead();
		showMessage();
		setListeners();
		initReceiver();
		registerReceiver();

	}
	
	/**
	 * Builds the peer address as userName + userType2 + "@" + openfire_name; for userName "abc"
	 * and userType "1" this is "abcp@" followed by the server name. Called again after a failed
	 * text send.
	 */
	private void initChat() {
		new Thread() {
			@Override
			public void run() {
				cm = XmppTool.getConnection().getChatManager();
				System.out.println("建立链接--------"+userName+userType2+"@"+getResources().getString(R.string.openfire_name));
				newchat = cm.createChat(userName+userType2+"@"+getResources().getString(R.string.openfire_name), null);
			}
		}.start();
	}

	private void startRecording() {
		btnRecord.setText(getResources().getString(R.string.let_go_to_send)); 
		try {
			// The directory /mnt/sdcard/<app_name>/ChatLogs/<userType2><peerId>/ is built only
			// when external storage is mounted; otherwise dirFile3 keeps its previous value, and
			// if it is null createTempFile falls back to the system temp directory.
			isSDCardExit = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (isSDCardExit) {
				iRecAudioDir = Environment.getExternalStorageDirectory();
				
				String filepath1 = File.separator+"mnt"+File.separator+"sdcard"+File.separator+getResources().getString(R.string.app_name)+File.separator;
				String filepath2 = filepath1+"ChatLogs"+File.separator;
				String filepath3 = filepath2+ userType2+THE_OTHER_USER_USERID+File.separator;
				dirFile1 = new File(filepath1);
				dirFile2 = new File(filepath2);
				dirFile3 = new File(filepath3);
				// mkdir creates a single level, so each branch creates the missing levels from the
				// first absent one downward.
				if (!dirFile1.exists()) {
					dirFile1.mkdir();
					dirFile2.mkdir();
					dirFile3.mkdir();
				}else if(!dirFile2.exists()){
					dirFile2.mkdir();
					dirFile3.mkdir();
				}else if(!dirFile3.exists()){
					dirFile3.mkdir();
				}
			}
			// The file prefix is the current millisecond time plus "d"; createTempFile appends its
			// own random part and the ".amr" suffix.
			iTempFileNameString = new Date().getTime() + "d";
			iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr",
					dirFile3);
			iMediaRecorder = new MediaRecorder();
			iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			iMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			iMediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());
			iMediaRecorder.prepare();
			iMediaRecorder.start();
			isStopRecord = false;
		} catch (IOException e) {
			e.printStackTrace();
			if (iMediaRecorder != null) {
				iMediaRecorder.release();
				iMediaRecorder = null;
			}
		}
	}
	
	/**
	 * With bUpload true, adds an outgoing voice Msg holding the local file path with status "1",
	 * registers it in voiceUploads and starts the upload; with false, deletes the file. Called
	 * from STOP_RECORDING, the countdown's onFinish and onDestroy.
	 */
	protected void stopRecording(boolean bUpload) {
		if (iRecAudioFile != null && iMediaRecorder != null) {
			if (!isStopRecord) {
				iMediaRecorder.stop();
				iMediaRecorder.release();
				iMediaRecorder = null;
				btnRecord.setText(getResources().getString(R.string.press_to_record));
				isStopRecord = true;
				if(bUpload){
					Time currentTime = new Time();
					currentTime.setToNow();
					Msg voiceMsg = new Msg(0, userName, iRecAudioFile.getAbsolutePath(),  TimeRender.getDate(currentTime), "OUT", true, false,
							currentTime.toMillis(false)+"", "1");
					myApp.listMsg.add(voiceMsg);
					adapter.notifyDataSetChanged();
					
					// The index is a sequence number mapped to the entry in voiceUploads. The
					// upload task reports back through handler cases 8 and 9 with this index.
					voiceUploads.put(++voiceUploadSeq, voiceMsg);
					new Thread( new TaskUploadVoice(this, iRecAudioFile.getAbsolutePath(), voiceUploadSeq) ).start(); 
				}else{
					iRecAudioFile.delete();
				}
			}
		}
	}
	
	/**
	 * Shows the recording dialog with a 60-second countdown; when it runs out the recording is
	 * stopped and uploaded, the button tint is reset and the dialog closed, so one recording lasts
	 * at most 60 s.
	 */
	private void showDialogRecording() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.recording,
				(ViewGroup) findViewById(R.id.dialog));
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFormClient.this);
		builder.setView(layout);
		
		final TextView tvETA = (TextView) layout.findViewById(R.id.tvETA);
		
		dlg = builder.create();
		dlg.show();
		
		// 录音倒计时
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// With 57000 ms remaining, recordTimeLong becomes 3000 and the label shows "57".
				recordTimeLong = 60000 - millisUntilFinished;
				tvETA.setText((millisUntilFinished / 1000) + "");
			}
			
			@Override
			public void onFinish() {
				stopRecording(true);
				btnRecord.cancelLongPress();
				btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#E7E7E7"), PorterDuff.Mode.MULTIPLY));
				btnRecord.setBackgroundDrawable(btnRecordDrawable);  
				dlg.cancel(); // 关闭录音中页面
			}
		};countDownTimer.start();
	}
	
	/**
	 * Cancelling the timer keeps its onFinish from running stopRecording and closing the dialog
	 * again. dlg is set by START_RECORDING, which the handler queue always processes before the
	 * matching STOP_RECORDING.
	 */
	public void closeDialgRecoding(){
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		dlg.cancel();
	}

	/**
	 * The "return" button is bound to R.id.btnRight and the "more" button to R.id.btnRefresh. The
	 * history header is built in code rather than inflated.
	 */
	public void findViews() {
		btnReturn = (Button) findViewById(R.id.btnRight);
		btnMore = (Button) findViewById(R.id.btnRefresh);
		tvTitle = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.formclient_listview);
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 保持到底部
		
		msgText = (EditText) findViewById(R.id.formclient_text);
		pb = (ProgressBar) findViewById(R.id.formclient_pb);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnSwitch = (Button) findViewById(R.id.btn_switch);
		
		btsend = (Button) findViewById(R.id.formclient_btsend);
		
		btnShowMsgRecordContainer = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);  
		btnShowMsgRecordContainer.setLayoutParams(params);
		btnShowMsgRecordContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		btnShowMsgRecord = new Button(this);
		btnShowMsgRecord.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		btnShowMsgRecord.setText("查看历史记录");
		btnShowMsgRecordContainer.addView(btnShowMsgRecord);
		
		btnMenuRecord = (Button) findViewById(R.id.btn_menu_record);
		btnMenuDetail = (Button) findViewById(R.id.btn_menu_detail);
		menuContainer = (LinearLayout) findViewById(R.id.menuContainer);
		
		btnRecordDrawable = btnRecord.getBackground();
	}

	/**
	 * Runs on the main thread. Cases 2 to 4 drive the progress bar (arg1 is the position on a 0 to
	 * 100 scale) and 6 hides it; cases 8 and 9 carry the upload result with an "index" key.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:// 显示进度条
					if (pb.getVisibility() == View.GONE) {
						pb.setMax(100);
						pb.setProgress(0);
						pb.setVisibility(View.VISIBLE);
					}
					break;
				case 3:// 更新进度条的位置
					pb.setProgress(msg.arg1);
					break;
				case 4:
					pb.setVisibility(View.GONE);
					break;
				case 6:
					pb.setVisibility(View.GONE);
					System.out.println("-----发送成功----");
					break;
				case 8:
					// 发送接口 成功
					Bundle data = msg.getData();
					// A null result means the index was never registered or was already handled.
					Msg msgSend = voiceUploads.remove(data.getInt("index"));
					if (msgSend == null) {
						break;
					}
					msgSend.setStatus("2");
					while (myApp.listMsg.size() > MAX_CHAT_LIMIT) {
						myApp.listMsg.remove(0);// 删除最早一个Msg
					}
					adapter.notifyDataSetChanged();
					
					try {

						// The "message" string from the upload task is what the peer receives; the
						// stored row uses the "path" value and the message's original timestamp
						// parsed from strTimeLong.
						newchat.sendMessage(data.getString("message"));
						myApp.saveMessage("2", userName, userType,
								"2",
								data.getString("path"),
								"2",
								Long.parseLong(msgSend.getStrTimeLong()));
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 9:
					// 发送接口 失败
					Bundle data2 = msg.getData();
					Msg msgSend2 = voiceUploads.remove(data2.getInt("index"));
					if (msgSend2 == null) {
						break;
					}
					// On failure the message is marked "3" and nothing is sent or saved.
					msgSend2.setStatus("3"); // 发文件，发送失败
					while (myApp.listMsg.size() > MAX_CHAT_LIMIT) {
						myApp.listMsg.remove(0);// 删除最早一个Msg
					}
					adapter.notifyDataSetChanged();
					
					break;
				case START_RECORDING:
					startRecording();
					showDialogRecording();
					break;	
				case STOP_RECORDING:
					// Recordings with less than 1000 ms of elapsed time are deleted with a toast
					// instead of uploaded.
					if(recordTimeLong < 1000){
						myApp.displayToast("录音时间过短");
						stopRecording(false);
					}else{
						stopRecording(true);
					}
					closeDialgRecoding(); // 关闭录音中页面
					break;	
			}
		};
	};
	
	@SuppressWarnings("deprecation")
	public void setListeners() {
		// On success the message is added with status "2" and saved to the database; on any
		// exception it is added with status "3", not saved, and the chat is re-created. The input
		// is cleared even when it was empty.
		btsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = msgText.getText().toString();
				if (msg.length() > 0) {
					Time currentTime = new Time();
					currentTime.setToNow();
					
					System.out.println("msg:" + msg);
					System.out.println("TimeRender.getDate():" + TimeRender.getDate(currentTime));
					try {
						newchat.sendMessage(msg);
						
						System.out.println("------------文本：发出 成功--------------");
						myApp.listMsg.add( new Msg(0, pUSERID, msg, TimeRender.getDate(currentTime), "OUT", false, false, currentTime.toMillis(false)+"", "2"));
					
						while (myApp.listMsg.size() > MAX_CHAT_LIMIT){
							myApp.listMsg.remove(0);// 删除最早一个Msg
						}
						
						adapter.notifyDataSetChanged();
						
						myApp.saveMessage("2", userName, userType, "1",
								msg, "2", currentTime.toMillis(false));
					} catch (Exception e) {
						e.printStackTrace();

						System.out.println("------------文本：发出 失败--------------");
						
						myApp.listMsg.add( new Msg(0, pUSERID, msg, TimeRender.getDate(currentTime), "OUT", false, false, currentTime.toMillis(false)+"", "3"));
					
						while (myApp.listMsg.size() > MAX_CHAT_LIMIT){
							myApp.listMsg.remove(0);// 删除最早一个Msg
						}
						
						adapter.notifyDataSetChanged();
						
						initChat();// 重新初始化聊天连接 
					}
				}
				msgText.setText("");
			}
		});
		
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's current label decides the mode: "文字" switches to text input and
				// shows the keyboard, anything else switches to voice and hides it.
				if(btnSwitch.getText().toString().equals("文字")){
					msgText.setVisibility(View.VISIBLE);
					btsend.setVisibility(View.VISIBLE);
					btnRecord.setVisibility(View.GONE);
					btnSwitch.setText("语音");
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgText, 0);
				}else{
					msgText.setVisibility(View.GONE);
					btsend.setVisibility(View.GONE);
					btnRecord.setVisibility(View.VISIBLE);
					btnSwitch.setText("文字");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN posts START_RECORDING and UP posts STOP_RECORDING; returning true consumes
				// every event, so the button's own click handling never runs.
				if(event.getAction() == MotionEvent.ACTION_DOWN){ 
					btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFA300"), PorterDuff.Mode.MULTIPLY));
					btnRecord.setBackgroundDrawable(btnRecordDrawable);  
					handler.sendEmptyMessage(START_RECORDING);
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					handler.sendEmptyMessage(STOP_RECORDING);
					btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#E7E7E7"), PorterDuff.Mode.MULTIPLY));
					btnRecord.setBackgroundDrawable(btnRecordDrawable);  
				}
				return true;
			} 
		});
		
		btnShowMsgRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityFormClient.this, ActivityMsgRecord.class);
				i.putExtra("USERID", pUSERID);
				i.putExtra("THE_OTHER_USERNAME", userName);
				i.putExtra("THE_OTHER_USERTYPE", userType);
				i.putExtra("THE_OTHER_USER_NICKNAME", nickName);
				i.putExtra("THE_OTHER_USER_USERID", THE_OTHER_USER_USERID);
				
				startActivityForResult(i, REQUEST_MSG_RECORD);
			}
		});

		// Toggles the top-right menu; each opening cancels any earlier timer and starts a new
		// 3-second one that hides the menu.
		btnMore.setOnClickListener(new View.OnClickListener() { // 显示右上角菜单
					@Override
					public void onClick(View v) {
						if(menuContainer.getVisibility() == View.VISIBLE){
							menuContainer.setVisibility(View.GONE);
						}else{
							menuContainer.setVisibility(View.VISIBLE);
							
							if (countDownHideMoreMenu != null) {
								countDownHideMoreMenu.cancel();
							}
							
							countDownHideMoreMenu = new CountDownTimer(3000, 1000) {
									
								@Override
								public void onTick(long millisUntilFinished) {
								}
								
								@Override
								public void onFinish() {
									menuContainer.setVisibility(View.GONE);
								}
							};countDownHideMoreMenu.start();
						}
					}
				});

		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnMenuRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityFormClient.this, ActivityMsgRecord.class);
				i.putExtra("USERID", pUSERID);
				i.putExtra("THE_OTHER_USERNAME", userName);
				i.putExtra("THE_OTHER_USERTYPE", userType);
				i.putExtra("THE_OTHER_USER_NICKNAME", nickName);
				i.putExtra("THE_OTHER_USER_USERID", THE_OTHER_USER_USERID);
				
				startActivityForResult(i, REQUEST_MSG_RECORD);
				menuContainer.setVisibility(View.GONE);
			}
		});

		btnMenuDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// userType "1" opens ActivityCarFriendsDetail with "car_friends_id"; any other
				// value opens ActivityDriverDetail2 with "driver_id".
				if(userType.equals("1")){ // 进入乘客详情页面
					Intent i = new Intent(ActivityFormClient.this, ActivityCarFriendsDetail.class);
					i.putExtra("car_friends_id", THE_OTHER_USER_USERID);
					startActivity(i);
				}else{	// 进入司机详情页面
					Intent i = new Intent(ActivityFormClient.this, ActivityDriverDetail2.class);
					i.putExtra("driver_id", THE_OTHER_USER_USERID);
					startActivity(i);
				}
				menuContainer.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * The receiver only refreshes the adapter when this action arrives; it is unregistered in
	 * onDestroy.
	 */
	private void registerReceiver() {
		// 注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elnevan.android.taxi.passenger.action.receiver_new_message");
		
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy(){
		// A recording still running when the screen is destroyed is discarded rather than
		// uploaded, and its dialog and timer are closed.
		if (iMediaRecorder != null && !isStopRecord) {
			stopRecording(false);
			closeDialgRecoding();
		}
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Holds the peer's full XMPP address while this screen is in the foreground; onPause
		// clears it and currentActivity.
		myApp.userNameCurrentTalkingTo = userName+userType2+"@" + getResources().getString(R.string.openfire_name);
		myApp.currentActivity = ActivityFormClient.class.getName();
		
		canPlay = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		myApp.userNameCurrentTalkingTo = "";
		myApp.currentActivity = "";

		canPlay = false;
		
		// The player is released on every pause and set to null.
		if(mp !=null){
			mp.release();
			mp = null;
		}
	}
	
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * 把之前的消息记录显示出来
	 */
	private void showMessage() {
		// Two queries over the same filter: the first only counts rows, and the second reads at
		// most NUM_PER_PAGE rows in ascending id order from offset count - 20, floored at 0. Rows
		// with source_type "1" become incoming messages carrying their unread flag; all others
		// become outgoing with pUSERID as sender. MSG_TYPE "2" sets the voice flag.
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor1 = null;
		Cursor cursor = null;
		try {
			dbHelper = new DatabaseHelper(ActivityFormClient.this, "elnevan_database", 8);
			sqliteDatabase = dbHelper.getReadableDatabase();
			
			// 获取记录条数
			cursor1 = sqliteDatabase.query(
					"local_msg",
					new String[] { TABLE_COL.ID },
					TABLE_COL.USER_ID+"=? and "+ TABLE_COL.USER_TYPE +" = ? and "+TABLE_COL.MY_USER_ID+" =? ",
					new String[]{userName, userType, 
							myApp.getPassengerId()+""},
					null, null, null);
			
			int start = cursor1.getCount()-NUM_PER_PAGE;
			if(start<0){
				start = 0;
			}
			
			cursor = sqliteDatabase.query(
					"local_msg",
					new String[] { TABLE_COL.ID,  TABLE_COL.SOURCE_TYPE, TABLE_COL.USER_TYPE,
									TABLE_COL.USER_ID, TABLE_COL.MSG_TYPE, TABLE_COL.MSG_CONTENT,
									TABLE_COL.UNREAD, TABLE_COL.TIME},
					TABLE_COL.USER_ID+"=? and "+ TABLE_COL.USER_TYPE +" = ? and "+TABLE_COL.MY_USER_ID+" =? ",
					new String[]{userName, userType, 
							myApp.getPassengerId()+""},
					null, null, TABLE_COL.ID+" asc", start + "," + NUM_PER_PAGE);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(TABLE_COL.ID));
				String source_type = cursor.getString(cursor.getColumnIndex(TABLE_COL.SOURCE_TYPE));
				// The value is read and discarded.
				cursor.getString(cursor.getColumnIndex(TABLE_COL.USER_TYPE));
				String phone = cursor.getString(cursor.getColumnIndex(TABLE_COL.USER_ID));
				String type = cursor.getString(cursor.getColumnIndex(TABLE_COL.MSG_TYPE));
				String content = cursor.getString(cursor.getColumnIndex(TABLE_COL.MSG_CONTENT));
				String unread = cursor.getString(cursor.getColumnIndex(TABLE_COL.UNREAD));
				
				String time = cursor.getString(cursor.getColumnIndex(TABLE_COL.TIME));
				
				if (source_type.equals("1")) {
					// 联系人的信息
					myApp.listMsg.add(new Msg(id, phone, content, TimeRender.formatDate(time),
							"IN", type.equals("2"), unread.equals("1"), time));
				} else {
					/** 自己的信息 */
					myApp.listMsg.add(new Msg(id, pUSERID, content, TimeRender.formatDate(time),
							"OUT", type.equals("2"), false, time));
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor1!=null){
				cursor1.close();
			}
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				sqliteDatabase.close();
			}
			if(dbHelper!=null){
				dbHelper.close();
			}
		}
		// Selects the last message so the list opens at the bottom; with an empty list it selects
		// position 0.
		listview.setSelection( (adapter.getCount()-1)<0?0:(adapter.getCount()-1) );
	}
	
	/**
	 * 把数据库中该人的 所有未读文本记录 更改为 已读
	 */
	private void updateAllTxtRecordRead() {
		// On a background thread, sets UNREAD to "2" for this peer's rows with MSG_TYPE "1" and
		// UNREAD "1". Rows of any other type, such as the "2" rows showMessage treats as voice,
		// keep their unread flag.
		new Thread(){
			public void run() {
				DatabaseHelper dbHelper = null;
				SQLiteDatabase sqliteDatabase = null;
				try {
					dbHelper = new DatabaseHelper(ActivityFormClient.this, "elnevan_database", 8);
					sqliteDatabase = dbHelper.getReadableDatabase();
					ContentValues values = new ContentValues();
					values.put(TABLE_COL.UNREAD, "2");
					int count = sqliteDatabase.update("local_msg", values, TABLE_COL.USER_ID+"=? and "+ TABLE_COL.USER_TYPE +" = ? and "+TABLE_COL.MY_USER_ID+" =? and "
							+ TABLE_COL.MSG_TYPE +" =? and "+ TABLE_COL.UNREAD +" =? ", new String[]{userName,
							userType, myApp.getPassengerId()+"", "1", "1"});
					Log.i(LOGTAG, "---------将"+count+"条未读文本记录标记为 已读 ");
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(sqliteDatabase!=null){
						sqliteDatabase.close();
					}
					if(dbHelper!=null){
						dbHelper.close();
					}
				}
			};
		}.start();
	}
}

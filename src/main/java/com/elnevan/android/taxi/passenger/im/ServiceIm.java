/*
 * Background service that keeps the passenger logged in to the XMPP server and turns incoming chat
 * messages into stored messages, broadcasts and notifications. onStartCommand starts a login on a
 * worker thread, which reports OK or ERROR to handleMessage through the Handler. OK installs the
 * chat listener, and ERROR closes the connection and starts ReLoginImThread. The connection
 * listener and the relogin thread call back into startReconnectionThread and
 * loginInstantMessenger, which makes those two methods the shared entry points. The reconnection
 * field is changed only under the service's own lock.
 */
package com.elnevan.android.taxi.passenger.im;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;
import com.elnevan.android.taxi.passenger.util.TaskDownloadVoice;
import com.elnevan.android.taxi.passenger.util.TaskGetChattingUserInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class ServiceIm extends Service implements Constant,Handler.Callback{

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceIm.class);
	private MyApp myApp;
	/**
	 * Holds the current relogin thread; it is replaced rather than restarted, since a Java Thread
	 * can be started only once.
	 */
	private Thread reconnection;
	private ConnectionListener connectionListener;
	private Handler handler;
	private ChatManager cm;
	/**
	 * Created once and reused, so that each successful login can remove and re-add the same
	 * instance.
	 */
	ChatManagerListener chatManagerListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i(LOGTAG,"----ServiceIm 启动-----");
		myApp = (MyApp) getApplication();
		// The Handler is bound to the thread running onCreate, so handleMessage runs there and not
		// on the login threads.
		handler = new Handler(this);
		connectionListener = new PersistentIMConnectionListener(this);
        // This thread is never started. The first startReconnectionThread therefore finds it not
        // alive, and onDestroy can interrupt it without a null check.
        reconnection = new ReLoginImThread(this);
		setOutgoingDrawable();
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public Handler getHandler() {
		return handler;
	}

	public void startReconnectionThread() {
		// The listener callback, the handler and the relogin loop can reach this from different
		// threads; the lock keeps two relogin threads from being created at once.
		synchronized (this) {
			if (!reconnection.isAlive()) {
				try {
					// Runs before the new thread starts, so retries begin only after the old
					// connection has been closed.
					XmppTool.closeConnection();
					reconnection = new ReLoginImThread(this);
					reconnection.setName("Im reLogin Thread");
					reconnection.start();
				} catch (IllegalThreadStateException ex) {
					// Suppress exceptions that occur when starting a Thread
					// that has already started.
					Log.i(LOGTAG, "线程重复 start ，忽略");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void setOutgoingDrawable(){

		// Picks the avatar for outgoing messages. Index 5 of the account array is passed to
		// decodeFile as an image path. When it is empty, index 3, passed to MyUtil.isMale, chooses
		// the female or male default.
		String[] account = myApp.getAccount();
		if(account[5].equals("")){
			if(!MyUtil.isMale(account[3])){//如果没有设置本人头像，则根据用户性别设置外发消息的图像
				myApp.setDrawableOutGoing(getResources().getDrawable(R.drawable.female));
			}else{
				myApp.setDrawableOutGoing(getResources().getDrawable(R.drawable.male));
			}
		}else{
			Log.d("TAXI_PASSENGER", "----------account[5]:"+account[5]);
			Bitmap bitmap = BitmapFactory.decodeFile(account[5]);
			myApp.setDrawableOutGoing(new BitmapDrawable(bitmap));
		}
		Log.i(LOGTAG,"------------ 成功设置我的聊天头像 -----------");
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TAXI_PASSENGER", "-----------------ServiceIm  onStartCommand()");
		loginInstantMessenger();
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// never read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops a relogin loop that is sleeping between attempts, before the connection is closed.
		reconnection.interrupt();
		XmppTool.closeConnection();
		super.onDestroy();
	}

	//用于和Worker Thread交互,处理UI更新
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LoginInstantMessenger.OK:
			System.out.println("----- LoginInstantMessenger.OK ----------");
			setReceiveMessageListener();
			break;

		case LoginInstantMessenger.ERROR:
			System.out.println("----- LoginInstantMessenger.ERROR ----------");
			XmppTool.closeConnection();
			Log.i(LOGTAG, "---loginInstantMessenger Result:ERROR---");
			// Starts retries only if the failed attempt left no logged-in user.
			if (XmppTool.getConnection().getUser() == null) {
				startReconnectionThread();
	        }
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}

	protected void loginInstantMessenger() {
		Log.i(LOGTAG, "---loginInstantMessenger()-------");
		// Login blocks on network I/O, so it runs on a new thread and reports back only through
		// handler messages.
		new Thread() {
			@Override
			public void run() {
				try {
					// Skips login when a user is already set, so a repeated call still resends
					// presence and reports OK.
					if (XmppTool.getConnection().getUser() == null) {
						XmppTool.getConnection()
								.login(myApp.getAccount()[1]+"p",MD5.makeMD5Str(myApp.getAccount()[2]).toUpperCase());
						Log.i(LOGTAG, "newly logged in ");
					} else {
						Log.i(LOGTAG, "already Logged in ");
					}
					Log.i(LOGTAG,"Logged in as " + XmppTool.getConnection().getUser());
					// set the status to available
					Presence presence = new Presence(Presence.Type.available);
					XmppTool.getConnection().sendPacket(presence);
					Log.i(LOGTAG, "---loginInstantMessenger Result:OK---");
					handler.sendEmptyMessage(LoginInstantMessenger.OK);
				} catch (XMPPException e) {
					// Every exception, XMPPException or any other, is reported as ERROR, so that
					// handleMessage can schedule a retry.
					handler.sendEmptyMessage(LoginInstantMessenger.ERROR);
				}catch(Exception e){
					handler.sendEmptyMessage(LoginInstantMessenger.ERROR);
				}
			}
		}.start();
	}

	protected void setReceiveMessageListener() {
		
		cm = null;
		// Fetching the ChatManager and registering the listener run off the handler thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				cm = XmppTool.getConnection().getChatManager();
				if(chatManagerListener == null){
				chatManagerListener= new ChatManagerListener() {
					@Override
					public void chatCreated(final Chat chat,
							boolean createdLocally) {
						chat.addMessageListener(new MessageListener() {
							public void processMessage(Chat chat1,org.jivesoftware.smack.packet.Message message) {
								// Messages without a body are ignored.
								if(message.getBody() == null){
									return;
								}
								String openfire_name = getResources().getString(R.string.openfire_name);
								// Messages from the bare server name, and messages whose sender
								// local part is not 12 characters, are rewritten to come from the
								// system service account. This lets the later code split the
								// sender into its first 11 characters and its 12th.
								if(message.getFrom().equals(openfire_name)){
									//如果用户没有登录获取数据
									message.setFrom(myApp.getSystemChatInfoPhone() + "p@" + openfire_name + "/Smack");
								}else{
									String fromJid = message.getFrom();
									int atIndex = fromJid.indexOf("@");
									String from = atIndex >= 0 ? fromJid.substring(0, atIndex) : fromJid;
									if(from.length() != 12){
										//如果用户登录获取数据消息通道会删除from中的p,因此不是12位时表示是普通消息
										message.setFrom(myApp.getSystemChatInfoPhone() + "p@" + openfire_name + "/Smack");
									}
								}
								Time t = new Time();
								t.setToNow(); // 取得系统时间。
								
								System.out.println("------------文本：收到--------------");
								System.out.println("message.getFrom():"+message.getFrom());
								System.out.println("message.getBody():"+message.getBody());
								
								// For example, a sender of 12345678901p@host/Smack gives the name
								// 12345678901 and the type letter p, which MyUtil.getUserType then
								// maps.
								String friendUserName = message.getFrom().substring(0,11);
								String friendUserType = MyUtil.getUserType(message.getFrom().substring(11,12));
								//验证本地是否有该朋友的信息
								int userId = getUserIdFromLocal(friendUserName,friendUserType);
								if(userId == 0){//本地没有该朋友的信息
									//--如果是系统客服消息就把客服信息写入本地contact_user表
									if(message.getFrom().equals(myApp.getSystemChatInfoPhone() + "p@" + openfire_name + "/Smack")){
										DatabaseHelper dbhelper = null;
										SQLiteDatabase sqLiteDatabase = null;
										try {
											dbhelper = new DatabaseHelper(ServiceIm.this,"elnevan_database", 8);
											sqLiteDatabase = dbhelper.getReadableDatabase();
											ContentValues c = new ContentValues();
											c.put(TABLE_USER_COL.USER_ID, myApp.getSystemChatInfoId());
											c.put(TABLE_USER_COL.NICKNAME, "900000招车软件客服");
											c.put(TABLE_USER_COL.USER_GENDER, "1");
											c.put(TABLE_USER_COL.USER_TYPE, "1");
											c.put(TABLE_USER_COL.USER_PHONE_NUM, myApp.getSystemChatInfoPhone());
											c.put(TABLE_USER_COL.USER_IMAGE_TYPE, "jpg");
											sqLiteDatabase.insert("contact_user", null, c);
										} catch (Exception e) {
											e.printStackTrace();
										}finally{
											if(sqLiteDatabase != null){
												sqLiteDatabase.close();
											}
											if(dbhelper != null){
												dbhelper.close();
											}
										}
									}else{
										//如果没有人员信息，开线程调用接口获取其信息
										new Thread(new TaskGetChattingUserInfo(ServiceIm.this,friendUserName,friendUserType)).start();
									}
								}
								
								
								// These are handed, with the receive time and userId, to
								// TaskDownloadVoice on its own thread.
								if(message.getBody().startsWith("--*")){//收到的语音Json数据
									new Thread(new TaskDownloadVoice(ServiceIm.this,t,message,friendUserName,friendUserType,userId)).start();
							    }else{//文本:收到
									// When the sender matches the open conversation, the message
									// is also appended to listMsg and saved with status argument 2
									// instead of 1. The chat screen is then told by broadcast, not
									// by a status-bar notification.
									if(myApp.userNameCurrentTalkingTo != null &&
									   !myApp.userNameCurrentTalkingTo.equals("") &&
									   message.getFrom().contains(myApp.userNameCurrentTalkingTo)){//接收到的消息的对话人是正在对话的用户
										//更新正在对话界面的对话内容
										myApp.listMsg.add(new Msg(0, friendUserName, message.getBody(),
												TimeRender.getDate(t), "IN", false, false, t.toMillis(false) + ""));
										//保存到本地
										myApp.saveMessage("1", friendUserName, friendUserType, "1", message.getBody(), "2", t.toMillis(false));
										//告诉正在聊天的界面，更新显示
										sendNewMessageBroadcast();
										myApp.NotificationAlert();
									}else{//正在对话用户不存在
										//保存到本地
										myApp.saveMessage("1", friendUserName, friendUserType, "1", message.getBody(), "1", t.toMillis(false));
										//只要有了新消息就要从本地加载显示出来
										sendBroadcast2updateChatList();
										//判断当前正在运行的页面是不是聊天的activity
										if(myApp.currentActivity.equals(ActivityChat.class.getName())){
											myApp.NotificationAlert();
										}else{
											myApp.sendNotification(getResources().getString(R.string.app_name) +
													" 新消息提示",message.getBody(), (ActivityChat.class).getName(),ServiceIm.class.getName(), 1);
										}
									}		
								}
							}});
					}
				};
			}
		// Removing before adding keeps a single registration of the shared listener when login
		// succeeds more than once.
		cm.removeChatListener(chatManagerListener);
		cm.addChatListener(chatManagerListener);
		}}).start();
		
	}
	
	/**     
	*  @Title: 接收到新消息后，发出广播通知当前Activity
	*/ 
	public void sendNewMessageBroadcast(){
		Intent iBroadcast1 = new Intent("com.elnevan.android.taxi.passenger.action.receiver_new_message");
		this.sendBroadcast(iBroadcast1);
	}
	
	/**     
	*  @Title: 接收到新消息后，发出广播通知更新聊天列表
	*/ 
	public void sendBroadcast2updateChatList(){
		Intent iBroadcast1 = new Intent("com.elnevan.android.taxi.passenger.action.update_chat_list");
		ServiceIm.this.sendBroadcast(iBroadcast1);
	}
	
	
	/**     
	*  @Title: 获得本地对方用户的id，检测本地是否有对方信息
	*/ 
	private int getUserIdFromLocal(String userName, String userType){
		// Returns 0 when no row matches or the query fails; if several rows match, the id of the
		// last row wins.
		int userId = 0;
		
		DatabaseHelper dbhelper = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor c = null;
		try {
			// Opens and closes its own helper, database and cursor on every call.
			dbhelper = new DatabaseHelper(ServiceIm.this,"elnevan_database", 8);
			sqLiteDatabase = dbhelper.getReadableDatabase();
			c = sqLiteDatabase.query("contact_user",
					new String[] { TABLE_USER_COL.USER_ID },
					TABLE_USER_COL.USER_PHONE_NUM + "=?" + " and " + TABLE_USER_COL.USER_TYPE+" = ?",
					new String[] { userName,userType },
					null, null, null);
			while (c.moveToNext()) {
				userId = c.getInt(c.getColumnIndex(TABLE_USER_COL.USER_ID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(sqLiteDatabase != null){
				sqLiteDatabase.close();
			}
			if(dbhelper != null){
				dbhelper.close();
			}
		}
		return userId;
	}
	
	/**
	 * 登陆IM的消息处理类型
	 */
	private static class LoginInstantMessenger {
		/**
		 * Handler message codes sent by the login thread and read in handleMessage.
		 */
		public static final int OK = 221;
		public static final int ERROR = 222;
	}
}

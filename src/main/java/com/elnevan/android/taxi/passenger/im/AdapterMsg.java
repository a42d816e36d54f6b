/*
 * Binds a list of chat messages to rows that show an incoming or an outgoing bubble, each holding
 * text or a tappable voice clip, and plays those clips with an animated speaker icon. getView
 * fills a recycled ViewHolder per row and attaches click listeners that call playSound. playSound
 * keeps one MediaPlayer in the hosting activity's mp field and calls startFlicker, whose Timer
 * posts frame messages every 250 ms to handleMessage on the handler's thread. isPlayingUrl and
 * playingHolder record the clip and row being played, and stopFlicker cancels the timer and
 * restores the idle icons when playback ends, fails or moves to another row. The context must be
 * an ActivityFormClient or an ActivityMsgRecord.
 */
package com.elnevan.android.taxi.passenger.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdapterMsg extends BaseAdapter implements Constant, Handler.Callback{

	private static final String LOGTAG = LogUtil.makeLogTag(AdapterMsg.class);
	/**
	 * Message what codes that tell handleMessage which side's speaker icon to animate.
	 */
	private static final int MSG_IN_COMING = 1;
	private static final int MSG_OUT_GOING = 2;	
	/**
	 * The constructor replaces this with the caller's own list reference, so later changes to that
	 * list appear here once notifyDataSetChanged is called.
	 */
	private List<Msg> listMsg = new ArrayList<Msg>();
	private Context context;
	private LayoutInflater layout;
	private Drawable drawableInComing;
	private Drawable drawableOutGoing;
	/**
	 * URL of the clip currently playing, or null; handleMessage draws animation frames only while
	 * it is non-null.
	 */
	private String isPlayingUrl;
	Handler handler;
	TimerTask timerTask;
	Timer timer;
	/**
	 * Counts timer ticks since startFlicker; handleMessage uses its remainder by 3 to pick a
	 * frame.
	 */
	int flickerCount;
	/**
	 * Holder whose voice icon is animating; getView checks it so a recycled row does not keep
	 * another message's animation.
	 */
	private ViewHolder playingHolder;
	private MyApp myApp;

	public AdapterMsg(Context context, List<Msg> listMsg, Drawable drawableInComing, Drawable drawableOutGoing) {
		this.context = context;
		this.layout = LayoutInflater.from(context);
		this.listMsg = listMsg;
		this.drawableInComing = drawableInComing;
		this.drawableOutGoing = drawableOutGoing;
		// Handler(Callback) binds to the constructing thread's Looper, so messages sent from the
		// timer thread reach handleMessage on that thread, where views may be changed.
		this.handler = new Handler(this);	
		this.myApp = (MyApp)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// New rows inflate the layout once and cache all child views in a ViewHolder tag; recycled
		// rows reuse it, so every visibility below must be set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.formclient_chat, null);

			holder.dateView = (TextView) convertView.findViewById(R.id.formclient_row_date);

			holder.imageViewIncoming = (ImageView) convertView.findViewById(R.id.incoming_msg_image);
			holder.imageViewOutgoing = (ImageView) convertView.findViewById(R.id.outgoing_msg_image);
			holder.msgTxtIncoming = (TextView) convertView.findViewById(R.id.incoming_msg_txt);
			holder.msgIncoming = (LinearLayout) convertView.findViewById(R.id.incoming_msg);
			holder.msgTxtOutgoing = (TextView) convertView.findViewById(R.id.outgoing_msg_txt);
			holder.msgOutgoing = (LinearLayout) convertView.findViewById(R.id.outgoing_msg);

			holder.msgVoiceIncoming = (LinearLayout) convertView.findViewById(R.id.incoming_msg_voice);
			holder.msgVoiceOutgoing = (LinearLayout) convertView.findViewById(R.id.outgoing_msg_voice);
			holder.msgVoiceIncomingPlaying = (ImageView)convertView.findViewById(R.id.incoming_msg_voice_playing);
			holder.msgVoiceOutgoingPlaying = (ImageView)convertView.findViewById(R.id.outgoing_msg_voice_playing);
			holder.unReadIncoming = (ImageView)convertView.findViewById(R.id.incoming_msg_voice_unread);	
			
			holder.ivMsgOutgoingSendFail = (ImageView)convertView.findViewById(R.id.iv_outgoing_voice_fail);
			holder.pbMsgOutgoingSending = (ProgressBar)convertView.findViewById(R.id.pb_outgoing_voice_sending);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row that was animating one clip is now bound to a different message, so its
		// animation is stopped and pending frame messages are dropped; otherwise frames would keep
		// drawing on the wrong message.
		if (holder == playingHolder && isPlayingUrl != null && !isPlayingUrl.equals(listMsg.get(position).getMsg())) {
			stopFlicker(holder);
			handler.removeMessages(MSG_IN_COMING);
			handler.removeMessages(MSG_OUT_GOING);
			playingHolder = null;
		}
		holder.dateView.setText(listMsg.get(position).getDate());
		
		// Only "IN" marks an incoming message; any other value is drawn as outgoing.
		if (listMsg.get(position).getFrom().equals("IN")) {						
			// The date header is hidden when this message is less than 60000 ms after the previous
			// one; e.g. times 1000000 and 1030000 differ by 30000, so the date is hidden, while
			// the first row always shows its date. Both times must parse as long, or parseLong
			// throws.
			if(position > 0  
					&& Long.parseLong(listMsg.get(position).getStrTimeLong()) - Long.parseLong(listMsg.get(position-1).getStrTimeLong())
					   < 1 * 60 * 1000){
				holder.dateView.setVisibility(View.GONE);
			}
			else {
				holder.dateView.setVisibility(View.VISIBLE);
			}
			holder.imageViewIncoming.setImageDrawable(drawableInComing);
			holder.msgIncoming.setVisibility(View.VISIBLE);
			holder.msgOutgoing.setVisibility(View.GONE);
			if(listMsg.get(position).isVoice()){				
				if(listMsg.get(position).isUnRead())
					holder.unReadIncoming.setVisibility(View.VISIBLE);
				else
					holder.unReadIncoming.setVisibility(View.GONE);
				// A final copy is needed for the anonymous listener, and the listener is replaced
				// on every bind so a recycled row plays its current message.
				final ViewHolder holder1 = holder;
				holder.msgVoiceIncoming.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {			
						// Direction "1" selects the incoming frames; the clip is then marked read
						// in the list entry and through myApp by message id, and the unread dot is
						// hidden without waiting for a rebind.
						playSound(listMsg.get(position).getMsg(), "1", holder1);
						holder1.unReadIncoming.setVisibility(View.GONE);
						listMsg.get(position).setUnRead(false);
						myApp.updateMsgRead(listMsg.get(position).getId());
					}			
				});
				holder.msgTxtIncoming.setVisibility(View.GONE);
				holder.msgVoiceIncoming.setVisibility(View.VISIBLE);				
			}
			else{	
				holder.msgTxtIncoming.setText(listMsg.get(position).getMsg());
				holder.msgTxtIncoming.setVisibility(View.VISIBLE);
				holder.msgVoiceIncoming.setVisibility(View.GONE);
			}
		} else {
			if(position > 0  
					&& Long.parseLong(listMsg.get(position).getStrTimeLong()) - Long.parseLong(listMsg.get(position-1).getStrTimeLong())
					   < 1 * 60 * 1000){
				holder.dateView.setVisibility(View.GONE);
			}
			else {
				holder.dateView.setVisibility(View.VISIBLE);
			}
			holder.imageViewOutgoing.setImageDrawable(drawableOutGoing);
			holder.msgIncoming.setVisibility(View.GONE);
			holder.msgOutgoing.setVisibility(View.VISIBLE);

			if(listMsg.get(position).isVoice()){
				final ViewHolder holder1 = holder;
				holder.msgVoiceOutgoing.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {										
						// Direction "2" selects the outgoing frames; outgoing clips have no unread
						// state.
						playSound(listMsg.get(position).getMsg(), "2", holder1);
					}			
				});
				holder.msgTxtOutgoing.setVisibility(View.GONE);
				holder.msgVoiceOutgoing.setVisibility(View.VISIBLE);
			}else{			
				holder.msgTxtOutgoing.setText(listMsg.get(position).getMsg());
				holder.msgTxtOutgoing.setVisibility(View.VISIBLE);
				holder.msgVoiceOutgoing.setVisibility(View.GONE);
			}
			
			// Send status "1" shows the progress bar, "2" or null hides both indicators, and any
			// other value shows the failure icon.
			if(listMsg.get(position).getStatus() != null && !listMsg.get(position).getStatus().equals("2")){
				if(listMsg.get(position).getStatus().equals("1")){
					holder.pbMsgOutgoingSending.setVisibility(View.VISIBLE);
					holder.ivMsgOutgoingSendFail.setVisibility(View.GONE);
				}else{
					holder.pbMsgOutgoingSending.setVisibility(View.GONE);
					holder.ivMsgOutgoingSendFail.setVisibility(View.VISIBLE);
				}
			}
			else{							
				holder.pbMsgOutgoingSending.setVisibility(View.GONE);				
				holder.ivMsgOutgoingSendFail.setVisibility(View.GONE);
			}
		}		

		return convertView;
	}	

	/**
	 * Caches the child views of one inflated row; every row holds both bubbles and toggles them by
	 * visibility.
	 */
	static class ViewHolder {
		public TextView dateView;

		public ImageView imageViewIncoming; 
		public TextView msgTxtIncoming;
		public LinearLayout msgIncoming;

		public ImageView imageViewOutgoing; 
		public TextView msgTxtOutgoing;
		public LinearLayout msgOutgoing;

		public LinearLayout msgVoiceIncoming;
		public LinearLayout msgVoiceOutgoing;	

		public ImageView msgVoiceIncomingPlaying;
		public ImageView msgVoiceOutgoingPlaying;
		public ImageView unReadIncoming;
		
		public ImageView ivMsgOutgoingSendFail;
		public ProgressBar pbMsgOutgoingSending;  // 正在发送消息
	}
	
	/**
	 * Plays url on a MediaPlayer kept in the activity's mp field. Tapping the clip named by
	 * isPlayingUrl while a player exists releases it and returns, acting as stop; any other tap
	 * releases the old player and starts the new clip.
	 */
	protected void playSound(String url, String direction, ViewHolder holder) {
		Log.i(LOGTAG, "playSound(" + url + ")");		
		// The previous row's animation is stopped first in every case, including the stop toggle.
		if (playingHolder != null) {
			stopFlicker(playingHolder);
		}
		try{
			// The first cast covers ActivityFormClient; a ClassCastException moves control to the
			// catch block, which repeats the same steps for ActivityMsgRecord.
			ActivityFormClient ctx = (ActivityFormClient) context;
			if (ctx.mp != null) {
				if (isPlayingUrl != null && isPlayingUrl.equals(url)) {
					ctx.mp.release();
					ctx.mp = null;
					return;
				}  else {
					ctx.mp.release();
					ctx.mp = null;
				}
			}
			// start playing
			startFlicker(direction, holder);
	
			// State is set before prepare so that each failure branch below can undo it.
			playingHolder = holder;
			isPlayingUrl = url;
			ctx.mp = new MediaPlayer();
			try {
				ctx.mp.setDataSource(url);
				// prepare loads the clip synchronously; every failure clears isPlayingUrl and
				// stops the animation, and only an IOException also shows a toast.
				ctx.mp.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				isPlayingUrl = null;
				stopFlicker(holder);
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				isPlayingUrl = null;
				stopFlicker(holder);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				myApp.displayToast("语音文件不存在！");
				isPlayingUrl = null;
				stopFlicker(holder);
				return;
			}
			ctx.mp.start();
			// On natural completion the listener releases the player, stops the animation and
			// clears isPlayingUrl.
			ctx.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					stopFlicker(holder);				
					isPlayingUrl = null;
				}
			});
		} catch (ClassCastException e) {
			// Same sequence as the try block, for an ActivityMsgRecord context.
			ActivityMsgRecord ctx = (ActivityMsgRecord) context;
			if (ctx.mp != null) {
				if (isPlayingUrl != null && isPlayingUrl.equals(url)) {
					ctx.mp.release();
					ctx.mp = null;
					return;
				}  else {
					ctx.mp.release();
					ctx.mp = null;
				}
			}
			// start playing
			startFlicker(direction, holder);
	
			playingHolder = holder;
			isPlayingUrl = url;
			ctx.mp = new MediaPlayer();
			try {
				ctx.mp.setDataSource(url);
				ctx.mp.prepare();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
				isPlayingUrl = null;
				stopFlicker(holder);
				return;
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				isPlayingUrl = null;
				stopFlicker(holder);
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
				myApp.displayToast("语音文件不存在！");
				isPlayingUrl = null;
				stopFlicker(holder);
				return;
			}
			ctx.mp.start();
			ctx.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					stopFlicker(holder);				
					isPlayingUrl = null;
				}
			});
		}
	}

	/**
	 * Builds a task for the chosen side: "1" posts MSG_IN_COMING, anything else MSG_OUT_GOING,
	 * each carrying the holder, and a tick posts and counts only while isActivityCanPlay is true.
	 */
	public void startFlicker(String direction, final ViewHolder holder) {
		flickerCount = 0;
		if(direction.equals("1")){
			timerTask = new TimerTask() {
				@Override
				public void run() {	
					if(isActivityCanPlay()) {
						Message msg = new Message();
						msg.obj = holder;
						msg.what = MSG_IN_COMING;
						handler.sendMessage(msg);
						flickerCount++;	
					}
				}
			};
		}
		else {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if(isActivityCanPlay()) {
						Message msg = new Message();
						msg.obj = holder;
						msg.what = MSG_OUT_GOING;
						handler.sendMessage(msg);
						flickerCount++;	
					}
				}
			};
		}
		// A new Timer is created on each start, and stopFlicker cancels both it and the task held
		// in timerTask.
		timer = new Timer();
		// Runs at once, then every 250 ms, so the three frames cycle about every 750 ms.
		timer.schedule(timerTask, 0, 250);
	}

	/**
	 * Both icons are reset whatever the direction, since the holder may have been animating either
	 * side.
	 */
	private void stopFlicker(ViewHolder holder) {
		if (timerTask != null ) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		holder.msgVoiceOutgoingPlaying.setImageResource(R.drawable.outgoing_voice);
		holder.msgVoiceIncomingPlaying.setImageResource(R.drawable.incoming_voice);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Frames are drawn only while a clip is marked as playing; e.g. flickerCount 4 gives 4 % 3
		// = 1, which selects the second frame.
		if (isPlayingUrl != null) {
			switch (msg.what) {
				case MSG_IN_COMING:
					ViewHolder holderIncoming = (ViewHolder)msg.obj;
					if (flickerCount % 3 == 0) holderIncoming.msgVoiceIncomingPlaying.setImageResource(R.drawable.incoming_voice_playing_1);
					else if (flickerCount % 3 == 1) holderIncoming.msgVoiceIncomingPlaying.setImageResource(R.drawable.incoming_voice_playing_2);
					else holderIncoming.msgVoiceIncomingPlaying.setImageResource(R.drawable.incoming_voice_playing_3);
					break;
				case MSG_OUT_GOING:
					ViewHolder holderOutGoing = (ViewHolder)msg.obj;
					if (flickerCount % 3 == 0) holderOutGoing.msgVoiceOutgoingPlaying.setImageResource(R.drawable.outgoing_voice_playing_1);
					else if (flickerCount % 3 == 1) holderOutGoing.msgVoiceOutgoingPlaying.setImageResource(R.drawable.outgoing_voice_playing_2);
					else holderOutGoing.msgVoiceOutgoingPlaying.setImageResource(R.drawable.outgoing_voice_playing_3);
					break;
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * Reads the hosting activity's canPlay flag, trying ActivityFormClient first and then
	 * ActivityMsgRecord; any other exception from the first read yields false.
	 */
	private boolean isActivityCanPlay() {
		try {
			boolean canPlay = ((ActivityFormClient)context).canPlay;
			return canPlay;
		} catch (ClassCastException e) {
			boolean canPlay = ((ActivityMsgRecord)context).canPlay;
			return canPlay;
		} catch (Exception e) {
			return false;
		}
	}
}

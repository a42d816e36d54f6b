package com.elnevan.android.taxi.passenger.im;

/**
 * One chat message as the chat screens list it: local_msg row id (0 before it is stored), the
 * other user's phone (or the own id for outgoing ones), text or voice file path, display date,
 * direction "IN"/"OUT", voice flag, unread flag, time in milliseconds as text, and the sending
 * status of an outgoing message ("1" sending, "2" sent, "3" failed; null when not tracked).
 */
public class Msg {
	private int id;
	private String user;
	private String msg;
	private String date;
	private String from;
	private boolean isVoice;
	private boolean unRead;
	private String strTimeLong;
	private String status;

	public Msg(int id, String user, String msg, String date, String from, boolean isVoice, boolean unRead,
			String strTimeLong) {
		this(id, user, msg, date, from, isVoice, unRead, strTimeLong, null);
	}

	public Msg(int id, String user, String msg, String date, String from, boolean isVoice, boolean unRead,
			String strTimeLong, String status) {
		this.id = id;
		this.user = user;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.isVoice = isVoice;
		this.unRead = unRead;
		this.strTimeLong = strTimeLong;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public String getDate() {
		return date;
	}

	public String getFrom() {
		return from;
	}

	public boolean isVoice() {
		return isVoice;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public String getStrTimeLong() {
		return strTimeLong;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

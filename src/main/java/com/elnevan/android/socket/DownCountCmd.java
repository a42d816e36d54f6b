package com.elnevan.android.socket;

/**
 * A command sent on the order socket and waiting for its 9001 acknowledgement: the framed hex
 * command, its msgId (cmdType), its serial number, the seconds left before a resend and how
 * often it was resent.
 */
public class DownCountCmd {
	private String cmd;
	private int downCountTime;
	private String cmdType;
	private int resendCount;
	private String serialCode;

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setDownCountTime(int downCountTime) {
		this.downCountTime = downCountTime;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public void setResendCount(int resendCount) {
		this.resendCount = resendCount;
	}

	public String getSerialCode() {
		return serialCode;
	}

	public void setSerialCode(String serialCode) {
		this.serialCode = serialCode;
	}
}

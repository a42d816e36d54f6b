/*
 * Represents one reply to user feedback, built from a JSON object and serializable for passing
 * between components. Unlike the other JSON constructors here, it declares JSONException instead
 * of catching it, so a failing read aborts construction and the caller must handle the error.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: Reply
 * @Description: 用户反馈回复实体
 *
 */
public class Reply implements Serializable{
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	private String ReplyContent; //回复内容
	private String ReplyFrom; //回复来自
	private String ReplyTime; //回复时间
	public String getReplyContent() {
		return ReplyContent;
	}
	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}
	public String getReplyFrom() {
		return ReplyFrom;
	}
	public void setReplyFrom(String replyFrom) {
		ReplyFrom = replyFrom;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	
	/**
	 * Each field is set only if its key exists; missing keys leave it null rather than causing an
	 * error.
	 */
	public Reply(JSONObject zObject) throws JSONException {
		if(zObject.has("ReplyContent")){
			String ReplyContent = zObject.getString("ReplyContent");
			this.ReplyContent = ReplyContent;
		}
		if(zObject.has("ReplyFrom")){
			String ReplyFrom = zObject.getString("ReplyFrom");
			this.ReplyFrom = ReplyFrom;
		}
		if(zObject.has("ReplyTime")){
			String ReplyTime = zObject.getString("ReplyTime");
			this.ReplyTime = ReplyTime;
		}
	}
	
}

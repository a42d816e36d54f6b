/*
 * Turns one complaint JSON object into a Serializable record with its list of replies, building a
 * Reply from each array element. The no-argument constructor allows the record to be filled
 * through setters instead.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Complaint implements Serializable {

	/**
	 * Fixed serialization version; changing it stops previously serialized instances from being
	 * read.
	 */
	private static final long serialVersionUID = 1L;
	private String ComplaintID;// ID编号
	private String ComplaintContent;// 投诉内容
	private String HandlingState;// 处理状态
	private String ComplaintTime;// 时间
	/**
	 * Null when the object is built from JSON without a "ReplyList" key or through the no-argument
	 * constructor, so readers must check for null as well as for empty.
	 */
	private List<Reply> ReplyList;

	public String getComplaintID() {
		return ComplaintID;
	}

	public List<Reply> getReplyList() {
		return ReplyList;
	}

	public void setReplyList(List<Reply> replyList) {
		ReplyList = replyList;
	}

	public void setComplaintID(String complaintID) {
		ComplaintID = complaintID;
	}

	public String getComplaintContent() {
		return ComplaintContent;
	}

	public void setComplaintContent(String complaintContent) {
		ComplaintContent = complaintContent;
	}

	public String getHandlingState() {
		return HandlingState;
	}

	public void setHandlingState(String handlingState) {
		HandlingState = handlingState;
	}

	public Complaint() {
		super();
	}

	/**
	 * Declares JSONException instead of catching it, so a failed read, such as a "ReplyList" value
	 * that is not an array, aborts construction.
	 */
	public Complaint(JSONObject obj) throws JSONException {

		if (obj.has("ComplaintID")) {
			String ComplaintID = obj.getString("ComplaintID");
			this.ComplaintID = ComplaintID;
		}
		if (obj.has("ComplaintContent")) {
			String ComplaintContent = obj.getString("ComplaintContent");
			this.ComplaintContent = ComplaintContent;
		}
		if (obj.has("HandlingState")) {
			String HandlingState = obj.getString("HandlingState");
			this.HandlingState = HandlingState;
		}
		if (obj.has("ComplaintTime")) {
			this.ComplaintTime = obj.getString("ComplaintTime");
		}
		if (obj.has("ReplyList")) {
			this.ReplyList = new ArrayList<Reply>();
			JSONArray array = obj.getJSONArray("ReplyList");
			// The list is created before the loop, so an empty array yields an empty list, not
			// null. Each element is cast to JSONObject, and an element of any other type fails
			// with ClassCastException.
			for (int i = 0; array != null && array.length() > 0
					&& i < array.length(); i++) {
				JSONObject replyObject = (JSONObject) array.opt(i);
				Reply reply = new Reply(replyObject);
				this.ReplyList.add(reply);
			}
		}
	}

	public String getComplaintTime() {
		return ComplaintTime;
	}

	public void setComplaintTime(String complaintTime) {
		ComplaintTime = complaintTime;
	}

}

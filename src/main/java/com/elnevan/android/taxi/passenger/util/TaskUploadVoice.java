/*
 * Uploads a recorded voice file for the logged-in user and tells the chat activity how it went.
 * run reads the file at path, Base64-encodes it, and POSTs it with the account's tel and
 * MD5-hashed password to the configured upload URL. It then sends a Message to
 * ActivityFormClient's handler carrying path, index and, when present, a server-provided name. The
 * message starts as failure (9) and becomes success (8) only when the response starts with "ok".
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.im.ActivityFormClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class TaskUploadVoice implements Runnable, Constant {

	private static final String LOGTAG = LogUtil.makeLogTag(TaskUploadVoice.class);
	Context mContext;
	Activity activity;
	MyApp myApp;

	String path;
	int index;

	public TaskUploadVoice(Context context, String path, int index) {
		this.mContext = context;
		// The context must be an Activity, and run also requires it to be an ActivityFormClient to
		// reach its handler.
		activity = (Activity) mContext;
		myApp = (MyApp) activity.getApplication();
		this.path = path;
		this.index = index;

		Log.d(LOGTAG, "Thread TaskUploadVoice started...");

	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Message message = new Message();
			message.what = 9;// 上传语音失败

			try {
				FileInputStream in = new FileInputStream(new File(path));
				byte[] value = StreamUtil.read(in);
				byte[] encod = android.util.Base64.encode(value, android.util.Base64.DEFAULT);

				String url = activity.getResources().getString(
						R.string.upload_voice_url);
				Log.d(LOGTAG, "url:" + url);

				Map<String, String> params = new HashMap<String, String>();
				params.put("tel", myApp.getAccount()[1]);
				params.put("password", MD5
						.makeMD5Str(myApp.getAccount()[2]));
				params.put("voice_value", new String(encod));

				String rs = StreamUtil.sendHttpClientPOSTRequestString(url, params, "utf-8");

				Log.i(LOGTAG, "服务器返回结果" + "----rs:" + rs);

				// 把消息发送到handler中，更新ui
				Bundle data = new Bundle();
				data.putString("path", path);

				// A response that splits on "@" into exactly two parts, such as "ok@abc", yields
				// message "--*abc.amr"; any other shape leaves the key unset.
				if (rs.split("@").length == 2) {
					data.putString("message", "--*" + rs.split("@")[1] + ".amr");
				}

				data.putInt("index", index);
				message.setData(data);



				if (rs.startsWith("ok")) {
					message.what = 8;// 上传语音成功
					Log.i(LOGTAG, "--------- 上传成功 ------" + rs.split("@")[1]
							+ "-----------");
				} else {
					Log.i(LOGTAG, "--------- 上传失败 --------");
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				((ActivityFormClient) activity).handler.sendMessage(message);
			}
		}

	}
}

package com.elnevan.android.taxi.passenger.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** Reading a whole stream, and a form POST returning the reply text. */
public class StreamUtil {

	/** all bytes of in (in is not closed) */
	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * POSTs params as a form encoded in enc and returns the reply body decoded in enc; null when
	 * the status is not 200.
	 */
	public static String sendHttpClientPOSTRequestString(String url, Map<String, String> params, String enc)
			throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, enc));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), enc);
			}
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
